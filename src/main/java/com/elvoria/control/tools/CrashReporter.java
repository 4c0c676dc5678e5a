/*
 * Acts as an uncaught-exception handler that sends the crash stack trace, prefixed with the
 * logged-in username, to Umeng error reporting. In non-debuggable builds it also builds a device
 * and build report on a new thread. That report is posted by uploadLog as an xUtils form request
 * whose callbacks only log the server reply or error. uploadLog is public and static, so it can
 * also send other text outside a crash.
 */
package com.elvoria.control.tools;

import android.os.Build;
import android.util.Log;

import com.elvoria.control.config.AppState;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.NetworkUtil;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.umeng.analytics.MobclickAgent;
import com.dorrerel.http.MyCrpty;
import com.dorrerel.tools.SharePreferenceHelp;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 异常监听
 */
public final class CrashReporter implements java.lang.Thread.UncaughtExceptionHandler {

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		final String logMsg = Log.getStackTraceString(ex);
		// Uses an empty username when ApplicationBase.userInfo is null, so crashes before login
		// are still reported.
		StringBuilder tmpErrorlogMsg = new StringBuilder().append("userid: ").append((ApplicationBase.userInfo != null) ? ApplicationBase.userInfo.getUsername() : "").append("\n").append(logMsg);
		MobclickAgent.reportError(ApplicationBase.instance, tmpErrorlogMsg.toString());
		
		if(!AppState.debuggable){
			new Thread(){
				@Override
				public void run() {
					// Starts from the device details and prepends the "info:" label, then appends
					// version, network type, SDK level, a fixed location value of "0", the app key
					// and the stack trace.
					StringBuilder report = DeviceUtils.getDeviceFullInfo();
					report.insert(0, "info:");
					report.append("\n");
					report.append(" 版本:").append(DeviceUtils.getVersionCode()).append("_").append(ResourceUtil.getString(R.string.public_text_debug)).append("\n");
					report.append("\n").append(" Net:").append(NetworkUtil.getNetworkType()).append("\n");
					report.append("\n").append(" SDK:").append(Build.VERSION.SDK).append("\n");
					report.append("\n定位:").append("0").append("\n");
					report.append("\n渠道ID:").append(AppConstants.appKey).append("\n");
					report.append("异常信息:").append(logMsg == null ? "" : logMsg).append("\n");
					uploadLog(report.toString());
				}
			}.start();
		}

	}

	/**
	 * 上报错误日志
	 * 
	 * @param info
	 *            日志内容
	 */
	public static void uploadLog(String info) {
		String requestUrl = "http://log.example/clientlog.php";
		RequestParams params = new RequestParams(requestUrl);
		HttpHelper.applyRequestParams(params);
		
		String userid = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");// 用户id
		String ver = DeviceUtils.getAndroidVersionName();
		
		// Sends "99999" as the username when no user id is stored, but the pwd hash below still
		// uses the stored value as it is.
		if (StringUtil.isNotEmpty(userid)) {
			params.addBodyParameter("username", userid);
		} else {
			params.addBodyParameter("username", "99999");
		}
		
		// The pwd field is an MD5 of a fixed prefix, the user id, the Android version name and a
		// fixed suffix, in that order.
		params.addBodyParameter("pwd", MyCrpty.MD5("YOUR_SALT_PREFIX" + userid + ver + "YOUR_SALT_SUFFIX"));
		params.addBodyParameter("ver", ver);
        params.addBodyParameter("errmsg", "示例应用:" + info);
        params.addBodyParameter("errtype", "");
		
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onError(Throwable ex, boolean arg1) {
				AppLogs.logErrorTelrivio("====ReportDebug===ex===="+ex.getMessage());
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				AppLogs.logErrorTelrivio("====ReportDebug==onSuccess====="+result);
			}
		});
	}
}
