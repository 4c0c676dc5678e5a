/*
 * Collects a new user's profile (nickname, birthday, gender, optional invite code and avatar),
 * submits it, and opens the main tab screen when the server accepts it. Choosing an avatar is a
 * chain of activity results: a chooser for a picked image, then a square crop written to
 * avatarPath, then a multipart upload whose reply replaces avatarPath with the server's
 * large-avatar URL. Submission goes through an EventBus whose listener calls the user-info API and
 * reports back by posting numbered messages to handler, which does all dialog dismissal, toasts
 * and navigation. The fields gender, birthday, avatarPath and avatarReady are shared by
 * validation, the submit listener and the handler, and updateNextButton refreshes the next button
 * after each change.
 */
package com.elvoria.view.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.util.SimpleTextWatcher;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.crop.CropPhoto;
import com.elvoria.control.event.EventBus;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.BitmapSaver;
import com.elvoria.control.tools.CrashReporter;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.tools.FileUtils;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.BitmapUtil;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.TextHolder;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.entry.UserNetApi;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.user.dao.UserLoginDb;
import com.elvoria.user.account.UserAccount;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.photo.PhotoSaver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserDetailActivity extends BaseActivity {

	private EditText inviteCodeEdit;// 邀请码

	private Button backButton;
	private Button nextButton;
	private RelativeLayout manLayout;
	private RelativeLayout womanLayout;
	private EditText nicknameEdit;
	private TextView birthdayView;
	private TextView womanText;
	private TextView manText;
	private ImageView avatarView;
	private WaitDialog waitDialog;
	/**
	 * Set true only when an avatar bitmap has actually loaded or an upload succeeded; the next
	 * button refuses to submit while it is false, even when avatarPath already holds a value.
	 */
	public Boolean avatarReady = false;
	private WaitDialog registerDialog;

	public Boolean pendingFlag = false;
	/**
	 * Given a fresh temporary JPEG path on each avatar tap; only the request-code-1 branch of
	 * onActivityResult reads it.
	 */
	private String tempPhotoPath = null;

	/**
	 * Holds the stored avatar URL from onCreate, then the empty crop target file after an avatar
	 * tap, then the server's large-avatar URL once an upload succeeds; submitted as the large
	 * avatar.
	 */
	String avatarPath = null;
	/**
	 * Makes showGenderLockDialog show its warning only on the first gender tap for each activity
	 * instance.
	 */
	private boolean genderWarningShown = false;

	/**
	 * 0 means no gender chosen, 1 male, 2 female; the value is sent as its decimal string, and 0
	 * keeps the next button disabled and blocks submission.
	 */
	int gender = 0;

	/**
	 * Built by dateSetListener and sent as it is; it stays empty until a date is picked.
	 */
	private String birthday = "";

	private EditText extraEditOne = null;
	private EditText extraEditTwo = null;
	private Button extraButtonOne = null;
	private Button extraButtonTwo = null;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared by both avatar loads: a loading or failed image shows the default header drawable,
	 * and results are cached in memory and on disk.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new ImageDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_detail);

		ImageView imageOne = (ImageView) findViewById(R.id.userdetial_image_one);
		ImageView imageTwo = (ImageView) findViewById(R.id.userdetial_image_two);
		ImageView imageThree = (ImageView) findViewById(R.id.userdetial_image_three);
		ImageView imageFour = (ImageView) findViewById(R.id.userdetial_image_four);
		imageOne.setBackgroundResource(R.drawable.women_one);
		imageTwo.setBackgroundResource(R.drawable.women_three);
		imageThree.setBackgroundResource(R.drawable.man_one);
		imageFour.setBackgroundResource(R.drawable.women_seven);
		// Each thumbnail is tilted by a fixed angle (7, 8, -1 and -9 degrees); the 50 ms duration
		// with fillAfter makes the rotation act as a near-instant pose that stays after the
		// animation ends.
		Animation rotateAnimation = new RotateAnimation(0, 7);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(50);
		imageOne.startAnimation(rotateAnimation);

		Animation rotateAnimation2 = new RotateAnimation(0, 8);
		rotateAnimation2.setFillAfter(true);
		rotateAnimation2.setDuration(50);
		imageTwo.startAnimation(rotateAnimation2);

		Animation rotateAnimation3 = new RotateAnimation(0, -1);
		rotateAnimation3.setFillAfter(true);
		rotateAnimation3.setDuration(50);
		imageThree.startAnimation(rotateAnimation3);

		Animation rotateAnimation4 = new RotateAnimation(0, -9);
		rotateAnimation4.setFillAfter(true);
		rotateAnimation4.setDuration(50);
		imageFour.startAnimation(rotateAnimation4);

		backButton = (Button) findViewById(R.id.bt_back);
		// Screens opened as part of registration hide the back button, so the user cannot return
		// to login from here.
		boolean isRegister = getIntent().getBooleanExtra("isRegister", false);
		if (isRegister) {
			backButton.setVisibility(View.GONE);
		}
		nextButton = (Button) findViewById(R.id.next_button);
		manLayout = (RelativeLayout) findViewById(R.id.ll_man);
		womanLayout = (RelativeLayout) findViewById(R.id.ll_women);
		nicknameEdit = (EditText) findViewById(R.id.et_nickname);
		birthdayView = (TextView) findViewById(R.id.et_birthday);
		manText = (TextView) findViewById(R.id.tv_man);
		womanText = (TextView) findViewById(R.id.tv_woman);
		avatarView = (ImageView) findViewById(R.id.imIcon);
		inviteCodeEdit = (EditText) findViewById(R.id.et_invitecode);
		birthdayView.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		avatarView.setOnClickListener(clickListener);
		manLayout.setOnClickListener(clickListener);
		womanLayout.setOnClickListener(clickListener);
		nicknameEdit.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);

		nicknameEdit.setFilters(new InputFilter[] { nicknameFilter });
		// Both watchers re-run updateNextButton, so the button follows typing and date selection.
		nicknameEdit.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				UserDetailActivity.this.updateNextButton();

			}
		});

		birthdayView.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				UserDetailActivity.this.updateNextButton();
			}
		});

		// TextHolder carries values filled in earlier; a non-empty nickname is preloaded and
		// validation refreshed.
		if (!StringUtil.isEmpty(TextHolder.nickname)) {
			nicknameEdit.setText(TextHolder.nickname);
			updateNextButton();
		}
		if (!StringUtil.isEmpty(TextHolder.gender)) {
			// Letter, numeric and Chinese spellings of each gender are accepted, and any other
			// value leaves gender at 0. The style methods are called directly, so a prefilled
			// gender does not trigger the one-time warning dialog.
			if (TextHolder.gender.equals("m") || TextHolder.gender.equals("1")
					|| TextHolder.gender.equals("男")) {
				setMaleStyle();
			} else if (TextHolder.gender.equals("f") || TextHolder.gender.equals("2")
					|| TextHolder.gender.equals("女")) {
				setFemaleStyle();
			}
		}

		String loginAvater = "";

		// A logged-in user id selects the large-avatar URL stored under "LoginAvaterLarge" plus
		// that id, the same key the upload success path writes; without an id the URL from
		// TextHolder is used.
		if (ApplicationBase.loginInfo != null && StringUtil.isNotEmpty(ApplicationBase.loginInfo.getUserid())) {
			loginAvater = SharedPrefs.getString("LoginAvaterLarge"+ ApplicationBase.loginInfo.getUserid(), "");
		} else {
			loginAvater = TextHolder.avatarUrl;
		}

		if (!StringUtil.isEmpty(loginAvater)) {
			ImageLoader.getInstance().displayImage(loginAvater, avatarView,
					displayOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap bitmap) {
							// Only a real bitmap marks the avatar as ready; a failed load leaves
							// avatarReady false, so the user must pick a new image before
							// submitting.
							if (bitmap != null) {
								UserDetailActivity.this.avatarReady = true;
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
			// avatarPath is set before the load finishes, so once avatarReady flips, submission
			// sends this URL.
			avatarPath = loginAvater;
			updateNextButton();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {

			// Returns to the login screen and finishes this one, so back does not come here again.
			case R.id.bt_back: {
				Intent intent = new Intent(UserDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				UserDetailActivity.this.finish();
				break;
			}
			case R.id.et_birthday:
				// Id 0 is the birthday picker built in onCreateDialog.
				showDialog(0);
				break;

			case R.id.ll_man:
				selectMale();
				break;

			case R.id.ll_women:
				selectFemale();
				break;

			case R.id.imIcon: {
				tempPhotoPath = MediaManager.newTempJpgPath();
				// Readiness is cleared before picking so a stale avatar cannot be submitted, and
				// avatarPath gets a new empty file that startCrop later gives the cropper as its
				// output target.
				avatarReady = false;
				avatarPath = MediaManager.newTempJpgPath();
				FileUtils.createFile(avatarPath);
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				Intent chooser = Intent.createChooser(
						intent,
						getResources().getString(
								R.string.public_user_head_set_photo));
				// Request code 2 routes the picked image to startCrop in onActivityResult.
				startActivityForResult(chooser, 2);
			}
				break;

			case R.id.next_button: {
				EventReporter.trackEvent(6);
				// Checks run in the order network, nickname, birthday, gender, avatar, invite
				// code; the first failure replaces any current toast and stops the click.
				if (!NetworkUtil.hasNetwork()) {
					MessageUtil.cancelToast();
					MessageUtil.showToast("网络异常，请检查网络");
					return;
				}
				if (StringUtil.isBlank(nicknameEdit.getText().toString().trim())) {
					MessageUtil.cancelToast();
					MessageUtil.showToast("昵称不能为空");
					return;
				}
				if (StringUtil.isBlank(birthdayView.getText().toString())) {
					MessageUtil.cancelToast();
					MessageUtil.showToast("年龄不能为空");
					return;
				}

				if (gender == 0) {
					MessageUtil.cancelToast();
					MessageUtil.showToast("请选择性别");
					return;
				}

				if (!avatarReady) {
					MessageUtil.cancelToast();
					MessageUtil.showToast("请上传头像");
					return;
				}

				// The invite code is optional, and when present only its length is checked: 5
				// characters fail, 6 through 9 pass, 10 fail.
				if (!StringUtil.isEmpty(inviteCodeEdit.getText().toString())) {
					if (inviteCodeEdit.getText().toString().length() < 6
							|| inviteCodeEdit.getText().toString().length() > 9) {

						MessageUtil.cancelToast();
						MessageUtil.showToast("请输入6－9位数字的邀请码");
						return;
					}
				}

				// registerDialog stays up until handler receives message 0, 1 or 2 from the submit
				// listener.
				registerDialog = new WaitDialog(UserDetailActivity.this);
				registerDialog.setSmallSize();
				registerDialog.display();
				submitProfile();
			}
				break;
			}
		}
	};
	
	/**
	 * The nickname check strips '+' characters first, so a nickname made only of '+' counts as
	 * empty, and gender must be nonzero; the avatar and invite code are left to the click checks.
	 */
	final void updateNextButton() {
		boolean verify = !"".equals(birthdayView.getText());
		verify = verify
				&& !nicknameEdit.getText().toString().replace("+", "")
						.equals("");
		verify = verify && gender != 0;

		nextButton.setEnabled(verify);
		AppLogs.logErrorTelrivio("==flag===" + verify);
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1, and no zero padding is added, so the
			// seventh day of the first month is stored as the year followed by -1-7.
			birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			// Setting the text fires the birthday watcher, which re-runs updateNextButton.
			birthdayView.setText(birthday);
		}

	};

	/**
	 * Shows the one-time gender warning, then applies the male style and sets gender to 1.
	 */
	public void selectMale() {
		showGenderLockDialog();
		setMaleStyle();
	}

	private void setMaleStyle() {
		manLayout
				.setBackgroundResource(R.drawable.ms_gender_male_pressed);
		womanLayout.setBackgroundResource(R.drawable.ms_gender_normal);
		manText.setTextColor(getResources().getColor(R.color.blug_delault));
		womanText.setTextColor(getResources().getColor(R.color.defaultcolor));
		gender = 1;
		updateNextButton();
	}

	/**
	 * The flag is set before the dialog is built, so later taps on either gender skip the warning;
	 * the single OK button only cancels the dialog.
	 */
	private void showGenderLockDialog() {
		if (!genderWarningShown) {
			genderWarningShown = true;
			final CustomizeDialog warningDialog = new CustomizeDialog(this);
			warningDialog.showLeftMessage("注册完成后不能修改性别");
			warningDialog.setButtons(CustomzieHelp.DialogType.ok,
					new CustomizeDialog.DialogButtonListener() {

						@Override
						public void onButtonClick(CustomzieHelp.DialogPick pickType,
								CustomizeDialog dialog, Object paramObject1,
								Object paramObject2) {
							if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
								dialog.cancel();
							}

						}
					});
			warningDialog.setButtonTexts("确定", "", "");
			warningDialog.show();
		}
	}

	public void selectFemale() {
		showGenderLockDialog();
		setFemaleStyle();
	}

	private void setFemaleStyle() {
		manLayout.setBackgroundResource(R.drawable.ms_gender_normal);
		womanLayout
				.setBackgroundResource(R.drawable.ms_gender_female_pressed);
		manText.setTextColor(getResources().getColor(R.color.defaultcolor));
		womanText.setTextColor(getResources().getColor(
				R.color.redTxt_default));
		gender = 2;
		updateNextButton();
	}

	/**
	 * Activity.showDialog keeps the dialog it creates for each id, so this runs once per id and
	 * the latest selectable date is fixed when the picker first opens.
	 */
	@SuppressLint("NewApi")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			Date date = new Date();

			// Date.getYear counts from 1900 and the Date(int,int,int) constructor uses the same
			// base, so subtracting 16 gives today's month and day sixteen years earlier, used as
			// the latest selectable birthday.
			int year = date.getYear() - 16;
			int month = date.getMonth();
			int day = date.getDate();
			// The picker opens at 1990 with the current month and day.
			dialog = new DatePickerDialog(UserDetailActivity.this,
					dateSetListener, 1990, date.getMonth(), date.getDate());

			final DatePicker datePicker = ((DatePickerDialog) dialog)
					.getDatePicker();
			Date maxDate = new Date(year, month, day);
			datePicker.setMaxDate(maxDate.getTime());
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Posts an event with status 0 and attaches submitCallback, which sends the profile for that
	 * status.
	 */
	public void submitProfile() {
		EventBus eventBus = new EventBus();
		eventBus.post(new EventObject(0));
		eventBus.setListener(submitCallback);
		eventBus.execute();
	}

	/**
	 * Returning source accepts an insertion unchanged, and returning "" drops it.
	 */
	private InputFilter nicknameFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				// Rejects the whole insertion when the current text plus the new text would exceed
				// 20 bytes in GB18030. That charset uses 1 byte for ASCII and 2 for common Chinese
				// characters, so the cap is 20 Latin letters or 10 Chinese characters. The span
				// being replaced is not counted.
				if ((dest.toString().getBytes("GB18030").length
						- dest.subSequence(dstart, dend).toString().getBytes("GB18030").length + source
						.toString().getBytes("GB18030").length) > 20) {
					return "";
				} else if (source.length() <= 0) {// 输入为减一位，直接判断返回
					if (dend - dstart > 0) {
						return "";
					}
				}
			} catch (UnsupportedEncodingException e) {
				// If the charset is unavailable, every edit is rejected.
				e.printStackTrace();
				return "";
			}
			return source;
		}
	};

	/**
	 * Builds a UserInfo from the current fields and, for status 0, calls
	 * UserNetApi.updateUserInfo. The reply becomes handler message 0 for errno 0, 1 with the
	 * server's content for errno 303, or 2 for any other errno, blank reply, JSON error or failed
	 * call, so all view work goes through handler.
	 */
	private EventListener submitCallback = new EventListener() {
		@Override
		public void onEvent(EventObject e) {
			UserInfo info = new UserInfo();
			info.setInvite_code(inviteCodeEdit.getText().toString().trim());// 邀请码
			info.setNickname(nicknameEdit.getText().toString());
			info.setBirthday(birthday);
			info.setGender(String.valueOf(gender));
			// An empty avatarPath is sent as an empty string rather than null.
			if (StringUtil.isEmpty(avatarPath)) {
				info.setAvatar_large("");
			} else {
				info.setAvatar_large(avatarPath);
			}
			if (!e.success) {
				switch ((Integer) e.getStatus()) {
				case 0:
					EventObject result = UserNetApi.updateUserInfo(info);// 当前用户信息的保存
					AppLogs.logErrorTelrivio("==注册上传的资料未=" + info);
					if ((Boolean) result.getStatus()) {
						String strResult = (String) result.getData();
						try {
							if (!StringUtil.isBlank(strResult)) {

								JSONObject jsons = JsonUtil.parse(strResult);

								// getString throws JSONException when content is missing, which
								// lands in the catch and becomes message 2 whatever errno is.
								String content = jsons.getString("content");

								// A missing errno reads as -1 and falls to the generic failure.
								if (JsonUtil.getInt(jsons, "errno", -1) == 0) {
									handler.sendEmptyMessage(0);
								} else if (JsonUtil.getInt(jsons, "errno", -1) == 303) {
									postMessage(1, content);
								} else {
									postMessage(2, "网络异常");
								}
							} else {
								postMessage(2, "网络异常");
							}
						} catch (JSONException ex) {
							postMessage(2, "网络异常");
							CrashReporter.uploadLog("异常:提交注册资料"
									+ ex.getMessage());
						}
					} else {
						postMessage(2, "网络异常");
					}
					break;
				}

			}
		}
	};

	/**
	 * A fresh Message carries the handler case in what and the payload in obj, which cases 1 to 3
	 * read as toast text and case 4 as the avatar path.
	 */
	public void postMessage(int what, Object content) {
		Message message = new Message();
		message.what = what;
		message.obj = content;
		handler.sendMessage(message);
	}

	/**
	 * Created while the activity is constructed, so it runs on that thread's looper. Message
	 * numbers: 0 submit success, 1 server-rejected submit, 2 submit failure, 3 avatar upload
	 * failure, 4 avatar upload success.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				if (UserDetailActivity.this.registerDialog != null) {
					UserDetailActivity.this.registerDialog.dismiss();
					UserDetailActivity.this.registerDialog = null;
				}
				EventReporter.trackEvent(82);
				CrashReporter.uploadLog("(提交注册成功0)");

				// Sets isblank to 0 in the app preferences, marking the profile as filled.
				ApplicationBase.prefs.edit().putInt("isblank", 0).commit();// 解除用户信息为空的状态

				ApplicationBase.userInfo.setUserid(ApplicationBase.loginInfo.getUserid());
				ApplicationBase.userInfo.setNickname(nicknameEdit.getText()
						.toString());
				ApplicationBase.userInfo.setBirthday(birthday);
				ApplicationBase.userInfo.setGender(String.valueOf(gender));
				ApplicationBase.loginInfo.setGender(String.valueOf(gender));
				// isGirl is true for any gender other than 1.
				SharedPrefs.setBoolean("isGirl", (gender != 1));

				UserManager userManager = new UserManager();

				userManager.saveUserInfo(ApplicationBase.userInfo);

				UserAccount account = new UserAccount();
				// This local shadows the gender field with its string form.
				String gender = String.valueOf(UserDetailActivity.this.gender);
				String sessionUserId = SharePreferenceHelp.getInstance(
						ApplicationBase.instance).getStringValue("userid");
				UserLoginDb db = UserLoginDb.getInstance(SharePreferenceHelp
						.getInstance(ApplicationBase.instance).getStringValue(
								"userid"));
				// The login database is looked up by the userid held in SharePreferenceHelp, and
				// the gender update is skipped when no instance is returned.
				if (db != null) {
					db.updateGender(gender, sessionUserId);
				}

				AppBroadcasts.sendGetNewCommend();
				Intent intentImmediate = new Intent(UserDetailActivity.this,
						MainTabActivity.class);
				openActivity(intentImmediate);
				// Finishing here keeps back from returning to the profile form.
				UserDetailActivity.this.finish();
			}
				break;
			case 1:
				if (UserDetailActivity.this.registerDialog != null) {
					UserDetailActivity.this.registerDialog.dismiss();
					UserDetailActivity.this.registerDialog = null;
				}

				String errormsg = (String) msg.obj;
				MessageUtil.cancelToast();
				MessageUtil.showToast(errormsg);
				EventReporter.trackEvent(81);
				CrashReporter.uploadLog("(提交注册失败1)");
				break;
			case 2:
			case 3: {

				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}

				if (UserDetailActivity.this.registerDialog != null) {
					UserDetailActivity.this.registerDialog.dismiss();
					UserDetailActivity.this.registerDialog = null;
				}

				String error = (String) msg.obj;

				// Empty text, as posted on upload errors, falls back to the default avatar-failure
				// message.
				if (StringUtil.isEmpty(error)) {
					error = "头像保存失败，请重试";
				}

				MessageUtil.cancelToast();
				MessageUtil.showToast(error);

				// Cases 2 and 3 share the cleanup and toast but report different tracking events
				// and log text.
				if (msg.what == 3) {
					EventReporter.trackEvent(79);
					CrashReporter.uploadLog("(图片上传失败1)");
				} else {
					EventReporter.trackEvent(81);
					CrashReporter.uploadLog("(资料提交失败1)");
				}
			}
				break;
			case 4:

				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}

				if (UserDetailActivity.this.registerDialog != null) {
					UserDetailActivity.this.registerDialog.dismiss();
					UserDetailActivity.this.registerDialog = null;
				}

				// Marks the avatar ready before the preview loads, unlike onCreate, because the
				// upload already succeeded.
				UserDetailActivity.this.avatarReady = true;
				String avatarPath = (String) msg.obj;

				if (!StringUtil.isEmpty(avatarPath)) {

					String locaPic = !avatarPath.startsWith("http") ? ("file:///" + avatarPath)
							: avatarPath;

					ImageLoader.getInstance().displayImage(locaPic, avatarView,
							displayOptions, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap bitmap) {
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
								}
							});
				}

				updateNextButton();

				EventReporter.trackEvent(80);
				CrashReporter.uploadLog("(图片上传成功1)");
				break;
			}
		}
	};

	/**
	 * While the event is not yet successful, its status is taken as a local image path, passed to
	 * uploadHeader, and the result is posted back before the bus completes. A successful event
	 * with status true carries a String array: index 1 becomes the large avatar and avatarPath,
	 * index 2 the small avatar, then message 4 is sent without a path. A false status clears
	 * avatarPath and posts message 3 only when error text is present.
	 */
	EventListener resultListener = new EventListener() {
		@Override
		public void onEvent(EventObject e) {
			if (!e.success) {
				EventObject result = uploadHeader(e.getStatus().toString());
				e.getEventBus().post(result);
				e.getEventBus().complete();
			} else {
				if (e.getStatus().equals(true)) {
					String[] dataStr = (String[]) e.getData();

					ApplicationBase.userInfo.setAvatar_large(dataStr[1]);
					ApplicationBase.userInfo.setAvatar(dataStr[2]);
					UserDetailActivity.this.avatarPath = dataStr[1];

					ApplicationBase.userInfo.setUserid(ApplicationBase.loginInfo
							.getUserid());
					UserManager userManager = new UserManager();
					userManager.saveUserInfo(ApplicationBase.userInfo);
					handler.sendEmptyMessage(4);

				} else {
					UserDetailActivity.this.avatarPath = "";
					if (e.getData() != null) {
						postMessage(3, e.getData().toString());
					}
				}
			}
		}
	};

	/**
	 * Launches CropPhoto with request code 3 for a 1:1 crop at quality 85, writing into the file
	 * at avatarPath instead of returning data; a launch exception is only logged.
	 */
	private void startCrop(Uri uri) {
		// The same size is used for both output dimensions, so the crop is square.
		int size = ApplicationBase.getImageSize();
		try {

			int quality = 85;

			Intent intent = new Intent(this, CropPhoto.class);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("quality", quality);
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("output", Uri.fromFile(new File(avatarPath)));
			startActivityForResult(intent, 3);

		} catch (Exception e) {
			CrashReporter.uploadLog("异常(提交注册资料,压缩图片):" + e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// A cancelled result at any step ends the chain, leaving avatarReady false from the tap.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// Code 1 crops the temporary photo file.
			case 1:
				try {
					startCrop(Uri.fromFile(new File(tempPhotoPath)));
				} catch (Exception e) {
				}
				break;
			// Code 3 is the crop result; the cropped file at avatarPath is uploaded as the
			// multipart part named image.
			case 3:
				try {
					if (data != null && !StringUtil.isEmpty(avatarPath)) {
						Uri uri = null;
						File file = new File(avatarPath);
						uri = Uri.fromFile(file);
						if (uri == null) {
							return;
						}
						// 上传头像
						waitDialog = new WaitDialog(this);
						waitDialog.setSmallSize();
						waitDialog.display();

	                     updateNextButton();

						// The local path is captured because a successful reply replaces
						// avatarPath with the remote URL, while the preview in message 4 still
						// needs the local file.
						final String data_path = avatarPath;

						if (!StringUtil.isEmpty(data_path)) {
							RequestParams params = new RequestParams(
									"http://user.app.example/upimg.php");

							// HttpHelper adds its common request parameters before the image part
							// is attached.
							HttpHelper.applyRequestParams(params);
							params.setMultipart(true);
							params.addBodyParameter("image", new File(data_path));

							x.http().post(params, new Callback.CommonCallback<String>() {
								@Override
								public void onSuccess(String result) {
									if (StringUtil.isNotEmpty(result)) {
										JSONObject object = JsonUtil.parse(result);
										// Success needs errno present and equal to 0; any other
										// parsed reply posts message 3.
										if (object!=null&&object.has("errno")&&object.optInt("errno") == 0) {
											String msg = object.optString("content");
											String avatar = object.optString("avatar");
											String avatar_large = object.optString("avatar_large");
											if (StringUtil.isNotEmpty(avatar_large)) {
												avatarPath = avatar_large;
												if (ApplicationBase.userInfo!=null) {
													ApplicationBase.userInfo.setAvatar_large(avatar_large);
												}
												// Stored under the same per-user key onCreate reads,
												// so a later visit shows this avatar.
												SharedPrefs.setString("LoginAvaterLarge"+ ApplicationBase.loginInfo.getUserid(), avatar_large);
											}
											if (ApplicationBase.userInfo!=null) {
												if (StringUtil.isNotEmpty(avatar)) {
													ApplicationBase.userInfo.setAvatar(avatar);	
												}
												ApplicationBase.userInfo.setUserid(ApplicationBase.loginInfo.getUserid());

												UserManager userManager = new UserManager();
												userManager.saveUserInfo(ApplicationBase.userInfo);
											}
											postMessage(4, data_path);
										}else{
											postMessage(3, "头像文件保存失败,请重试.");
										}
									} else {
										// An empty reply, a network error or a cancel posts
										// message 3 with empty text, which handler replaces with
										// its default.
										postMessage(3, "");
									}
								}

								@Override
								public void onError(Throwable ex, boolean isOnCallback) {
									int code = HttpHelper.resolveErrorCode(ex);
									AppLogs.logErrorTelrivio("====upPicFile===code===="+ code);
									CrashReporter.uploadLog("异常(提交注册资料,上传图片):code=" + code+ " error=" + ex.getMessage());
									postMessage(3, "");
								}

								@Override
								public void onCancelled(Callback.CancelledException cex) {
									CrashReporter.uploadLog("异常(提交注册资料,上传图片取消):" + cex.getMessage());
									postMessage(3, "");
								}

								@Override
								public void onFinished() {
								}
							});
						}
					}
				} catch (Exception e) {
					CrashReporter.uploadLog("异常(提交注册资料,压缩图片完成):" + e.getMessage());
				}
				break;
			// Code 2 is the gallery pick; its content Uri goes to the cropper.
			case 2:
				if (data != null) {
					try {
						startCrop(data.getData());
					} catch (Exception e) {
						CrashReporter.uploadLog("异常(提交注册资料,选择图片):"
								+ e.getMessage());
					}

				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Loads the image at the given path, caches it for the logged-in user, then uploads the path
	 * through UserNetApi, expecting a String array with "0" at index 0, a non-null index 1 and a
	 * non-empty index 2. On success the bitmap is saved under the base name of index 2, the source
	 * file is renamed into the large user-head path, the small head is decoded as the result
	 * extra, and the array becomes the data. Other outcomes return success false with a message as
	 * data, and the loaded bitmap is recycled on every path.
	 */
	public static EventObject uploadHeader(String uploadBigHeaderPath) {
		EventObject result = new EventObject(false);
		Bitmap uploadBigHeader = BitmapUtil.loadBitmap(uploadBigHeaderPath);
		/** 先保存原始大图到缓存 */
		String user_bigHeader_temp = BitmapSaver.saveUserAvatar(uploadBigHeader,
				ApplicationBase.loginInfo.getUserid());
		// A null cache path skips the upload entirely.
		if (user_bigHeader_temp != null) {
			// 上传头像
			String[] dataMap = UserNetApi.uploadAvatar(uploadBigHeaderPath);

			if ("0".equals(dataMap[0]) && dataMap[1] != null && !"".equals(dataMap[2])) {
				// 保存大头像到缓存
				String avatar_cache = MediaManager
						.getFileBaseName(dataMap[2]);
				boolean bigHeader = PhotoSaver.save(uploadBigHeader,
						avatar_cache);
				if (bigHeader) {
					File file = new File(uploadBigHeaderPath);
					File newFile = new File(
							MediaManager.getUserHeadPath(avatar_cache,
									true));
					file.renameTo(newFile);
					Bitmap currentHeader = BitmapFactory
							.decodeFile(MediaManager.getUserHeadPath(
									avatar_cache, false));

					// 保存成功

					result.setSuccess(true);
					result.setData(dataMap);
					result.setExtra(currentHeader);
				} else {
					result.setSuccess(false);
					result.setData("图片保存失败(3)，请重试!");
					BitmapUtil.recycleBitmap(null);
				}
			} else {
				result.setSuccess(false);
				result.setData("图片保存失败(4)，请重试!");
			}

			/** 删除图片数据 */
			MediaManager.deleteFile(uploadBigHeaderPath);
			BitmapUtil.recycleBitmap(uploadBigHeader);
		} else {
			result.setData("头像文件保存失败，请重试");
			/** 回收图片资源 */
			BitmapUtil.recycleBitmap(uploadBigHeader);
		}
		return result;
	}
}
