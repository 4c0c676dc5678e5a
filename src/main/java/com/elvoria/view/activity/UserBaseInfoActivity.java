/*
 * Edits a user profile in a working copy and saves it to the server. onCreate takes the UserInfo
 * extra or a deep copy of the global ApplicationBase.userInfo, and showUserInfo renders every row
 * from it. Each row starts an editor for a result. onActivityResult switches on the returned
 * result code, updates one field and re-renders. The avatar goes through pick, then crop into a
 * temp JPEG, then a background upload. The voice signature is recorded with AudioPlayer and
 * uploaded from its finish callback. Saving runs updateUserInfo on a thread. Worker threads report
 * only through the handler, which updates views and, after a successful save, publishes the copy
 * globally.
 */
package com.elvoria.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoria.control.crop.CropPhoto;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.model.net.entry.UserNetApi;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.more.view.RadioDialogActivity;
import com.elvoria.more.view.SetInterestActivity;
import com.elvoria.more.view.SetJobActivity;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sjb.audio.AudioPlayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

/**
 * 编辑个人资料。extra UserInfo (缺省为当前用户), zhenren_index 为 1 时先选头像, openRecord 为 true 时先录语音签名。
 * 各项交给 SetNickName(1) SetAreaActivity(2) SetSignatureActivity(3) SetJobActivity(4)
 * SetInterestActivity(5) RadioDialogActivity(7-11) 编辑, 以返回的结果码更新; 保存时提交 setinfo。
 */
public class UserBaseInfoActivity extends BaseActivity {
	/** 文化水平 (RadioDialogActivity type 2), 资料中存 下标+1 */
	public static final String[] educationOptions = { "高中及以下", "大专", "本科", "硕士", "博士" };
	/** 月收入 (type 3) */
	public static final String[] incomeOptions = { "2000元以下", "2000-5000元", "5000-10000元", "10000-20000元", "20000元以上" };
	/** 感情状态 (type 4) */
	public static final String[] emotionOptions = { "单身", "恋爱中", "已婚", "离异", "保密" };

	/**
	 * Request codes 20 and 21 are checked before the result-code switch in onActivityResult, so
	 * they never reach the editor cases.
	 */
	private static final int REQUEST_PICK = 20;
	private static final int REQUEST_CROP = 21;

	/**
	 * Working copy. It replaces ApplicationBase.userInfo only when the server confirms a save.
	 */
	private UserInfo userInfo;
	private ImageView avatarView;
	private TextView nicknameText, areaText, signatureText, jobText, interestText, heightText, weightText,
			educationText, incomeText, emotionText, signsoundText;
	/**
	 * Set fresh for each pick. The crop activity writes to it and uploadAvatar reads the same
	 * path.
	 */
	private String cropPath;
	/** 语音签名的录音器, 录音已进行的毫秒数 */
	private final AudioPlayer recorder = new AudioPlayer();
	private long recordTime;

	/** type 2 文化水平, 3 收入, 4 感情; index 从 0 开始, 超出范围时为空串 */
	public static String getOptionText(int type, int index) {
		// Only types 2 to 4 have option lists. Example: a stored income of "3" becomes index 2 and
		// yields the third income option.
		String[] options = type == 2 ? educationOptions : type == 3 ? incomeOptions : type == 4 ? emotionOptions : null;
		if (options == null || index < 0 || index >= options.length) {
			return "";
		}
		return options[index];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_base_info);
		SetActivityBackBound(null);
		userInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
		if (userInfo == null) {
			// Copied so that edits stay out of the shared global object until the save succeeds.
			userInfo = copyOf(ApplicationBase.userInfo);
		}
		avatarView = (ImageView) findViewById(R.id.base_info_avatar);
		nicknameText = (TextView) findViewById(R.id.base_info_nickname);
		areaText = (TextView) findViewById(R.id.base_info_area);
		signatureText = (TextView) findViewById(R.id.base_info_signature);
		jobText = (TextView) findViewById(R.id.base_info_job);
		interestText = (TextView) findViewById(R.id.base_info_interest);
		heightText = (TextView) findViewById(R.id.base_info_height);
		weightText = (TextView) findViewById(R.id.base_info_weight);
		educationText = (TextView) findViewById(R.id.base_info_education);
		incomeText = (TextView) findViewById(R.id.base_info_income);
		emotionText = (TextView) findViewById(R.id.base_info_emotion);
		signsoundText = (TextView) findViewById(R.id.base_info_signsound);
		// rightButton shares the listener and triggers the save.
		int[] rows = { R.id.base_info_avatar_layout, R.id.base_info_nickname_layout, R.id.base_info_area_layout,
				R.id.base_info_signature_layout, R.id.base_info_job_layout, R.id.base_info_interest_layout,
				R.id.base_info_height_layout, R.id.base_info_weight_layout, R.id.base_info_education_layout,
				R.id.base_info_income_layout, R.id.base_info_emotion_layout, R.id.base_info_signsound_layout,
				R.id.rightButton };
		for (int id : rows) {
			findViewById(id).setOnClickListener(clickListener);
		}
		showUserInfo();
		// Launch shortcuts: the picker or the recorder opens immediately after the first render.
		if (getIntent().getIntExtra("zhenren_index", 0) == 1) {
			pickAvatar();
		}
		if (getIntent().getBooleanExtra("openRecord", false)) {
			recordSignsound();
		}
	}

	/**
	 * Deep copy made by a Java serialization round trip. On any exception it returns the same
	 * object, and edits then act on the caller's instance.
	 */
	private static UserInfo copyOf(UserInfo info) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(info);
			out.close();
			return (UserInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			return info;
		}
	}

	private void showUserInfo() {
		ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarView);
		nicknameText.setText(userInfo.getNickname());
		areaText.setText(join(userInfo.getProvince(), userInfo.getCity()));
		signatureText.setText(userInfo.getSigntext());
		jobText.setText(userInfo.getJob());
		interestText.setText(userInfo.getHobby());
		// Height and weight get units only when they parse to a positive number; otherwise the row
		// is blank.
		heightText.setText(StringUtil.toInt(userInfo.getHeight()) > 0 ? userInfo.getHeight() + "cm" : "");
		weightText.setText(StringUtil.toInt(userInfo.getWeight()) > 0 ? userInfo.getWeight() + "kg" : "");
		// Stored options are 1-based, so 1 is subtracted. A stored 0 becomes index -1, and
		// getOptionText returns an empty string.
		educationText.setText(getOptionText(2, StringUtil.toInt(userInfo.getQualifications()) - 1));
		incomeText.setText(getOptionText(3, StringUtil.toInt(userInfo.getIncome()) - 1));
		emotionText.setText(getOptionText(4, StringUtil.toInt(userInfo.getEmotional_states()) - 1));
		signsoundText.setText(StringUtil.toInt(userInfo.getSignsoundtime()) > 0 ? userInfo.getSignsoundtime() + "秒" : "");
	}

	/**
	 * The city is appended only when it is non-empty and differs from the province. ("Guangdong",
	 * "Shenzhen") gives "Guangdong Shenzhen"; (X, X) gives just X.
	 */
	private static String join(String province, String city) {
		String text = province == null ? "" : province;
		if (StringUtil.isNotEmpty(city) && !city.equals(province)) {
			text = text + " " + city;
		}
		return text;
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			// The request codes passed here are never checked. onActivityResult relies on each
			// editor returning the matching result code 1 to 5 or 7 to 11.
			switch (v.getId()) {
			case R.id.base_info_avatar_layout:
				pickAvatar();
				break;
			case R.id.base_info_nickname_layout:
				intent = new Intent(UserBaseInfoActivity.this, SetNickName.class);
				intent.putExtra("nickname", userInfo.getNickname() == null ? "" : userInfo.getNickname());
				startActivityForResult(intent, 1);
				break;
			case R.id.base_info_area_layout:
				startActivityForResult(new Intent(UserBaseInfoActivity.this, SetAreaActivity.class), 2);
				break;
			case R.id.base_info_signature_layout:
				intent = new Intent(UserBaseInfoActivity.this, SetSignatureActivity.class);
				intent.putExtra("signature", userInfo.getSigntext());
				startActivityForResult(intent, 3);
				break;
			case R.id.base_info_job_layout:
				intent = new Intent(UserBaseInfoActivity.this, SetJobActivity.class);
				intent.putExtra("job", userInfo.getJob());
				startActivityForResult(intent, 4);
				break;
			case R.id.base_info_interest_layout:
				intent = new Intent(UserBaseInfoActivity.this, SetInterestActivity.class);
				intent.putExtra("interest", userInfo.getHobby() == null ? "" : userInfo.getHobby());
				startActivityForResult(intent, 5);
				break;
			case R.id.base_info_height_layout:
				// Height and weight pass their raw value. Types 2 to 4 pass a zero-based index
				// under "old_value".
				startRadioDialog(0, "height", StringUtil.toInt(userInfo.getHeight()));
				break;
			case R.id.base_info_weight_layout:
				startRadioDialog(1, "weight", StringUtil.toInt(userInfo.getWeight()));
				break;
			case R.id.base_info_education_layout:
				startRadioDialog(2, "old_value", StringUtil.toInt(userInfo.getQualifications()) - 1);
				break;
			case R.id.base_info_income_layout:
				startRadioDialog(3, "old_value", StringUtil.toInt(userInfo.getIncome()) - 1);
				break;
			case R.id.base_info_emotion_layout:
				startRadioDialog(4, "old_value", StringUtil.toInt(userInfo.getEmotional_states()) - 1);
				break;
			case R.id.base_info_signsound_layout:
				recordSignsound();
				break;
			case R.id.rightButton:
				saveUserInfo();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Request code 7 + type maps height 0 to 7, weight 1 to 8, and so on up to emotion 4 to 11,
	 * matching the result-code cases.
	 */
	private void startRadioDialog(int type, String key, int value) {
		Intent intent = new Intent(this, RadioDialogActivity.class);
		intent.putExtra("type", type);
		intent.putExtra(key, value);
		startActivityForResult(intent, 7 + type);
	}

	private void pickAvatar() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
	}

	/** 录语音签名: 录音中显示对话框, 点 "完成" 结束录音, 然后上传 */
	private void recordSignsound() {
		// Replaced on every call, so only the latest recording session uploads.
		recorder.listener = new AudioPlayer.RecordListener() {
			@Override
			public void onRecordFinished(AudioPlayer.VoiceRecord record, boolean success) {
				if (success) {
					// Rounds to the nearest second from the last progress callback. 2499 ms gives
					// 2 and 2500 ms gives 3.
					uploadSignsound(record.getFilePath(), String.valueOf((recordTime + 500) / 1000));
				}
			}

			@Override
			public void onRecordProgress(long time, float volume) {
				recordTime = time;
			}

			@Override
			public void onPlayProgress(long time, float percent) {
			}

			@Override
			public void onPlayStateChanged(int state) {
			}
		};
		// Reset so a recording that reports no progress uploads as 0 seconds.
		recordTime = 0;
		recorder.startRecord();
		// The dialog cannot be cancelled, so recording ends only through its button. Stopping the
		// recorder leads to onRecordFinished and the upload.
		new AlertDialog.Builder(this).setTitle("语音签名").setMessage("正在录音...").setCancelable(false)
				.setPositiveButton("完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						recorder.stop();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				// A new temp file for each pick, passed to the crop screen as its output URI.
				cropPath = MediaManager.newTempJpgPath();
				// Square crop: 1:1 aspect, output size taken from the app's image size.
				int size = ApplicationBase.getImageSize();
				Intent intent = new Intent(this, CropPhoto.class);
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", size);
				intent.putExtra("outputY", size);
				intent.putExtra("output", Uri.fromFile(new File(cropPath)));
				startActivityForResult(intent, REQUEST_CROP);
			}
			return;
		}
		if (requestCode == REQUEST_CROP) {
			// A cancelled crop leaves the avatar unchanged and skips the upload.
			if (resultCode == RESULT_OK) {
				uploadAvatar();
			}
			return;
		}
		// Editors that return no intent change nothing.
		if (data == null) {
			return;
		}
		// Dispatches on resultCode rather than requestCode.
		switch (resultCode) {
		case 1:
			// Only the nickname is guarded against a missing extra. The other cases store whatever
			// the extra holds, including null.
			if (data.getStringExtra("nickName") != null) {
				userInfo.setNickname(data.getStringExtra("nickName"));
			}
			break;
		case 2:
			userInfo.setProvince(data.getStringExtra("province"));
			userInfo.setCity(data.getStringExtra("city"));
			break;
		case 3:
			userInfo.setSigntext(data.getStringExtra("signature"));
			break;
		case 4:
			userInfo.setJob(data.getStringExtra("job"));
			break;
		case 5:
			userInfo.setHobby(data.getStringExtra("interest"));
			break;
		case 7:
			userInfo.setHeight(data.getStringExtra("height"));
			break;
		case 8:
			userInfo.setWeight(data.getStringExtra("weight"));
			break;
		case 9:
			// The dialog returns a zero-based index, and 1 is added for storage. A missing extra
			// gives -1 + 1 = "0", which shows as blank.
			userInfo.setQualifications(String.valueOf(data.getIntExtra("new_value", -1) + 1));
			break;
		case 10:
			userInfo.setIncome(String.valueOf(data.getIntExtra("new_value", -1) + 1));
			break;
		case 11:
			userInfo.setEmotional_states(String.valueOf(data.getIntExtra("new_value", -1) + 1));
			break;
		default:
			// Unknown result codes return before the re-render.
			return;
		}
		showUserInfo();
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 头像已上传: {errno, avatar_large, avatar, content}
				String[] result = (String[]) msg.obj;
				userInfo.setAvatar_large(result[1]);
				userInfo.setAvatar(result[2]);
				showUserInfo();
				break;
			case 2: // 资料已保存
				// The working copy becomes the global profile, is persisted and broadcast, and
				// then the screen closes.
				ApplicationBase.userInfo = userInfo;
				UserManager.saveUserInfo(userInfo);
				AppBroadcasts.sendUserInfoRefresh(UserBaseInfoActivity.this, userInfo);
				MessageUtil.showToast("保存成功");
				finish();
				break;
			case 3: // 语音签名已上传: 时长 (秒)
				userInfo.setSignsoundtime((String) msg.obj);
				showUserInfo();
				break;
			default:
				// Error messages with a null obj are dropped without a toast.
				if (msg.obj != null) {
					MessageUtil.showToast(msg.obj.toString());
				}
				break;
			}
		}
	};

	private void uploadAvatar() {
		new Thread() {
			@Override
			public void run() {
				EventObject event = UserNetApi.saveBigHeader(cropPath);
				boolean ok = Boolean.TRUE.equals(event.getStatus());
				// The event data goes to the handler unchanged. Case 1 reads it as a String array;
				// for what 0 it is shown through toString.
				handler.sendMessage(handler.obtainMessage(ok ? 1 : 0, event.getData()));
			}
		}.start();
	}

	private void uploadSignsound(final String path, final String seconds) {
		new Thread() {
			@Override
			public void run() {
				HttpHelper.HttpResult result = RequestFactory.uploadMedia(path, seconds);
				// A failed request or an empty body leaves json null, which leads to the
				// network-error toast.
				JSONObject json = result.success && StringUtil.isNotEmpty(result.body) ? JsonUtil.parse(result.body) : null;
				if (json != null && JsonUtil.getInt(json, "errno", -1) == 0) {
					// The rounded seconds string is what the handler stores as signsoundtime.
					handler.sendMessage(handler.obtainMessage(3, seconds));
				} else {
					handler.sendMessage(handler.obtainMessage(0, json == null ? "网络异常" : JsonUtil.getString(json, "content")));
				}
			}
		}.start();
	}

	private void saveUserInfo() {
		new Thread() {
			@Override
			public void run() {
				// Sends the current working copy from the background thread; the handler publishes
				// it only after errno 0.
				EventObject event = UserNetApi.updateUserInfo(userInfo);
				String body = (String) event.getData();
				JSONObject json = Boolean.TRUE.equals(event.getStatus()) && StringUtil.isNotEmpty(body) ? JsonUtil.parse(body) : null;
				if (json == null) {
					handler.sendMessage(handler.obtainMessage(0, "网络异常"));
				} else if (JsonUtil.getInt(json, "errno", -1) == 0) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendMessage(handler.obtainMessage(0, JsonUtil.getString(json, "content")));
				}
			}
		}.start();
	}
}
