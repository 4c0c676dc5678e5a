/*
 * Routes each broadcast by its action string. A finished boot starts CommonService. A failed SIP
 * login is sent on as a web-login broadcast, and an incoming call opens NewChatActivity in a new
 * task. In-call network state, call state and call timeout are logged under the "pjsua" tag and
 * sent on as new broadcasts, with the value moved to a different extra key. Microphone and
 * mobile-data events are only logged. SIP message and send-status broadcasts are passed to the
 * SipMessageReceiver singleton; incoming messages are passed only when a non-empty "token" is
 * stored. Relayed broadcasts and launches go through ApplicationBase.instance, so it must be set
 * before any of these actions arrives.
 */
package com.elvoria.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.common.receiver.SipMessageReceiver;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.telrivio.ApplicationBase;
import com.dorrerel.service.CommonService;
import com.dorrerel.tools.SharePreferenceHelp;

//处理开机、通话和SIP消息相关的广播
public class AppCommonReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Each branch compares with constant.equals(action), so a null action matches no branch
        // and nothing is done.
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {// 开机启动完成后，要做的事情
            Intent ot = new Intent(context, CommonService.class);
            context.startService(ot);
        }
        else if ("com.telrivio.login.sip.failed.action".equals(action))
        {
            Intent intent_web = new Intent("com.telrivio.login.web.action");
            // No extras are copied from the incoming intent; listeners of the web-login action
            // only learn that the SIP login failed.
            ApplicationBase.instance.sendBroadcast(intent_web);
            
        }
        else if ("com.telrivio.call.coming.action".equals(action))
        {
            // Any of these extras may be missing and come back null; the log below then prints the
            // text "null".
            String userid = intent.getStringExtra("callerID");
            String userNumber = intent.getStringExtra("userNumber");
            String calledID = intent.getStringExtra("incomingCallId");
            AppLogs.logWarningWithTag("pjsua", "收到来电:" + userid + "电话号码：" + userNumber);
            
            // 收到来电，启动来电页面
            Intent ot = new Intent(ApplicationBase.instance, NewChatActivity.class);
            ot.putExtra("userid", userid);
            // Both "userid" and "called_userid" carry the caller ID. userNumber is only logged and
            // is never passed to the activity.
            ot.putExtra("called_userid", userid);
            ot.putExtra("called_callid",calledID);         
            // The launch uses the application context, not an activity, so Android requires
            // FLAG_ACTIVITY_NEW_TASK or startActivity fails.
            ot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationBase.instance.startActivity(ot);
        }
        //通话中网络状态的改变
        else if("com.telrivio.call.net.state.action".equals(action)){
        	// If the extra is absent, the value 5 is used and is relayed unchanged under
        	// "calling_net_state".
        	int netState = intent.getIntExtra("netState", 5);
        	AppLogs.logWarningWithTag("pjsua", "通话中的网络状态:" + netState);
        	
        	Intent newIntent = new Intent("com.telrivio.calling.state.net.acaion");
        	newIntent.putExtra("calling_net_state", netState);
            ApplicationBase.instance.sendBroadcast(newIntent);
        }
        //通话中呼叫状态的改变
        else if("com.telrivio.call.state.action".equals(action)){
        	// A missing extra becomes 0, which listeners of the relayed broadcast receive as an
        	// ordinary state value.
        	int callState = intent.getIntExtra("callState",0);
        	AppLogs.logWarningWithTag("pjsua", "呼叫状态:" + callState);
        	
        	Intent newIntent = new Intent("com.telrivio.calling.state.acaion");
        	newIntent.putExtra("calling_state", callState);
            ApplicationBase.instance.sendBroadcast(newIntent);
        }
        //呼叫超时
        else if("com.telrivio.call.timeout.action".equals(action)){
        	AppLogs.logWarningWithTag("pjsua", "呼叫超时");
        	Intent newIntent = new Intent("com.telrivio.calling.time.out.state.acaion");
            ApplicationBase.instance.sendBroadcast(newIntent);
        }
        //麦克风被禁用的时候
        else if("com.telrivio.calling.voice.action".equals(action)){
        	AppLogs.logWarningWithTag("pjsua", "麦克风被禁");
        }
        
        // 通话一次消耗的流量广播
        else if("com.telrivio.receive.bytesviawwan.action".equals(action)){
        	// getIntExtra returns an int that is autoboxed to Integer; a missing extra gives 0.
        	Integer bytes = intent.getIntExtra("bytes",0);
        	AppLogs.logWarningWithTag("pjsua", "通话一次消耗的移动流量:" + bytes);
        }
        
        // 接收消息的广播
        else if ("com.telrivio.sip.message.action".equals(action)) {
            SharePreferenceHelp mySP = SharePreferenceHelp.getInstance(ApplicationBase.instance);
            // With no stored token the message broadcast is dropped with no log, so messages that
            // arrive before login are lost.
            if(!StringUtil.isEmpty(mySP.getStringValue("token")))
            {
                //已登录时才处理消息
            	SipMessageReceiver.getInstance().onReceive(context, intent);
            }   
        }
        
        // 消息发送状态广播
        else if ("com.telrivio.send.sip.message.state.action".equals(action)) {
            String call_id = intent.getStringExtra("call_id");
            String to = intent.getStringExtra("to");
            String body = intent.getStringExtra("body");
            // A missing status is logged as -1; the intent is still passed on unchanged.
            int status = intent.getIntExtra("status", -1);
            AppLogs.logWarningWithTag("pjsua", "call_id:" + call_id);
            AppLogs.logWarningWithTag("pjsua", "to:" + to);
            AppLogs.logWarningWithTag("pjsua", "body:" + body);
            AppLogs.logWarningWithTag("pjsua", "status:" + status);
            
            // Unlike the incoming-message branch, send-status broadcasts are passed on whether or
            // not a token is stored.
            SipMessageReceiver.getInstance().onReceive(context, intent);
        }
    }
}
