/*
 * Shows the app version and a help entry, and runs an upgrade check that can end in downloading
 * and installing a new APK. A click on the upgrade row, or launching with the "check_upgrade"
 * extra set to true, calls checkUpgrade. checkUpgrade hands upgradeListener to a fresh EventBus.
 * The listener posts the platform and version to the upgrade endpoint and parses the reply into
 * the static Upgrade and ServerListParser fields. It then either posts a status event back through
 * the bus or messages the handler, which opens the upgrade screen, shows download progress and
 * offers to install the file.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.common.activity.VersionUpgradeActivity;
import com.elvoria.common.link.DeepLinkRouter;
import com.elvoria.control.event.EventBus;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.config.ServerListParser;
import com.elvoria.control.toast.ConfirmDialog;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.more.entity.Upgrade;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;

import java.io.File;

public class SetAboutActivity extends BaseActivity
{
	private TextView versionText;
	private RelativeLayout upgradeLayout, helpLayout;
	private ImageView newBadge;
	private String apkPath;
	/**
	 * The handler treats these codes, next to 2022 for progress, as the two outcomes of the
	 * download started through ApkDownloader with this handler.
	 */
	final static int DOWNLOAD_COMPLETE = 2023;
	final static int DOWNLOAD_FAILED = 2024;
	/**
	 * Runs on the looper of the thread that built the activity. Code 1 shows the badge, and code 2
	 * opens VersionUpgradeActivity. Code 2022 puts the percentage from arg1 in the progress title,
	 * so arg1 45 gives "已下载 45%...".
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (newBadge != null) {
					newBadge.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				Intent intent = new Intent(SetAboutActivity.this,
						VersionUpgradeActivity.class);
				startActivity(intent);
				break;
			case 2022:
				getProgressDialog().setTitle("已下载 " + msg.arg1 + "%...");
				break;
			case DOWNLOAD_COMPLETE: {
				getProgressDialog().cancel();
				// The path is kept in a field so the confirm listener, which runs later when the
				// user picks ok, can build the install intent from it.
				apkPath = (String) msg.obj;
				ConfirmDialog dialogs = new ConfirmDialog(SetAboutActivity.this);
				dialogs.setIcon(CustomzieHelp.DialogsIco.Logo);
				dialogs.setTitle("安装心语");
				dialogs.setMessage("确定要安装最新版本的心语?");
				dialogs.setButtons(CustomzieHelp.DialogType.ok_cancel,
						new ConfirmDialog.ConfirmListener() {
							@Override
							public final void onPick(CustomzieHelp.DialogPick pickType) {
								if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									File apk = new File(apkPath);
									intent.setDataAndType(Uri.fromFile(apk),
											"application/vnd.android.package-archive");
									startActivity(intent);
								}
							}
						});
				dialogs.show();
			}
				break;
			case DOWNLOAD_FAILED:
				getProgressDialog().cancel();
				MessageUtil.getInstance();
				MessageUtil.showToast("升级文件下载失败,请确保网络连接正常");
				break;
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_about_updata_layout:
				EventReporter.trackEvent(54);
				if (!NetworkUtil.hasNetwork()) {
					ToastHelper.showToast(SetAboutActivity.this, "网络异常，请检测网络",
							Toast.LENGTH_LONG);
				} else {
					// The badge is hidden only when a check will actually run, so without a
					// network it stays visible.
					newBadge.setVisibility(View.GONE);
					checkUpgrade();
				}
				break;
			case R.id.set_about_userhelp_layout:
				EventReporter.trackEvent(52);
				openActivity(new Intent(SetAboutActivity.this, SetHelpActivity.class));
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_about);

		TextView titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText("关于心语");
		versionText = (TextView) findViewById(R.id.set_about_liaoba_text);
		upgradeLayout = (RelativeLayout) findViewById(R.id.set_about_updata_layout);
		helpLayout = (RelativeLayout) findViewById(R.id.set_about_userhelp_layout);

		versionText.setText("版本:" + DeviceUtils.getVersionName());
		newBadge = (ImageView) this.findViewById(R.id.imageview_set_about_new);
		if (Upgrade.update == 1) {
			newBadge.setVisibility(View.VISIBLE);
		} else {
			newBadge.setVisibility(View.GONE);
		}
		upgradeLayout.setOnClickListener(clickListener);
		helpLayout.setOnClickListener(clickListener);
		SetActivityBackBound(null);
		// A missing extra defaults to false, so the check runs at launch only when a caller asks
		// for it.
		boolean hasCheckUpgrade = getIntent().getBooleanExtra("check_upgrade",
				false);
		if (hasCheckUpgrade) {
			checkUpgrade();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		}
	}

	/**
	 * 检查版本更新
	 */
	public final void checkUpgrade() {
		// A new bus is made per check, and the same listener fills both slots, so one onEvent
		// covers both the request branch and the result branch.
		EventBus eventBus = new EventBus();
		eventBus.setListeners(upgradeListener, upgradeListener);
		eventBus.execute();
	}

	EventListener upgradeListener = new EventListener() {
		@Override
		public void onEvent(final EventObject eventObject) {
			// The request branch does a blocking post with both timeouts set to 10000, then always
			// calls complete() on the bus, whatever the reply was.
			if (!eventObject.success) { // func
				HttpHelper httpHelper = new HttpHelper();
				httpHelper.setTimeouts(10000, 10000);
				HttpHelper.PostParams params = new HttpHelper.PostParams();
				params.addParam("platform", "android");
				params.addParam("version", DeviceUtils.getVersionName());
				HttpHelper.HttpResult httpResult = httpHelper.post(
						"http://setting.datingapp.example/upgrade.php", params);
				if (httpResult.success) {
					AppLogs.logWarning("devuser", "手动点击版本检测服务器返回信息为="
							+ httpResult.body);
					DeepLinkRouter deepLinkRouter = new DeepLinkRouter();
					deepLinkRouter.parseUpgrade(httpResult.body);
					// parseUpgrade sets Upgrade.update. A value of 0 posts a false-status event
					// whose text the status branch below shows as a toast. A value of 1 sends
					// handler message 2. Any other value posts nothing.
					if (Upgrade.update == 0) {
						eventObject.getEventBus().post(
								new EventObject(false, ResourceUtil.getString(
										R.string.settingtop_checkupload_success)));
					} else if (Upgrade.update == 1) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}else {
					eventObject.getEventBus().post(
							new EventObject(false, ResourceUtil.getString(
									R.string.http_network_error)));
				}
				eventObject.getEventBus().complete();
			} else if(eventObject.getStatus()!=null) {
				if (eventObject.getStatus().equals(false)) {
					MessageUtil.getInstance();
					MessageUtil.showToast(eventObject.getData().toString());
				} else {
					Object[] objs= (Object[])eventObject.getData();
					if(objs!=null){
						String downurl = (String) objs[0];
						ServerListParser.description = (String)objs[1];
						ServerListParser.downloadUrl = downurl;
					}

					final String update_desc = ServerListParser.description;
					ConfirmDialog dialog = new ConfirmDialog(
							SetAboutActivity.this);
					dialog.setIcon(CustomzieHelp.DialogsIco.Logo);
					dialog.setTitle("升级提示");
					dialog.setMessage(update_desc);
					dialog.setButtons(CustomzieHelp.DialogType.ok_cancel,
							new ConfirmDialog.ConfirmListener() {
								@Override
								public final void onPick(CustomzieHelp.DialogPick pickType) {
									if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
										// The download starts only when external storage is
										// mounted. The progress dialog is made non-cancelable so
										// it stays up until the handler cancels it on completion
										// or failure.
										if (MediaManager.isExternalStorageMounted()) {
											getProgressDialog().setCancelable(
													false);
											getProgressDialog().setTitle(
													"正在下载最新版本，请稍候...");
											getProgressDialog().show();
											new ApkDownloader(ServerListParser.downloadUrl,
													handler).start();
										} else {
											MessageUtil.getInstance();
											MessageUtil.showToast("SD卡不可用,请先插入SD卡");
										}
									}
								}
							});
					dialog.show();
				}
			}
		}
	};

}
