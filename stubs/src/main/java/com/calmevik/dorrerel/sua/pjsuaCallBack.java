// Stand-in for the native SIP stack's callback interface com.calmevik.dorrerel.sua.pjsuaCallBack:
// the methods the stack calls back (see the Pjsua stand-in beside it).
package com.calmevik.dorrerel.sua;

public interface pjsuaCallBack {
	boolean onCallStateNotify(int callState, String stateText);

	boolean onLog(int level, String log);

	boolean onMessageRecieved(String from, String to, String body, String timeSec);

	boolean onMessageStatus(String callId, String to, String body, int status, int scode);

	boolean onCallBpsNotify(float bps);

	boolean onIncomingCallNotify(String callerID, String displayName, String incomingCallId,
			String usersNames, String lastSipStatusText);

	boolean onRegisterStateNotify(int regState);

	boolean onTalkingID(String uids);

	boolean onNetStateReportDuringCall(int level);

	boolean onMakecallReturn(int callId);

	boolean onCallNetworkDataSendAndReceive(int bytesViaWiFi, int bytesViaWWAN);
}
