/*
 * Sticky background service that keeps SIP login going. On creation it registers a receiver for
 * the login action, fetches the voice adapter and tries a login on worker threads, and on
 * destruction it starts itself again. Logins come either from the broadcast or from checkLoginSip,
 * and both go through SipManager.
 */
package com.dorrerel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.elvoria.control.tools.AppLogs;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.sip.GetVoipBiz;
import com.calmevik.sip.SipManager;
import com.elvoria.model.broadcast.AppBroadcasts;

public class CommonService extends Service {
	Object isLogining=false;
	 SharePreferenceHelp help=SharePreferenceHelp.getInstance(this);
	 
	 
	 /**
	  * Reached only by senders holding AppBroadcasts.PERMISSION, as set in registerBoardCast.
	  */
	 BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.telrivio.loginsip.action".equals(intent.getAction())){
				SipManager.getInstance().loginSip();
			}
		}
	};
	 
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		AppLogs.logWarning("pjsua", "service执行oncreate");
		registerBoardCast();
		 getVoiceAdapter();
		checkLoginSip();
		super.onCreate();
	}	
	
	//重启service
	@Override
	public void onDestroy() {
		// The receiver is removed before the restart, since the restarted instance registers its
		// own in onCreate.
		unregisterReceiver(broadcastReceiver);
		restartService();
		super.onDestroy();
	}
	
	public void restartService(){
		Intent localIntent=new Intent();
		localIntent.setClass(this, CommonService.class);
		startService(localIntent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogs.logWarning("pjsua", "service已经onStart");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	
	 public void registerBoardCast(){
	        IntentFilter intfilter=new IntentFilter();
	        intfilter.addAction("com.telrivio.loginsip.action");
	        registerReceiver(broadcastReceiver,intfilter, AppBroadcasts.PERMISSION, null);
	 }
	/*************************************************登录SIP****************************************/
	public void loginSip() {

		AppLogs.logWarning("pjsua", "service执行登录sip");
		SipManager.getInstance().loginSip();
	}
	
	public void checkLoginSip() {
		new Thread(new Runnable() {
			public void run() {
				GetVoipBiz biz = new GetVoipBiz();
				// Logs in only when a server list is cached and SipManager.isLoginSipNow is false.
				if (biz.checkVoipInfo()) {
					if (SipManager.isLoginSipNow == false) {
						loginSip();	
					}
				}
			}
		}).start();
	}
	public void checkIsLogin(){
		if(SipManager.getInstance().isLogin()==false){
			SipManager.getInstance().loginSip();
		}
	}

	public void getVoiceAdapter(){
		new Thread(new Runnable() {
			public void run() {
				GetVoipBiz biz = new GetVoipBiz();
				biz.getVoiceAdapter();	
			}
		}).start();
	}
}
