/*
 * Runs one static refresh call on the IntentService worker thread for each start intent; the
 * intent's contents are not read.
 */
package com.elvoria.common.service;

import android.app.IntentService;
import android.content.Intent;

import com.dorrerel.interfaces.DorrerelInterface;

/**
 * 启动时刷新SIP服务器列表（sipserv.php），取到后选用新列表并登录SIP。
 */
public class GetRtpListIntentService extends IntentService {

	public GetRtpListIntentService() {
		super("GetRtpListIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DorrerelInterface.getVoipList();
	}
}
