/*
 * Static API an app uses to drive the SIP calling module. init stores the Application, prepares
 * the default key, saves a token derived from oem and code, and the first time creates and
 * registers a Pjsua instance and starts CommonService. loginSip stores user info and, when a
 * network is present, fetches the server list on a background thread and then logs in. The call,
 * media and message methods forward straight to the SipManager singleton, and several of them turn
 * a zero status into true.
 */
package com.dorrerel.interfaces;

import android.app.Application;
import android.content.Intent;

import com.elvoria.model.net.NetworkUtil;
import com.dorrerel.contants.Constants;
import com.dorrerel.entity.SipServerInfo;
import com.dorrerel.http.MyCrpty;
import com.dorrerel.service.CommonService;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.sip.GetVoipBiz;
import com.calmevik.sip.SipManager;
import com.calmevik.dorrerel.sua.Pjsua;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 第一步 ：进行初始化
 * init();
 * 
 * 第二步 ：登录（所有操作都需要在登陆之后）
 * loginSip();
 * 
 * 第三步 开始使用
 * 
 */
public class DorrerelInterface {

	/**
	 * Calling init again refreshes the application, key and token, but the Pjsua null check stops
	 * the helper and the service from being created a second time.
	 */
	public static void init(Application application, String oem, String code){
		Constants.application = application;
		MyCrpty.init();
		getToken(SharePreferenceHelp.getInstance(application), oem, code);
		if (Constants.getM_pjSipHelper() == null) {
			Constants.setM_pjSipHelper(new Pjsua());
			SipManager.getInstance().initSip(Constants.getM_pjSipHelper());
			application.startService(new Intent(application, CommonService.class));
		}
	}
	
	/**
	 * Records oem as the account, sorts the bytes of oem+code in ascending order, decodes them as
	 * ISO-8859-1 and stores their MD5 hex under dorrerelPassApitoken. The token depends only on
	 * which characters occur, not on their order: oem "ba" with code "1" sorts to "1ab".
	 */
	public static void getToken(SharePreferenceHelp help, String oem, String code){
		byte[] tokenbyte=(oem+code).getBytes();
		Constants.account = oem;
	        // 按字节升序排序（冒泡）
	        for(int x=0,len=tokenbyte.length-1;x<len;x++)  
	        {  
	            // len is length-1, so the y+1 index stays in range; an empty input gives len -1
	            // and skips both loops, leaving an empty token.
	            for(int y=0;y<len;y++)  
	            {  
	                if(tokenbyte[y]>tokenbyte[y+1])  
	                {  
	                    byte temp;  
	                    temp=tokenbyte[y+1];  
	                    tokenbyte[y+1]=tokenbyte[y];  
	                    tokenbyte[y]=temp;  
	                }  
	            }  
	  
	        }  
	        String token="";
	        try {
				// ISO-8859-1 maps every byte to exactly one char, so no sorted byte is dropped in
				// decoding.
				token=new String(tokenbyte,"ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        String tokendes=MyCrpty.MD5(token);
	        help.setStringValue("dorrerelPassApitoken",tokendes);
	}
	
	/**
	 * 获取服务ip
	 */
	public static void getVoipList(){
		// Each call starts a new thread. Login is attempted even when no servers come back, and
		// getServerIpList(1) runs only when at least one does.
		Thread tread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<SipServerInfo> infos = new GetVoipBiz().getVoipList();
				if (infos != null && infos.size()>0) {
					//更新success
					SipManager.getInstance().getServerIpList(1);
				}
				SipManager.getInstance().loginSip();
			}
		});
		tread.start();
	}
	
	/**
	 * 登陆得微话后台系统
	 * @param phoneNum 手机号
	 * @param token
	 * @param userid 用户id
	 */
	public static void loginSip(String phoneNum,String token,String userid) {
		SipManager.getInstance().setUserInfo(phoneNum, token, userid);
		// Without a network only the user info is stored and no login starts from this call.
		if (NetworkUtil.hasNetwork()) {
			getVoipList();
		}
	}
	
	/**
	 * 主动拨打电话
	 * @param userId
	 * @return true 成功  false 失败
	 */
	public static boolean startCall(String userId){
			// makeCall returns a status code, and only 0 counts as success; the boolean methods
			// below follow the same rule.
			return SipManager.getInstance().makeCall(userId) == 0;
	}
	
	/**
	 * 匹配电话
	 * @param userId
	 * @param type
	 * @return true 成功  false 失败
	 */
	public static boolean startMatch(String userId,String type){
		return SipManager.getInstance().makeCall2(userId, type) == 0;
	}
	
	/**
	 * 结束电话
	 * @return true 成功  false 失败
	 */
	public static boolean endCall(){
		return SipManager.getInstance().endCall() == 0;
	}
	
	/**
	 * 接听电话
	 * @param code
	 * @return true 成功  false 失败
	 */
	public static boolean answerCall(int code){
		return SipManager.getInstance().answerCall(code) == 0;
	}
	
	
	/**
	 * 设置免提
	 * @param isSpeak true 免提 false 手机
	 */
	public static void setSpeakerOn(boolean isSpeak){
		SipManager.getInstance().setSpeakerOn(isSpeak);
	}
	
	/**
	 * 麦克风是否静音
	 * @param isOpen true  静音false 正常说话
	 */
	public static void setMicMute(boolean isOpen){
		SipManager.getInstance().setMicMute(isOpen);
	}
	
	/**
	 * 检查是否已登录
	 * @return true 登录成功   false 登录失败
	 */
	public static boolean checkIsOnLine(){
		return SipManager.getInstance().checkIsOnLine();
	}
	
	/**
	 * 退出登陆
	 * 
	 */
	public static void loginOut(){
		SipManager.getInstance().logoutSip();
	}
	
	/**
	 * 发送信息至微话后台系统
	 * @param body
	 */
	public static int sendMessage(String messageType,String body,String receiverId){
		// Same as sendMessageByType: returns SipManager's raw int status, not a boolean.
		return SipManager.getInstance().sendMessageByType(messageType, body, receiverId);
	}
	
	/**
	 * 发送信息至微话后台系统
	 * @param body
	 */
	public static int sendMessageByType(String messageType,String body,String receiverId){
		return SipManager.getInstance().sendMessageByType(messageType, body, receiverId);
	}
	
	/**
	 * 網路連接改變后,需要調用此通知SIP模塊重連后台服務器
	 */
	public static void netChange(){
		SipManager.getInstance().netChange(true);
	}
	
	/**
	 * 软启动
	 * @param type
	 */
	public static void openSoft(int type){
		SipManager.getInstance().receptionSystem(type);
	}
	
	/**
	 * close soft
	 * 当前app退到后台时
	 */
	public static void closeSoft(){
		SipManager.getInstance().backstageSystem();
	}
	
	/**
	 * 播放等待音
	 * @param resourId
	 */
	public static void playVoice(int resourId){
		SipManager.getInstance().playRingBackVoice(resourId);
	}
	
	/**
	 * close voice  删除音频资源
	 */
	public static void stopVoice(){
		SipManager.getInstance().stopRingVoice();
	}

	/**
	 * 设置消息回调接口
	 */
	public static void setMessageCallback(RecevierMessageInterface callback){
		SipManager.getInstance().setMessageCallBack(callback);
	}
	
	/**
	 * 设置音频编解码
	 */
	public static void setVoiceAdapter(){
		SipManager.getInstance().setNewVoiceAdaper();
	}
}
