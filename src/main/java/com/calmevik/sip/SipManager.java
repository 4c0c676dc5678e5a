/*
 * Wraps a SIP user agent (the Pjsua helper) in a process-wide singleton that registers the user,
 * places and answers calls, sends SIP messages and tunes audio. Agent events arrive through the
 * one callback object built in the constructor, which updates the shared static flags (isLogin,
 * isLoginSipNow, isCalling, M_OUTTIME) and rebroadcasts events as Android Intents. initSip must
 * run first: it initialises the agent, applies audio adapter settings and the network type, then
 * on a worker thread fetches the server list and logs in. Server failover walks sipServerInfos by
 * SERVER_SelectIndex, and when the list is exhausted a Handler refetches it and retries after a
 * delay. Outgoing calls start a one-second Timer that broadcasts a timeout once its counter drops
 * below zero.
 */
package com.calmevik.sip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elvoria.control.config.AppState;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.net.NetworkUtil;
import com.telrivio.ApplicationBase;
import com.dorrerel.contants.Constants;
import com.dorrerel.entity.AudioConfigInfo;
import com.dorrerel.entity.SipServerInfo;
import com.dorrerel.interfaces.RecevierMessageInterface;
import com.dorrerel.tools.Base64;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.dorrerel.sua.MyAudioMng;
import com.calmevik.dorrerel.sua.Pjsua;
import com.calmevik.dorrerel.sua.pjsuaCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SipManager {
	/**
	 * Index into sipServerInfos of the entry held in serverInfo; -1 means none picked yet.
	 * clearServerList resets it, and getServerIpList and selectServerIp each advance it by one.
	 */
	public static int SERVER_SelectIndex = -1;
	/**
	 * Registration state: 1 after a 200 registration notification, -1 after logout, a 401, or a
	 * 408/503 with network up; isLogin() turns it into a boolean.
	 */
	public static int isLogin = -1;
	/**
	 * Raised when loginSip starts and cleared by every registration notification, whatever its
	 * code.
	 */
	public static boolean isLoginSipNow = false;
	pjsuaCallBack back;
	public StringBuffer sb;
	/**
	 * Raised by an incoming-call notification and cleared by any call-state notification other
	 * than 9.
	 */
	public static boolean isCalling = false;
	/**
	 * Seconds left before the outgoing-call timeout: setImTimeOut sets 30, the timer task
	 * decrements it once a second, and call state 61 adds 15; the decrement and the addition both
	 * hold the SipManager.class lock.
	 */
	public static int M_OUTTIME = 0;
	RecevierMessageInterface messageInterface;
	/**
	 * Candidate servers in failover order. The list loaders replace this object rather than refill
	 * it, except the debug fixed-IP branch, which adds to the emptied list.
	 */
	public static List<SipServerInfo> sipServerInfos = new ArrayList<SipServerInfo>();
	public static SipServerInfo serverInfo;
	public int waitNum[] = { 10, 20 };
	/**
	 * Preference store holding userid, token, PhoneNum and the stored audio adapter JSON that
	 * loginSip and setNewVoiceAdaper read.
	 */
	SharePreferenceHelp help = SharePreferenceHelp.getInstance(Constants
			.getApplication());
	private final int CHATCODE;

	private static SipManager INSTANCE = null;

	/**
	 * Builds the single callback object handed to Pjsua.Init and the log buffer; every callback
	 * method returns false.
	 */
	private SipManager() {
		CHATCODE = 8001;
		back = new pjsuaCallBack() {

			@Override
			public boolean onCallStateNotify(int callState, String stateText) {
				AppLogs.logWarningWithTag("pjsua", "PJ回调onCallStateNotify():"
						+ callState);
				// Any state except 9 ends the in-call flag that onIncomingCallNotify raised.
				if (callState != 9) {
					isCalling = false;
				}
				// State 61 extends the pending timeout by 15 seconds under the same lock the timer
				// task decrements with, so 20 seconds left becomes 35; every other state,
				// including 9, stops the timer outright.
				if(callState==61){
					synchronized (SipManager.class) {
						M_OUTTIME=M_OUTTIME+15;
					}
				}else{
					CancelTimer();
				}
				AppBroadcasts.sendCallState(callState);
				return false;
			}

			@Override
			public boolean onLog(int level, String logStr) {
				return false;
			}

			@Override
			public boolean onMessageRecieved(String from, String to,
					String body, String timestr) {
				// Relays an incoming SIP message to the app as a broadcast carrying body, sender,
				// recipient and time extras.
				Intent intent = new Intent("com.telrivio.sip.message.action");
				intent.putExtra("sipMessage", body);
				intent.putExtra("from", from);
				intent.putExtra("to", to);
				intent.putExtra("time", timestr);
				ApplicationBase.instance.sendBroadcast(intent);
				return false;
			}

			@Override
			public boolean onMessageStatus(String call_id, String to,
					String body, int status, int scode) {
				AppLogs.logWarningWithTag("pjsua",
						"PJonMessageStatus:call_id==" + call_id + "----to="
								+ to + "---body" + body + "---status" + status
								+ "---scode" + scode);
				// The registered listener, if any, hears the delivery status before the broadcast
				// goes out with the same five values.
				if (messageInterface != null) {
					messageInterface.getMessgeContact(call_id, to, body,
							status, scode);
				}
				Intent intent = new Intent(
						"com.telrivio.send.sip.message.state.action");
				intent.putExtra("call_id", call_id);
				intent.putExtra("to", to);
				intent.putExtra("body", body);
				intent.putExtra("status", status);
				intent.putExtra("scode", scode);
				ApplicationBase.instance.sendBroadcast(intent);
				return false;
			}

			@Override
			public boolean onCallBpsNotify(float Bps) {
				return false;
			}

			@Override
			public boolean onIncomingCallNotify(String callerID,
					String displayName, String incomingCallId,
					String usersNames, String last_sip_status_text) {
				AppLogs.logWarningWithTag("pjsua", "PJ回调onIncomingCallNotify():"
						+ callerID + "===" + displayName);
				// Marks a call in progress and broadcasts the caller and call id; the display name
				// travels under the userNumber extra.
				isCalling = true;
				Intent intent = new Intent("com.telrivio.call.coming.action");
				intent.putExtra("callerID", callerID);
				intent.putExtra("userNumber", displayName);
				intent.putExtra("incomingCallId", incomingCallId);
				ApplicationBase.instance.sendBroadcast(intent);
				return false;
			}

			@Override
			public boolean onRegisterStateNotify(int regState) {
				// Any registration result ends the login in progress before the code is examined.
				isLoginSipNow = false;
				AppLogs
						.logWarningWithTag("pjsua", "回调onRegisterStateNotify():"
								+ regState);
				// 401 marks login failed and broadcasts it; 200 marks logged in; 408 and 503 fail
				// over through selectServerIp, but only while the network is up. Without network,
				// or for any other code, isLogin keeps its previous value.
				switch (regState) {
				case 401:
					isLogin = -1;
					Intent intent = new Intent(
							"com.telrivio.login.sip.failed.action");
					ApplicationBase.instance.sendBroadcast(intent);
					break;
				case 200:
					isLogin = 1;
					break;
				case 408:
				case 503:
					if (NetworkUtil.hasNetwork()) {
						isLogin = -1;
						selectServerIp();
					}
					break;
				default:
					break;
				}
				return false;
			}

			@Override
			public boolean onTalkingID(String uids) {
				return false;
			}

			@Override
			public boolean onNetStateReportDuringCall(int netStateLevel) {
				AppLogs.logWarningWithTag("pjsua",
						"PJ回调onNetStateReportDuringCall():" + netStateLevel);
				Intent intent = new Intent("com.telrivio.call.net.state.action");
				intent.putExtra("netState", netStateLevel);
				ApplicationBase.instance.sendBroadcast(intent);

				return false;
			}

			@Override
			public boolean onMakecallReturn(int call_id) {
				return false;
			}

			@Override
			public boolean onCallNetworkDataSendAndReceive(int bytesViaWiFi,
					int bytesViaWWAN) {
				// Only the mobile-data byte count is forwarded; the Wi-Fi count is not broadcast.
				Intent intent = new Intent(
						"com.telrivio.receive.bytesviawwan.action");
				intent.putExtra("bytes", bytesViaWWAN);
				ApplicationBase.instance.sendBroadcast(intent);
				return false;
			}

		};
		sb = new StringBuffer();
	}

	/**
	 * Creates the instance on first call. Its sendHandler uses the no-argument Handler
	 * constructor, which binds to the calling thread's Looper, so that first call has to come from
	 * a thread with a Looper.
	 */
	public static SipManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SipManager();
		}
		return INSTANCE;
	}

	/**
	 * Initialises the agent with the callback, a user-agent string of account, app version and
	 * device model, and device details. Audio settings are applied whether or not Init succeeded;
	 * the network type is set only when it did.
	 */
	public void initSip(Pjsua pjsua) {
		AppLogs.logWarningWithTag("pjsua", "初始化Sip");
		boolean ret = pjsua.Init(Constants.getApplication(), back, Constants.account + "-Android/" + DeviceUtils.getVersionName() + "/" + Build.MODEL, DeviceUtils.getDeviceFullInfo(), 0, Constants.openPjFileDebug);// 设备信息
		setNewVoiceAdaper();
		if (ret) {
			AppLogs.logWarningWithTag("pjsua", "Pjsua object init OK!");
			setNetWork();
		}
		// Fetch runs before login on a background thread because loginSip does nothing until
		// getServerIpList has chosen serverInfo.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getServerIpList(1);
				loginSip();
			}
		}).start();

	}

	public Pjsua getPjSipHelper() {
		return Constants.getM_pjSipHelper();
	}

	/**
	 * getLog, addLog and clearLog all lock on sb itself; addLog("x") appends send->x followed by
	 * CRLF.
	 */
	public String getLog() {
		synchronized (sb) {
			return sb.toString();
		}
	}

	public void addLog(String str) {
		synchronized (sb) {
			sb.append("send->" + str + "\r\n");
		}
	}

	public void clearLog() {
		synchronized (sb) {
			sb.delete(0, sb.length());
		}
	}

	/**
	 * Registers against serverInfo with the stored userid, token and PhoneNum. With no server
	 * chosen, or any of userid, token, ip or port empty, it returns early and isLoginSipNow stays
	 * raised until a registration callback clears it.
	 */
	public void loginSip() {
		isLoginSipNow = true;
		if (serverInfo != null) {
			AppLogs.logWarningWithTag("pjsua", "userid:"
					+ help.getStringValue("userid") + "---serverInfo:"
					+ serverInfo.getSipIp() + ":" + serverInfo.getSipPort()
					+ "---username:" + help.getStringValue("PhoneNum"));
			if (StringUtil.isEmpty(help.getStringValue("userid"))
					|| StringUtil.isEmpty(help.getStringValue("token"))
					|| StringUtil.isEmpty(serverInfo.getSipIp())
					|| StringUtil.isEmpty(serverInfo.getSipPort())) {
				return;
			}
			// Drops any existing account quietly before registering again. The returned code only
			// reaches the log; the actual registration outcome arrives later through
			// onRegisterStateNotify.
			deleteUser();
			int state = getPjSipHelper().userLogin(
					help.getStringValue("userid"),
					help.getStringValue("token"),
					serverInfo.getSipIp() + ":" + serverInfo.getSipPort(),
					help.getStringValue("PhoneNum"));
			switch (state) {
			case 0:
				AppLogs.logWarningWithTag("pjsua", "登陆成功\r\n");
				break;
			case -10:
				AppLogs.logWarningWithTag("pjsua", "重复调用userLogin\r\n");
				break;
			case -2:
				AppLogs.logWarningWithTag("pjsua", "参数错误\r\n");
				break;
			case -3:
				AppLogs.logWarningWithTag("pjsua", "PJSUA对象尚未初始化\r\n");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stores the credentials loginSip reads; they take effect only on the next loginSip.
	 */
	public void setUserInfo(String phoneNum, String token, String userid) {
		help.setStringValue("userid", userid);
		help.setStringValue("PhoneNum", phoneNum);
		help.setStringValue("token", token);
	}

	/**
	 * Result 0 resets isLogin and falls through to the log line shared with -3; -3 logs without
	 * touching isLogin; other codes are ignored.
	 */
	public void logoutSip() {
		switch (getPjSipHelper().userLogout()) {
		case 0:
			isLogin = -1;
		case -3:
			AppLogs.logWarningWithTag("pjsua", "注销成功\r\n");
			break;
		default:
			break;
		}
	}

	public boolean isLogin() {
		return isLogin == 1 ? true : false;
	}

	public void unInit() {
		AppLogs.logWarningWithTag("pjsua", "PJ反初始化");
		getPjSipHelper().Uninit();
	}

	/**
	 * Copies one device entry into the shared audio config. The first block stops at the first
	 * missing or mistyped key, leaving the fields after it unchanged; the stream types sit in
	 * their own try so they are applied even when the first block fails, and the first block is
	 * unaffected if they are missing.
	 */
	void SetAudioConfigByJsonObject(JSONObject obj) {
		try {
			MyAudioMng.audioConfig.setAudioRecordSampleRate(obj
					.getInt("audioRecordSampleRate"));
			MyAudioMng.audioConfig.setAudioPlaySampleRate(obj
					.getInt("audioPlaySampleRate"));
			MyAudioMng.audioConfig.setSpeakAudioModeConfType(obj
					.getInt("speakAudioModeConfType"));
			MyAudioMng.audioConfig.setSpeakAudioRoute(obj
					.getInt("speakAudioRoute"));
			MyAudioMng.audioConfig.setSpeakEnabledAEC(obj
					.getInt("speakEnabledAEC"));
			MyAudioMng.audioConfig.setSpeakAECTailLen(obj
					.getInt("speakAECTailLen"));
			MyAudioMng.audioConfig.setSpeakEnablePlayAgc(obj
					.getInt("speakEnablePlayAgc"));
			MyAudioMng.audioConfig.setSpeakEnableRecordAgc(obj
					.getInt("speakEnableRecordAgc"));
			MyAudioMng.audioConfig.setSpeakPlayExtraAmp((float) obj
					.getDouble("speakPlayExtraAmp"));
			MyAudioMng.audioConfig.setSpeakRecordExtraAmp((float) obj
					.getDouble("speakRecordExtraAmp"));
			MyAudioMng.audioConfig.setInsideAudioModeConfType(obj
					.getInt("insideAudioModeConfType"));
			MyAudioMng.audioConfig.setInsideAudioRoute(obj
					.getInt("insideAudioRoute"));
			MyAudioMng.audioConfig.setInsideEnabledAEC(obj
					.getInt("insideEnabledAEC"));
			MyAudioMng.audioConfig.setInsideAECTailLen(obj
					.getInt("insideAECTailLen"));
			MyAudioMng.audioConfig.setInsideEnablePlayAgc(obj
					.getInt("insideEnablePlayAgc"));
			MyAudioMng.audioConfig.setInsideEnableRecordAgc(obj
					.getInt("insideEnableRecordAgc"));
			MyAudioMng.audioConfig.setInsidePlayExtraAmp((float) obj
					.getDouble("insidePlayExtraAmp"));
			MyAudioMng.audioConfig.setInsideRecordExtraAmp((float) obj
					.getDouble("insideRecordExtraAmp"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			MyAudioMng.audioConfig.setSpeakAudioPlayStreamType(obj
					.getInt("speakAudioPlayStreamType"));
			MyAudioMng.audioConfig.setInsideAudioPlayStreamType(obj
					.getInt("insideAudioPlayStreamType"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes audio settings from the stored voice_adapter_new JSON when it is present and not {},
	 * otherwise from the bundled voiceadaper asset, then asks the agent to reload sound parameters
	 * in either case.
	 */
	public void setNewVoiceAdaper() {
		String voiceResult = help
				.getStringValue("voice_adapter_new");
		if (StringUtil.isEmpty(voiceResult) || voiceResult.equals("{}")) {
			InputStream XmlInput = null;
			String mappingName;
			try {
				String productName = DeviceUtils.getDeviceModelInfo().toString();
				XmlInput = Constants.getApplication().getAssets()
						.open("voiceadaper", AssetManager.ACCESS_BUFFER);

				if (XmlInput != null) {
					String jsonstr = DeviceUtils.readStreamAsUtf8(XmlInput);
					JSONObject obj = new JSONObject(jsonstr);
					Iterator<String> it = obj.keys();
					while (it.hasNext()) {// 遍历JSONObject
						String key = it.next();
						// Each asset key becomes a case-insensitive contains-pattern against the
						// device model, e.g. key abc gives (?i).*abc.* and matches model XABCY.
						// Every matching key is applied in iteration order, so a later match
						// overwrites fields an earlier one set.
						mappingName = "(?i).*" + key + ".*";
						if (productName.matches(mappingName)) {
							JSONObject item = obj.getJSONObject(key);
							SetAudioConfigByJsonObject(item);
						}
					}
					XmlInput.close();
				}
			} catch (Exception e) {
				if (null != XmlInput) {
					try {
						XmlInput.close();
					} catch (IOException e1) {
					}
				}
			}
		} else {
			AppLogs.logWarningWithTag("pjsua", "PJ获取适配方法" + voiceResult);
			try {
				// The stored form maps fields p1 to p20, in that order, onto the twenty audio
				// settings; a parse failure leaves any fields set before it in place and the rest
				// unchanged.
				AudioConfigInfo audioConfigInfo = new Gson().fromJson(
						voiceResult, AudioConfigInfo.class);
				MyAudioMng.audioConfig.setAudioRecordSampleRate(audioConfigInfo
						.getP1());
				MyAudioMng.audioConfig.setAudioPlaySampleRate(audioConfigInfo
						.getP2());
				MyAudioMng.audioConfig.setSpeakAudioModeConfType(audioConfigInfo
						.getP3());
				MyAudioMng.audioConfig.setSpeakAudioRoute(audioConfigInfo
						.getP4());
				MyAudioMng.audioConfig.setSpeakEnabledAEC(audioConfigInfo
						.getP5());
				MyAudioMng.audioConfig.setSpeakAECTailLen(audioConfigInfo
						.getP6());
				MyAudioMng.audioConfig.setSpeakEnablePlayAgc(audioConfigInfo
						.getP7());
				MyAudioMng.audioConfig.setSpeakEnableRecordAgc(audioConfigInfo
						.getP8());
				MyAudioMng.audioConfig.setSpeakPlayExtraAmp(audioConfigInfo
						.getP9());
				MyAudioMng.audioConfig.setSpeakRecordExtraAmp(audioConfigInfo
						.getP10());
				MyAudioMng.audioConfig.setInsideAudioModeConfType(audioConfigInfo
						.getP11());
				MyAudioMng.audioConfig.setInsideAudioRoute(audioConfigInfo
						.getP12());
				MyAudioMng.audioConfig.setInsideEnabledAEC(audioConfigInfo
						.getP13());
				MyAudioMng.audioConfig.setInsideAECTailLen(audioConfigInfo
						.getP14());
				MyAudioMng.audioConfig
						.setInsideEnablePlayAgc(audioConfigInfo.getP15());
				MyAudioMng.audioConfig
						.setInsideEnableRecordAgc(audioConfigInfo.getP16());
				MyAudioMng.audioConfig
						.setInsidePlayExtraAmp(audioConfigInfo.getP17());
				MyAudioMng.audioConfig.setInsideRecordExtraAmp(audioConfigInfo
						.getP18());
				MyAudioMng.audioConfig
						.setSpeakAudioPlayStreamType(audioConfigInfo.getP19());
				MyAudioMng.audioConfig
						.setInsideAudioPlayStreamType(audioConfigInfo.getP20());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Constants.m_pjSipHelper.ReSetSoundParam();

	}

	public void deleteUser() {
		AppLogs.logWarningWithTag("pjsua","deleteUser()删除用户信息\r\n");
		int delResult = getPjSipHelper().userDelQuietly();
		AppLogs.logWarningWithTag("pjsua","deleteUser()删除用户信息:" + delResult+ "\r\n");
	}

	public void playRingBackVoice(int sourceId) {
		getPjSipHelper().playCallNoticeSound(sourceId, true);
	}

	public void stopRingVoice() {
		getPjSipHelper().stopAllCallNoticeSound();
	}

	/**
	 * An IP change hands the current network type to the agent's IP-change handling; otherwise the
	 * agent only rechecks its connections with that type.
	 */
	public void netChange(boolean isIpChange) {
		AppLogs.logWarningWithTag("pjsua","netChange()是否网络改变:" + isIpChange+ "\r\n");
		if (isIpChange) {
			int res = NetworkUtil.getNetworkType();
			getPjSipHelper().onIPChanged(res);
		} else {
			getPjSipHelper().checkNetworkConnections(
					NetworkUtil.getNetworkType());
		}
	}

	/**
	 * Refreshes the detected network type and passes it to Pjsua; initSip calls this only after a
	 * successful Init.
	 */
	public void setNetWork() {
		AppLogs.logWarningWithTag("pjsua","setNetWork()设置网络:" + "\r\n");
		int res = NetworkUtil.refreshNetworkType();
		Pjsua.setNetworkType(res);
	}

	/**
	 * Rebuilds the server list and picks its first entry. In debuggable builds with both setIp and
	 * setIpPort stored, a single tcp entry from those values replaces the list and a logout and
	 * login follow at once; otherwise the list comes from GetVoipBiz.parseVoipList.
	 */
	public void getServerIpList(int connectType) {
		clearServerList();
		if (AppState.debuggable) {
			AppLogs.logWarning("登录固定IP");
			SharePreferenceHelp help = SharePreferenceHelp.getInstance(Constants.getApplication());
			String setIp = help.getStringValue("setIp");
			String setIpPort = help.getStringValue("setIpPort");
			if (StringUtil.isEmpty(setIp) || StringUtil.isEmpty(setIpPort)) {
				sipServerInfos = new GetVoipBiz().parseVoipList(connectType);
				AppLogs.logWarning("登录正式IP");
			} else {
				SipServerInfo info = new SipServerInfo(setIp, setIpPort, "tcp",
						false);
				sipServerInfos.add(info);
				serverInfo = info;
				logoutSip();
				loginSip();
				AppLogs.logWarning("登录固定IP成功");
			}
		} else {
			AppLogs.logWarning("登录正式IP");
			sipServerInfos = new GetVoipBiz().parseVoipList(connectType);
		}
		// clearServerList left the index at -1, so this normally selects element 0 and moves the
		// index to 0; in the fixed-IP branch it re-selects the one entry already in serverInfo.
		if (sipServerInfos != null && sipServerInfos.size() > 0) {
			if (sipServerInfos.size() > SERVER_SelectIndex + 1) {
				serverInfo = sipServerInfos.get(SERVER_SelectIndex + 1);
				SERVER_SelectIndex++;
			}

		}
	}

	/**
	 * Failover step run on 408/503 registration results. With the index on the last entry, e.g.
	 * index 2 of three, the list is cleared and message 2 refetches it in 10 seconds; otherwise
	 * the next entry becomes serverInfo and, if not logged in, message 1 retries login in 10
	 * seconds. A null or empty list, including one just cleared, does nothing.
	 */
	public void selectServerIp() {
		if (sipServerInfos != null && sipServerInfos.size() > 0) {
			if (SERVER_SelectIndex == sipServerInfos.size() - 1) {
				AppLogs.logWarningWithTag("pjsua","selectServerIp()重新获取服务器列表:" + "\r\n");
				clearServerList();
				sendHandler.sendEmptyMessageDelayed(2, 10000);
			} else {
				AppLogs.logWarningWithTag("pjsua", "select index:" + (SERVER_SelectIndex + 1));
				if (SERVER_SelectIndex + 1 < sipServerInfos.size()) {
					if (sipServerInfos.get(SERVER_SelectIndex + 1) != null) {
						serverInfo = sipServerInfos.get(SERVER_SelectIndex + 1);
						SERVER_SelectIndex++;
						if (!isLogin()) {
							AppLogs.logWarningWithTag("pjsua","selectServerIp()选择下一个服务器重新登录:" + "\r\n");
							sendHandler.sendEmptyMessageDelayed(1, 10000);
						}
					}
				}
			}
		}
	}

	/**
	 * Refetches the list on a worker thread through getVoipList. Since clearServerList left the
	 * index at -1, a non-empty result makes selectServerIp pick entry 0 and, if not logged in,
	 * schedule a login.
	 */
	public void getServerIp(int connectType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				sipServerInfos = new GetVoipBiz().getVoipList();
				AppLogs.logWarningWithTag("pjsua","getServerIp()重新请求服务器:" + "\r\n");
				if (sipServerInfos != null && sipServerInfos.size() > 0) {
					selectServerIp();
				}
			}
		}).start();
	}

	/**
	 * Empties the list in place and resets the index so the next pick is entry 0.
	 */
	public void clearServerList() {
		sipServerInfos.clear();
		SERVER_SelectIndex = -1;
	}

	/**
	 * Returns the agent's result. Nonzero plays the no_connect notice; zero broadcasts call state
	 * 1 and starts the timeout countdown.
	 */
	public int makeCall(String userId) {
		AppLogs.logWarningWithTag("pjsua", "makeCall " + userId);
		int result = getPjSipHelper().makeCall(userId);
		AppLogs.logWarningWithTag("pjsua","makeCall()拨打电话:" + result + "\r\n");
		if (result != 0) {
			getPjSipHelper().playCallNoticeSound("no_connect", false);
		} else {
			AppBroadcasts.sendCallState(1);
			setImTimeOut();
		}
		return result;
	}

	/**
	 * Same flow as makeCall but sends a Call-Type header built by get_js_msg_data1, with type R
	 * when none is given.
	 */
	public int makeCall2(String userId, String type) {
		AppLogs.logWarningWithTag("pjsua", "makeCall " + userId);
		if (StringUtil.isEmpty(type)) {
			type = "R";
		}
		String call_type = get_js_msg_data1(type);
		int result = getPjSipHelper().makeCall2(userId, call_type);
		AppLogs.logWarningWithTag("pjsua","makeCall()拨打电话:" + result + "\r\n");
		if (result != 0) {
			getPjSipHelper().playCallNoticeSound("no_connect", false);
		} else {
			AppBroadcasts.sendCallState(1);
			setImTimeOut();
		}
		return result;
	}

	public int endCall() {
		int result = getPjSipHelper().endCall();
		AppLogs.logWarningWithTag("pjsua","endCall()结束通话:" + result + "\r\n");
		return result;
		
	}

	/**
	 * Passes the code straight to the agent and returns its result.
	 */
	public int answerCall(int code) {
		AppLogs.logWarningWithTag("pjsua","answerCall()结束通话:" + code + "\r\n");
		return getPjSipHelper().answerCall(code);
	}

	public void playCallSound() {
		AppLogs.logWarningWithTag("pjsua","playCallSound()30秒超时的时候调用:" + "\r\n");
		getPjSipHelper().playCallNoticeSound("no_connect", false);
	}

	public void setSpeakerOn(boolean isOpen) {
		AppLogs.logWarningWithTag("pjsua","setSpeakerOn()是否打开免提:" + "\r\n");
		Pjsua.setSpeakerOn(isOpen);
	}

	public void setMicMute(boolean isOpen) {
		AppLogs.logWarningWithTag("pjsua","setMicMute()是否打开静音:" + "\r\n");
		Pjsua.setMicMute(isOpen);
	}

	public void checkNetworkConnections(int netType) {
		AppLogs.logWarningWithTag("pjsua","进入前台后 发心跳"+"\r\n");
		getPjSipHelper().checkNetworkConnections(netType);
	}

	public void backstageSystem() {
		AppLogs.logWarningWithTag("pjsua","进入后台调用的backstageSystem()"+"\r\n");
		getPjSipHelper().appDidEnterBackgroudNotify();
	}

	public void receptionSystem(int netType) {
		AppLogs.logWarningWithTag("pjsua","进入前台调用receptionSystem()"+"\r\n");
		getPjSipHelper().appDidEnterForegroudNotify(netType);
	}

	public boolean checkIsOnLine() {
		return getPjSipHelper().isUserRegistered();
	}

	public void pjSendBoardcast(boolean enabled) {
		Intent intent = new Intent("com.telrivio.calling.voice.action");
		intent.putExtra("enabled", enabled);
		ApplicationBase.instance.sendBroadcast(intent);
	}

	/**
	 * Restarts the countdown: any earlier timer is cancelled, M_OUTTIME set to 30 and the start
	 * time recorded. Ticks run each second after a one-second delay; with no extension left
	 * reaches -1 on the 31st tick, about 31 seconds in, when the timeout broadcast goes out and
	 * the timer stops. One state-61 extension moves that to 46 seconds.
	 */
	public void setImTimeOut() {
		M_OUTTIME = 30;
		m_call_startTime = System.currentTimeMillis();
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				int left;
				synchronized (SipManager.class) {
					left = --M_OUTTIME;
				}
				if (left < 0) {
					Intent intent = new Intent("com.telrivio.call.timeout.action");
					ApplicationBase.instance.sendBroadcast(intent);
					CancelTimer();
				}

			}
		};
		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Wall-clock milliseconds at which the latest countdown started.
	 */
	public static long m_call_startTime;
	public static Timer timer;

	/**
	 * Static so the agent callback and the timer task can both stop the shared timer; nulling it
	 * means setImTimeOut has nothing to cancel next time. Called from the task, it cancels the
	 * timer that task runs on, so no further ticks fire.
	 */
	public static void CancelTimer() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
		}
	}

	public void systemCall() {
		getPjSipHelper().pauseCall();
	}

	public void systemEndCall() {
		getPjSipHelper().resumeCall();
	}

	/**
	 * Base64-encodes the body's bytes in the platform default charset without line wrapping; the
	 * extra data carries the stored userid as scode.
	 */
	public int sendMessage(String body, String receiverId) {
		String s = Base64.encodeToString(body.getBytes(), android.util.Base64.NO_WRAP);
		return getPjSipHelper().sendMessageEx(s, receiverId,
				get_js_msg_data(help.getStringValue("userid")));
	}

	/**
	 * Same encoding as sendMessage, but the extra data is a Message-Type header instead of scode.
	 */
	public int sendMessageByType(String messageType, String body,
			String receiverId) {
		String s = Base64.encodeToString(body.getBytes(), android.util.Base64.NO_WRAP);
		return getPjSipHelper().sendMessageEx(s, receiverId,
				get_js_msg_text_data(messageType));
	}

	public void setMessageCallBack(RecevierMessageInterface interface1) {
		messageInterface = interface1;
	}

	/**
	 * userid 42 gives {"scode":"42"}; an empty userid gives {}.
	 */
	private String get_js_msg_data(String scode) {
		JSONObject msgObj = new JSONObject();
		try {
			if (!StringUtil.isEmpty(scode)) {
				msgObj.put("scode", scode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgObj.toString();
	}

	/**
	 * Builds {"hdr_list":[{"Key":"Call-Type","Value":type}]}; returns null only if building the
	 * JSON throws.
	 */
	private String get_js_msg_data1(String type) {
		String js_msg_data = null;
		try {
			JSONObject msgObj = new JSONObject();
			JSONArray hdrlObj = new JSONArray();
			JSONObject hdrObj = new JSONObject();
			hdrObj.put("Key", "Call-Type");
			hdrObj.put("Value", type);
			hdrlObj.put(hdrObj);
			msgObj.put("hdr_list", hdrlObj);
			js_msg_data = msgObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js_msg_data;
	}

	/**
	 * Same shape as get_js_msg_data1 with the key Message-Type.
	 */
	private String get_js_msg_text_data(String messageType) {
		String js_msg_data = null;
		try {
			JSONObject msgObj = new JSONObject();
			JSONArray hdrlObj = new JSONArray();
			JSONObject hdrObj = new JSONObject();
			hdrObj.put("Key", "Message-Type");
			hdrObj.put("Value", messageType);
			hdrlObj.put(hdrObj);
			msgObj.put("hdr_list", hdrlObj);
			js_msg_data = msgObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js_msg_data;
	}

	/**
	 * Message 1 retries login and message 2 refetches the server list; both are posted with a
	 * delay by selectServerIp and run on this Handler's Looper thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 重新登陆sip
				loginSip();
			} else if (msg.what == 2) {// 重新获取服务器列表
				getServerIp(1);
			}
		}
	};

}
