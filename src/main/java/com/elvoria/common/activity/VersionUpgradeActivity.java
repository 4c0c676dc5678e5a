/*
 * Reads the pending upgrade from Upgrade's static fields and shows it. On confirm, it downloads
 * the package and shows progress on the confirm button. A finished download opens the system
 * installer and closes this screen. A failure shows a toast and re-enables the button for another
 * try, and cancel just closes the screen.
 */
package com.elvoria.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvoria.control.util.MessageUtil;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.more.entity.Upgrade;
import com.telrivio.R;

import java.io.File;

/**
 * 新版本提示: 显示 Upgrade 的标题和说明; 升级时下载 Upgrade.downurl 并打开安装
 */
public class VersionUpgradeActivity extends Activity {
	private TextView okText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_upgrade);
		TextView titleText = (TextView) findViewById(R.id.version_upgrade_title);
		TextView descText = (TextView) findViewById(R.id.version_upgrade_desc);
		okText = (TextView) findViewById(R.id.version_upgrade_ok);
		// Null fields keep the layout's default texts.
		if (Upgrade.title != null) {
			titleText.setText(Upgrade.title);
		}
		if (Upgrade.update_desc != null) {
			descText.setText(Upgrade.update_desc);
		}
		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button first keeps repeated taps from starting a second download.
				okText.setEnabled(false);
				okText.setText(R.string.version_upgrade_downloading);
				new ApkDownloader(Upgrade.downurl, downloadCallback, true).start();
			}
		});
		findViewById(R.id.version_upgrade_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private final ApkDownloader.DownloadCallback downloadCallback = new ApkDownloader.DownloadCallback() {
		@Override
		public void onProgress(final int progress) {
			// Progress comes through the handler; runOnUiThread also covers a downloader without one
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Example: progress 42 shows the downloading label followed by "42%".
					okText.setText(getString(R.string.version_upgrade_downloading) + progress + "%");
				}
			});
		}

		@Override
		public void onFinished(String savePath) {
			// NEW_TASK together with the package MIME type hands the downloaded file to the
			// installer, and this screen closes right after.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}

		@Override
		public void onFailed() {
			MessageUtil.showToast(getString(R.string.version_upgrade_failed));
			// Restores the button's enabled state and label so the user can try again.
			okText.setEnabled(true);
			okText.setText(R.string.version_upgrade_ok);
		}
	};
}
