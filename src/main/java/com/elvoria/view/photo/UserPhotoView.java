/*
 * Runs the album management screen, which shows a user's photos in a four-column grid; for the
 * signed-in user's own album it also supports drag reordering, privacy toggling, deletion and
 * uploads. Photos load from AlbumDao through an EventBus listener. Each network call runs on a
 * worker thread, here or in DeletePhotoThread and UpdatePrivacyThread, and reports back through
 * handler message codes that dismiss the wait dialog, refresh the adapter or insert new entries.
 * Uploads chain activity results: a request 1 or 2 result leads to startCrop, and its result
 * triggers uploadPhoto, which sends the file at tempPhotoPath set by pickPhotos. Broadcasts from
 * other screens reload the album or reopen the picker.
 */
package com.elvoria.view.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.crop.CropPhoto;
import com.elvoria.control.event.EventBus;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.event.PickEventListener;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.FileUtils;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.view.Dynamic_Multipic_Activity;
import com.elvoria.model.album.PhotoNavigator;
import com.elvoria.model.db.AlbumDao;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.model.net.entry.PhotoApi;
import com.elvoria.model.net.HttpHelper.BaseResponse;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.BaseView;
import com.elvoria.view.Container_Activity;
import com.elvoria.view.ScreenInfo;
import com.elvoria.view.adapter.DragAlbumAdapter;
import com.elvoria.view.custom.GragGridView;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户相册管理界面
 */
public final class UserPhotoView extends BaseView {
	private DragUserAlbumInfo selectedAlbumInfo;
	/**
	 * Request codes for activity results. Request 1 expects the image already at tempPhotoPath,
	 * request 2 carries the picked image's Uri in the result Intent, and request 3 is the
	 * CropPhoto result that starts the upload.
	 */
	private final int kindOne = 1;
	private final int kindTwo = 2;
	private final int kindThree = 3;

	/**
	 * Set after a successful delete, privacy change, upload or sort, marking that the album now
	 * differs from what was opened.
	 */
	boolean dataChanged = false;
	/**
	 * Fresh temp paths are made by each pickPhotos call. tempPhotoPath is both the crop output and
	 * the upload source, and uploadPhoto does nothing while it is null.
	 */
	private String tempPhotoPath = null;
	private String compressPhotoPath = null;
	String userId = "";
	boolean isOtherUser = false;
	/**
	 * Set from the "openPicker" extra and consumed once by message 1 after the first load.
	 */
	boolean openPickerOnStart = false;
	/**
	 * Sent with each upload and picker launch; only the uploadMe button sets it true, and the
	 * other upload buttons clear it.
	 */
	boolean onlyForMe = false;
	private String userNickname = "";
	/** 返回按钮 */
	private Button lookFriendCallbackButton = null;
	private Button addFriendButton = null;
	private Button uploadManButton = null;
	/** 上传按钮 */
	private Button uploadButton;
	/** 一键上传 */
	private Button uploadMeButton;
	/** 标题 */
	private TextView titleView;
	/** 相册管理 展示图片GridView */
	private GragGridView photoGridView;
	/** GridView适配器 */
	DragAlbumAdapter photoAdapter;
	private Context context;
	private ArrayList<DragUserAlbumInfo> albumInfos;
	WaitDialog loadingDialog;
	private LinearLayout boyDescLayout, girlDescLayout;
	private RelativeLayout addPictureLayout;
	/**
	 * Upload limit, read again on each pickPhotos call; it is -1 when the preference is empty.
	 */
	private int maxPictures = 0;

	/**
	 * Built on the constructing thread's looper, and the only place worker results touch the
	 * dialog and adapter. Codes: 1 album loaded, 2 failure with text, 3 network error, 5 change
	 * done, 6 upload failed with retry, 7 upload succeeded with the new entry.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				photoAdapter.refresh();
				if (openPickerOnStart) { // the tile's picker opens once the album is loaded, so it counts the photos
					openPickerOnStart = false;
					pickPhotos();
				}
				break;
			case 2:
				String errorText = (String) msg.obj;
				// Clearing loadingDialog lets a later action create a new one; the null check
				// covers results that arrive with no dialog shown.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (!StringUtil.isEmpty(errorText)) {
					Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				Toast.makeText(getActivity(), "网络不正常,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				photoAdapter.refresh();
				break;
			case 6:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// The retry calls uploadPhoto again with the same tempPhotoPath, so the already
				// cropped file is sent again.
				CustomizeDialog retryDialog = new CustomizeDialog(getActivity());
				retryDialog.setTitle(R.string.diao_title_string);
				retryDialog.showLeftMessage(msg.obj.toString());
				retryDialog
						.setButtonTexts(
								ResourceUtil
										.getString(R.string.chating_dialog_menu_resend),
								 ResourceUtil
										.getString(R.string.dialog_cancel), "");
				retryDialog
						.setButtons(CustomzieHelp.DialogType.ok_cancel,
								new CustomizeDialog.DialogButtonListener() {
									@Override
									public final void onButtonClick(
											CustomzieHelp.DialogPick pickType,
											CustomizeDialog thisDialogs,
											Object Tag1, Object Tag2) {
										if (pickType
												.equals(CustomzieHelp.DialogPick.ok)) {
											uploadPhoto();
										}
									}
								});
				retryDialog.show();
				break;
			case 7:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				DragUserAlbumInfo uploaded = (DragUserAlbumInfo) msg.obj;
				//图片上传成功,则把图片在数据库的排序为0,位置置为第一位
				AlbumDao.open();
				AlbumDao.updateIndex(uploaded.m_id, 0);
				// The fresh entry takes only the id, both URLs and the status from the uploaded
				// result.
				DragUserAlbumInfo newEntry = new DragUserAlbumInfo();
				newEntry.m_id = uploaded.m_id;
				newEntry.m_icoNetWorkUrl = uploaded.m_icoNetWorkUrl;
				newEntry.m_imageNetWorkUrl = uploaded.m_imageNetWorkUrl;
				newEntry.status = uploaded.status;
				dataChanged = true;
				albumInfos.add(0, newEntry);
				photoAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads the target user and options from the launching Intent and compares the user with the
	 * logged-in id to tell an own album from someone else's. It then wires the grid, buttons,
	 * result listener and broadcast receiver; the album itself is filled by loadData.
	 */
	public UserPhotoView(Context context, Container_Activity baseWindows) {
		super(context, baseWindows);
		this.context = context;
		setLayout(R.layout.view_user_photo_gridview);
		userId = getIntent().getStringExtra("userid");
		userNickname = getIntent().getStringExtra("userNickname");
		openPickerOnStart = "true".equals(getIntent().getStringExtra("openPicker"));
		// A missing userid extra also counts as another user, since equals with null is false.
		if (!ApplicationBase.loginInfo.getUserid().equals(userId)) {
			isOtherUser = true;
		}
		albumInfos = new ArrayList<DragUserAlbumInfo>();
		boyDescLayout = (LinearLayout) findView(R.id.layout_boy_desc);
		girlDescLayout = (LinearLayout) findView(R.id.layout_girl_desc);
		addPictureLayout = (RelativeLayout) findView(R.id.layout_add_picture);
		lookFriendCallbackButton = (Button) findView(R.id.look_friend_callback_button_user_photot);
		addFriendButton = (Button) findView(R.id.add_friend_button_user_photot);
		uploadManButton = (Button) findView(R.id.btn_upload_picture_man);
		uploadMeButton = (Button) findView(R.id.btn_upload_picture_me);
		uploadButton = (Button) findView(R.id.btn_upload_picture);
		this.titleView = ((TextView) findView(R.id.look_friend_show_title_user_photot));
		if (isOtherUser) {
			addFriendButton.setVisibility(View.GONE);
			boyDescLayout.setVisibility(View.GONE);
			girlDescLayout.setVisibility(View.GONE);
			addPictureLayout.setVisibility(View.GONE);
			if (!StringUtil.isEmpty(userNickname) && titleView != null) {
				titleView.setText(userNickname + "的相册");
			}
		} else {
			// The "isGirl" preference, true by default, picks the description and buttons. The
			// girl branch hides uploadMan; otherwise uploadMe and uploadMan show and uploadButton
			// hides.
			if (SharedPrefs.getBoolean("isGirl", true)) {
				girlDescLayout.setVisibility(View.VISIBLE);
				boyDescLayout.setVisibility(View.GONE);
				uploadManButton.setVisibility(View.GONE);
			} else {
				boyDescLayout.setVisibility(View.VISIBLE);
				girlDescLayout.setVisibility(View.GONE);
				uploadMeButton.setVisibility(View.VISIBLE);
				uploadButton.setVisibility(View.GONE);
				uploadManButton.setVisibility(View.VISIBLE);
			}
		}
		photoGridView = (GragGridView) findView(R.id.user_photo_gridview);
		photoAdapter = new DragAlbumAdapter(context, albumInfos, isOtherUser);
		// A transparent selector removes the default press highlight on grid items.
		photoGridView.setSelector(new ColorDrawable(0));
		photoGridView.setAdapter(photoAdapter);
		photoGridView.initDrag();
		photoGridView.setNumColumns(4);
		photoAdapter.editable = false;
		// 处理拍照、选图、裁剪及多选上传的返回结果
		getActivity().addActivityResultListener(new EventListener() {
			@Override
			public final void onEvent(final EventObject eventObject) {
				// The event packs the activity result: status holds the Intent, data the request
				// code and third the result code, which is compared as a string.
				final Intent sdata = (Intent) eventObject.getStatus();
				final int requestCode = Integer.valueOf(String.valueOf(eventObject
						.getData()));
				final String resultCode = String.valueOf(eventObject
						.getThird());
				// Only RESULT_OK results act, and request code 0 is skipped.
				if (String.valueOf(Activity.RESULT_OK).equals(resultCode) && requestCode != 0) {
					if (requestCode == kindOne) {
						try {
							// tempPhotoPath is null until pickPhotos has run; new File(null) then
							// throws a NullPointerException, which the catch logs.
							startCrop(Uri.fromFile(new File(tempPhotoPath)));
						} catch (Exception e2) {
							AppLogs.logError(e2);
						}
					} else if (requestCode == kindThree) {
						uploadPhoto();
					} else if (requestCode == kindTwo) { // 从本地选取
						if (null != sdata) {
							try {
								startCrop(sdata.getData());
							} catch (Exception e) {
								AppLogs.logError(e);
							}
						}
					}else if(requestCode == 6){
						// 多选上传成功后返回的图片放到列表首位
						DragUserAlbumInfo newEntry = new DragUserAlbumInfo();
						// Request 6 returns the uploaded photo in extras, with the id defaulting
						// to 0; status is not set on this entry.
						newEntry.m_id = sdata.getLongExtra("id", 0L);
						newEntry.m_icoNetWorkUrl = sdata.getStringExtra("m_icoNetWorkUrl");
						newEntry.m_imageNetWorkUrl = sdata.getStringExtra("m_imageNetWorkUrl");
						dataChanged = true;
						albumInfos.add(0, newEntry);
						photoAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// 上传按钮事件
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				onlyForMe = false;
				pickPhotos();
			}
		});

		// 一键上传
		uploadManButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				onlyForMe = false;
				pickPhotos();
			}
		});

		// 一键上传
		uploadMeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				onlyForMe = true;
				pickPhotos();
			}
		});

		// 返回按钮事件
		lookFriendCallbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				getActivity().finish();
			}
		});

		// Hidden for another user's album; for the own album it opens the same picker as the
		// upload buttons.
		addFriendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickPhotos();
			}
		});

		// Drag sorting and the long-press menu are wired only for the own album, while tap-to-view
		// works for both.
		if (!isOtherUser) {
			photoAdapter.pickListener = sortListener;
			photoGridView.setOnItemLongClickListener(itemLongClickListener);
		}
		photoGridView.setOnItemClickListener(itemClickListener);

		getActivity().addCloseListener(new EventListener() {
			@Override
			public void onEvent(EventObject ob) {
				getActivity().finish();
			}
		});

		// The receiver is registered with the app's broadcast permission, so only senders holding
		// it reach it; onDestroy unregisters it.
		uploadReceiver = new UploadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telrivio.view.photo.uploaded.action");
		intentFilter.addAction("com.telrivio.dynamic.uploadpic.tips.action");
		getActivity().registerReceiver(uploadReceiver, intentFilter, AppBroadcasts.PERMISSION, null);
	}

	/**
	 * Opens the photo viewer over the whole albumInfos list, starting at the tapped position.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			DragUserAlbumInfo albumInfo = photoAdapter.getItems().get(position);
			int startIndex = position;
			UserPhotos photos;
			photos = new UserPhotos();
			photos.setAlbumInfos(albumInfos);
			PhotoNavigator.openPhotos(userId, photos, startIndex, false,
					userNickname, true);
		}
	};

	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The menu shows only for a real photo; a null entry, an id of 0 or below, or an
			// m_IsAdd entry gets nothing. Returning true consumes the press in every case.
			DragUserAlbumInfo preInfo = photoAdapter.getAlbumInfo(position);
			if (preInfo != null && preInfo.m_id > 0 && !preInfo.m_IsAdd) {
				MenuDialog customizeMenu = new MenuDialog(getActivity());
				List<MenuItem> items = new ArrayList<MenuItem>();
				// Both branches build the same three items in the same order. Only the first label
				// depends on status: "1" offers to make the photo private, and anything else
				// offers to undo that. Tags 0, 1 and 2 select the actions below.
				if (SharedPrefs.getBoolean("isGirl", true)) {
					if (preInfo.status.equals("1")) {
						MenuItem dialogsItemInfo = new MenuItem(0, "设为私照");
						MenuItem dialogsItemInfo1 = new MenuItem(1, "查看大图");
						MenuItem dialogsItemInfo2 = new MenuItem(2, "删除照片");
						items.add(dialogsItemInfo);
						items.add(dialogsItemInfo1);
						items.add(dialogsItemInfo2);
					} else {
						MenuItem dialogsItemInfo = new MenuItem(0, "取消私照");
						MenuItem dialogsItemInfo1 = new MenuItem(1, "查看大图");
						MenuItem dialogsItemInfo2 = new MenuItem(2, "删除照片");
						items.add(dialogsItemInfo);
						items.add(dialogsItemInfo1);
						items.add(dialogsItemInfo2);
					}
				} else {
					if (preInfo.status.equals("1")) {
						MenuItem dialogsItemInfo = new MenuItem(0, "设为私照");
						items.add(dialogsItemInfo);
					} else {
						MenuItem dialogsItemInfo = new MenuItem(0, "取消私照");
						items.add(dialogsItemInfo);
					}
					MenuItem dialogsItemInfo1 = new MenuItem(1, "查看大图");
					MenuItem dialogsItemInfo2 = new MenuItem(2, "删除照片");
					items.add(dialogsItemInfo1);
					items.add(dialogsItemInfo2);
				}
				customizeMenu.setItems(items);
				customizeMenu.setTitle("更多操作");
				customizeMenu
						.setActionListener(new MenuDialog.ActionDialogListener() {
							@Override
							public final void onMenuItemClick(final int actionTag,
									MenuDialog thisDiaLogs) {
								switch (actionTag) {
								case 0:
									// The wait dialog stays up until UpdatePrivacyThread's message
									// 5 or 2 dismisses it.
									loadingDialog = new WaitDialog(getActivity());
									loadingDialog.setSmallSize();
									loadingDialog.display();
									new UpdatePrivacyThread(UserPhotoView.this, position).start();
									break;
								case 1:
									DragUserAlbumInfo albumInfo = photoAdapter
											.getItems().get(position);
									int startIndex = position;
									UserPhotos photos;
									photos = new UserPhotos();
									photos.setAlbumInfos(albumInfos);
									PhotoNavigator.openPhotos(userId, photos,
											startIndex, false, userNickname,
											true);
									break;
								case 2:
									confirmDelete(position);
									break;
								}
							}
						});
				customizeMenu.show();
			}
			return true;
		}
	};
	/**
	 * Set as the adapter's pickListener; only event 1, which persists a reorder, is handled.
	 */
	PickEventListener sortListener = new PickEventListener() {
		@Override
		public final void onEvent(final int eventModel, final Object ob) {
			switch (eventModel) {
			case 1:
				new Thread() {
					@Override
					public final void run() {
						// ob is the start of the rewrite. The server gets the full id list in
						// current order, and on errno 0 each row from there to the end gets its
						// list position as its stored index. For example, firstChanged 1 rewrites
						// indexes 1 through size-1 and leaves 0.
						int firstChanged = (Integer) ob;
						ArrayList<Long> ids = new ArrayList<Long>();
						for (DragUserAlbumInfo info : albumInfos) {
							ids.add(info.m_id);
						}
						final String userId = ApplicationBase.loginInfo.getUserid();
						HttpResult result = RequestFactory.sortPhotos(ids);
						// A failed request returns silently and leaves the stored indexes
						// unchanged.
						if (!result.success) {
							return;
						}
						BaseResponse response = BaseResponse.parse(result.body);
						if (response.errno == 0) { // 成功拖动,则把所有更换位置的图片的位置更新
							dataChanged = true;
							for (int i = firstChanged; i < albumInfos.size(); i++) {
								AlbumDao.updateIndex(albumInfos.get(i).m_id, i);
							}
						}
					}
				}.start();
				break;
			}
		}

	};

	@Override
	public final void onResume() {
	}

	/**
	 * Fills albumInfos from AlbumDao.queryAlbums for userId and sends message 1 to refresh. It
	 * acts only when the event reports no success, and a null query result leaves the list as it
	 * was.
	 */
	EventListener albumEventListener = new EventListener() {
		@Override
		public final void onEvent(final EventObject eventObject) {
			if (!eventObject.success) {
				ArrayList<DragUserAlbumInfo> list = AlbumDao
						.queryAlbums(userId);
				if (list != null) {
					albumInfos.clear();
					albumInfos.addAll(list);
					handler.sendEmptyMessage(1);
				}
			}
		}
	};

	@Override
	public final void loadData() {
		// The event tag is the hash code of a fresh object, and the listener does not read it.
		Object lock = new Object();
		EventBus eventBus = new EventBus();
		eventBus.setListener(albumEventListener);
		eventBus.post(new EventObject("", lock.hashCode()));
		eventBus.execute();
	}

	public final void startCrop(final Uri photoUri) {
		// The output is a square whose side is the shorter screen side clamped between 960 and
		// 1280. For example, 720x1280 stays 960, 1080x1920 gives 1080 and 1440x2560 gives 1280.
		int canvasWidth = 960;
		int screenMin = ScreenInfo.screenWidth > ScreenInfo.screenHeight ? ScreenInfo.screenHeight
				: ScreenInfo.screenWidth;
		if (screenMin > 960) {
			canvasWidth = screenMin > 1280 ? 1280 : screenMin;
		}
		try {
			Intent intent = new Intent(getActivity(), CropPhoto.class);
			intent.setDataAndType(photoUri, "image/*");
			intent.putExtra("crop", false);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", canvasWidth);
			intent.putExtra("outputY", canvasWidth);
			intent.putExtra("scale", false);
			intent.putExtra("return-data", false);
			intent.putExtra("quality", 85);
			// The crop writes over tempPhotoPath, which uploadPhoto sends when request 3 returns.
			intent.putExtra("output", Uri.fromFile(new File(tempPhotoPath)));
			getActivity().startActivityForResult(intent, kindThree);
		} catch (ActivityNotFoundException e) {
			AppLogs.logError(e);
		}
	}

	@Override
	public final void onDestroy() {
		// The null check and reset make a second call do nothing, since unregistering an unknown
		// receiver throws.
		if (uploadReceiver != null) {
			getActivity().unregisterReceiver(uploadReceiver);
		}
		uploadReceiver = null;
	}

	public final void confirmDelete(final int position) {
		CustomizeDialog customizeDialogs = new CustomizeDialog(getActivity());
		customizeDialogs.setTitle("温馨提示");
		customizeDialogs.showLeftMessage("确定要删除该相片吗？");
		customizeDialogs.setCancelable(true);
		customizeDialogs.setButtons(CustomzieHelp.DialogType.ok_cancel,
				new CustomizeDialog.DialogButtonListener() {
					@Override
					public final void onButtonClick(CustomzieHelp.DialogPick pickType,
							CustomizeDialog thisDialogs, Object Tag1, Object Tag2) {
						if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
							// OK starts the delete for this position and shows a wait dialog that
							// message 5 or 2 dismisses; cancel only closes the prompt.
							new DeletePhotoThread(UserPhotoView.this, position,
									selectedAlbumInfo).start();
							loadingDialog = new WaitDialog(getActivity());
							loadingDialog.setSmallSize();
							loadingDialog.display();
							thisDialogs.cancel();
						} else if (CustomzieHelp.DialogPick.cancel.equals(pickType)) {
							thisDialogs.cancel();
						}
					}
				});
		customizeDialogs.show();
	}

	/** 把选取的图片上传 **/
	public final void uploadPhoto() {
		// There is nothing to send until pickPhotos has set a temp path.
		if (tempPhotoPath == null) {
			return;
		}
		loadingDialog = new WaitDialog(getActivity());
		loadingDialog.setSmallSize();
		loadingDialog.display();
		new Thread() {
			@Override
			public final void run() {
				EventObject result = PhotoApi.uploadPhoto(tempPhotoPath, "",
						onlyForMe);
				// Success passes the new DragUserAlbumInfo from third to message 7. Failure passes
				// the text from data to message 6, whose dialog shows it with a retry.
				Boolean success = (Boolean) result.getStatus();
				Message msg = Message.obtain();
				if (success) {
					msg.what = 7;
					msg.obj = result.getThird();
				} else {
					msg.what = 6;
					msg.obj = result.getData();
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	private UploadReceiver uploadReceiver;

	private final class UploadReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if ("com.telrivio.view.photo.uploaded.action".equals(intent
					.getAction())) {
				// Only event_tag 1 is handled: the uploaded photo is in AlbumDao, so the grid reloads. Other
				// tags are ignored.
				int eventTag = intent.getIntExtra("event_tag", -1);
				switch (eventTag) {
				case 1:
					String path = intent.getStringExtra("net_path");
					StringUtil.handleNetPath(path);
					loadData();
					break;
				}
			}else{
				// The only other registered action is the upload-tips action, which opens the
				// picker directly.
				if("com.telrivio.dynamic.uploadpic.tips.action".equals(intent
						.getAction())){
					pickPhotos();
				}
			}
		}
	}
	
	private void pickPhotos(){
		// The limit comes from the "max_pictrues" preference, and an empty value becomes -1, which
		// no album size equals. Only an exact match blocks: with "9" and 9 photos the toast shows,
		// and with 8 the picker opens.
		String maxPic = SharePreferenceHelp.getInstance(this.getContext()).getStringValue("max_pictrues");
		maxPictures = Integer.parseInt(StringUtil.isEmpty(maxPic)?"-1":maxPic);
		if(albumInfos.size() != maxPictures){
			// Each pick makes fresh temp paths and creates the compress file up front. The picker
			// receives the current count, the limit and the onlyForMe choice.
			tempPhotoPath = MediaManager.newTempJpgPath();
			compressPhotoPath = MediaManager.newTempJpgPath();
			FileUtils.createFile(compressPhotoPath);
			Intent intent = new Intent(getActivity(),Dynamic_Multipic_Activity.class);
			intent.putExtra("tempindex", 1); //这里选取图片要调用自定义接口
			intent.putExtra("tempcount", photoAdapter.getCount()); 
			intent.putExtra("maxpics", maxPictures);
			intent.putExtra("onleForMe", onlyForMe);
			getActivity().startActivity(intent);
		}else{
			ToastHelper.showToast(this.getContext(), "最多允许上传" + maxPic + "张照片",Toast.LENGTH_LONG);
		}
	}
}
