/*
 * Performs the app's process-wide setup and holds static state that other code reads through this
 * class. onCreate first records the instance and AppState, then looks up the current process name
 * by pid and stops early in any process other than the main package process. Only the main process
 * goes on to set up analytics, crash reporting, SDKs, services, broadcast receivers and storage
 * folders. The static helpers share the login, user, location and Weibo fields: getLoginUserId
 * reloads login data on demand, setLocation persists coordinates that getLocation reads back, and
 * initWeibo creates the Weibo objects once a user id is known.
 */
package com.telrivio;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alexbbb.uploadservice.UploadService;
import com.channel.util.ChannelUtil;
import com.ixintui.pushsdk.PushSdkApi;
import com.elvoria.common.GsonHolder;
import com.elvoria.common.service.GetRtpListIntentService;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.control.config.AppState;
import com.elvoria.control.reciver.AppReceiver;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.StringUtil;
import com.elvoria.match.activity.BoySearchingActivity;
import com.elvoria.match.task.MatchStatusTask;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.receiver.AppCommonReceiver;
import com.elvoria.model.service.IICallService;
import com.elvoria.model.startup.StartupTasks;
import com.elvoria.more.util.WeiboTokenStore;
import com.elvoria.user.account.UserAccount;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.elvoria.user.model.UserLoginInfo;
import com.elvoria.view.ScreenInfo;
import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.l;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xutils.x;

/**
 * 应用入口类
 */
public class ApplicationBase extends Application {

	public static SharedPreferences prefs;
	/**
	 * Assigned as the first step of onCreate, before the process check, so it is set in every
	 * process of the app; the static helpers that pass it to SharePreferenceHelp or sendBroadcast
	 * need onCreate to have run first.
	 */
	public static ApplicationBase instance = null;
	/**
	 * Pixel size of the default display, captured once in onCreate; nothing in this class updates
	 * it afterwards, and getImageSize reads ScreenInfo rather than these fields.
	 */
	public static int screenWidth, screenHeight;

	/**
	 * The three Weibo objects start as null and are created by initWeibo, each one only while it
	 * is still null.
	 */
	public static com.sina.weibo.sdk.a.a_2 weiboSsoHandler;
	public static f weiboShareApi;
	public static b weiboAuthInfo;
	/**
	 * Starts as an empty object rather than null; getLoginUserId replaces it with the saved login
	 * info whenever its user id is empty.
	 */
	public static UserLoginInfo loginInfo = new UserLoginInfo();

	public static UserInfo userInfo = new UserInfo();

	public static float screenDensity = 0;

	/**
	 * Built once at class load from the external storage directory; giftDir and iconDir are
	 * subfolders of it that onCreate creates when they are absent.
	 */
	public static final String baseDir = Environment.getExternalStorageDirectory() + "/telrivio";
	public static final String giftDir = baseDir + "/Gifts";
	public static final String iconDir = baseDir + "/Icons";

	// store latitude and longitude
	public static Double latitude = 0.0;
	public static Double longitude = 0.0;

	public static boolean initialized = false;

	AppReceiver appReceiver = null;
	AppReceiver phoneReceiver = null;
	AppCommonReceiver commonReceiver = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// 0. AppState
		AppState.init(instance);

		// 1. Logs
		AppLogs.logWarning("ApplicationBase", "onCreate");

		//只有主应用进程才能进行相关初始化，其它AIDL进程则不进行
		Context context = instance.getApplicationContext();
		String processName = null;// 当前应用的进程名

		// Matches this process's pid against the running app processes to learn the process name.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				processName = appProcess.processName;
				break;
			}
		}
		// Any process whose name differs from the package name returns here. AppState and the
		// first log above therefore run in every process, while everything below runs only in the
		// main one.
		if (!processName.equals(DeviceUtils.getPackageName())) {
			return;
		}

		// 层布文件上传控件需要如此设置
		UploadService.NAMESPACE = getPackageName();

		//Umeng-Analytics
		String appKey = ChannelUtil.getChannel(instance, "000000");
		AnalyticsConfig.setChannel(appKey);
		// The channel is also stored in AppConstants, where the Bugly channel and the channel
		// check near the end of onCreate read it.
		AppConstants.appKey = appKey;

		MobclickAgent.setDebugMode(AppState.debuggable);
		MobclickAgent.setCatchUncaughtExceptions(false); // don't use Umeng

		try {
			// Bugly
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
			strategy.setAppChannel(AppConstants.appKey);
			strategy.setAppReportDelay(10000);
			strategy.setAppVersion(DeviceUtils.getVersionNameAndCode());
			CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", AppState.debuggable, strategy);
			CrashReport.putUserData(context, "UserDivice", DeviceUtils.getCachedDeviceId());
			SharePreferenceHelp _SharePreferenceHelp = SharePreferenceHelp
					.getInstance(context);
			// A Bugly user id is set here only when a stored "userid" value exists; otherwise none
			// is set until setCrashUserId is called.
			if (_SharePreferenceHelp != null&&_SharePreferenceHelp.getStringValue("userid")!=null) {
				CrashReport.setUserId(_SharePreferenceHelp.getStringValue("userid"));
			}
		} catch (Exception e) {
			AppLogs.logErrorTelrivio("===set-Exception-UserID====e=" + e.getMessage());
		}

		// 3. 首选项
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// 6. 初始化IICALL
		AppLogs.logWarning("application初始化SIP");
		DorrerelInterface.init(this, HttpHelper.getAppName(), HttpHelper.getAppKey());

		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		screenDensity = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Create Application Components
		new Thread("app") {
			// Runs on its own thread so onCreate is not held up. Base media paths are set up
			// first, then StartupTasks runs; only exceptions from StartupTasks are caught and
			// logged.
			public final void run() {
				MediaManager.initBasePath();

				try {
					StartupTasks.runInBackground();
				} catch (Exception e) {
					AppLogs.logErrorTelrivio("===StartupTasks-Exception====e=" + e.getMessage());
				}
			};
		}.start();

		// Start IICALL+ service
		startService(new Intent(this, IICallService.class));

		appReceiver = new AppReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_NOFS);
		// Once a filter lists data schemes, an intent matches only if its data URI uses one of
		// them, and the schemes apply to every action in the filter. Media events are matched
		// through "file" URIs and package installs through "package" URIs.
		filter.addDataScheme("file");
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme("package");

		registerReceiver(appReceiver, filter);

		//检测网络是否切换
		registerReceiver(netChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// initialize phone Receiver
		phoneReceiver = new AppReceiver();
		// A second AppReceiver instance whose filter has no data scheme, so these actions match
		// intents that carry no data.
		IntentFilter phoneFilter = new IntentFilter();
		phoneFilter.addAction(Intent.ACTION_SCREEN_OFF);
		phoneFilter.addAction(Intent.ACTION_SCREEN_ON);
		phoneFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		phoneFilter.addAction("com.telrivio.loginsip.action");

		registerReceiver(phoneReceiver, phoneFilter);

		// init network info
		NetworkUtil.refreshNetworkType();


		// 8. Initialize all Augmented Directories
		File telrivioFolder = new File(baseDir);
		if (!telrivioFolder.exists()) {
			telrivioFolder.mkdirs();
		}
		File mediaRemoveFile = new File(baseDir + "/.nomedia"); // 不扫描.nomedia文件夹下的文件
		if (!mediaRemoveFile.exists()) {
			try {
				mediaRemoveFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File giftFolder = new File(giftDir);
		if (!giftFolder.exists()) {
			giftFolder.mkdirs();
		}
		File iconFolder = new File(iconDir);
		if (!iconFolder.exists()) {
			iconFolder.mkdirs();
		}

		//9. 初始化Augmented Directories
		AppDirectories.getInstance().createDirectories(this);

		IICallService.foregroundState = 1;

		startService(new Intent(this, GetRtpListIntentService.class));

		// initWeibo does nothing here unless loginInfo already holds a user id; it can be called
		// again later to create the Weibo objects.
		initWeibo();

		//其它广播
		commonReceiver = new AppCommonReceiver();
		IntentFilter cfilter = new IntentFilter();
		cfilter.setPriority(Integer.MAX_VALUE);
		cfilter.addAction("com.telrivio.login.sip.failed.action");
		cfilter.addAction("com.telrivio.call.coming.action");
		cfilter.addAction("com.telrivio.call.net.state.action");
		cfilter.addAction("com.telrivio.call.state.action");
		cfilter.addAction("com.telrivio.call.timeout.action");
		cfilter.addAction("com.telrivio.calling.voice.action");
		cfilter.addAction("com.telrivio.receive.bytesviawwan.action");
		cfilter.addAction("com.telrivio.sip.message.action");
		cfilter.addAction("com.telrivio.send.sip.message.state.action");

		// Registered with AppBroadcasts.PERMISSION, so only senders holding that permission reach
		// commonReceiver; the null handler means delivery happens on the main thread.
		registerReceiver(commonReceiver, cfilter, AppBroadcasts.PERMISSION, null);

		//ixintui
		PushSdkApi.register(instance, 1287686164, "0", com.elvoria.control.tools.DeviceUtils.getVersionName());
		PushSdkApi.enableStat(instance, false);

		GsonHolder.init(instance);

		x.Ext.init(this);
		x.Ext.setDebug(AppState.debuggable);


		// Checks for null before comparing; only the channels "100", "101" and "104" run the
		// reflective heap-size call below.
		if (AppConstants.appKey != null && ("100".equals(AppConstants.appKey) || "101".equals(AppConstants.appKey) || "104".equals(AppConstants.appKey))) {
			try {
				Class<?> cls = Class.forName("dalvik.system.VMRuntime");
				Method _VMRuntime_Mtd = cls.getMethod("getRuntime");
				Object _VMRuntime_Obj1 = _VMRuntime_Mtd.invoke(null);
				if (_VMRuntime_Obj1 != null) {
					Class<?> vmRuntimeObj = _VMRuntime_Obj1.getClass();
					if (vmRuntimeObj != null) {
						Method method = vmRuntimeObj.getMethod("setMinimumHeapSize", long.class);
						if (method != null) {
							// 24 * 1024 * 1024 = 25165824 is an int, which invoke boxes as an
							// Integer and widens to the method's long parameter.
							method.invoke(_VMRuntime_Obj1, 24 * 1024 * 1024);
						}
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				AppLogs.logErrorTelrivio("===ClassNotFoundException====e=" + e.getMessage());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				AppLogs.logErrorTelrivio("===NoSuchMethodException====e=" + e.getMessage());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				AppLogs.logErrorTelrivio("===IllegalArgumentException====e=" + e.getMessage());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				AppLogs.logErrorTelrivio("===IllegalAccessException====e=" + e.getMessage());
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				AppLogs.logErrorTelrivio("===InvocationTargetException====e=" + e.getMessage());
			}
		}
	}

	/**
	 * A value that StringUtil.isNotEmpty rejects becomes "0", so an empty id is reported as "0";
	 * an exception from the crash SDK is only logged.
	 */
	public static void setCrashUserId(String userId) {
		try {
			userId = StringUtil.isNotEmpty(userId) ? userId : "0";
			CrashReport.setUserId(userId);
		} catch (Exception e) {
			AppLogs.logErrorTelrivio("===set-debug-UserID====e=" + e.getMessage());
		}
	}

	public static String getLoginUserId() {
		// Reloads from the saved login info only when the cached id is missing or empty. User info
		// is fetched as well, but only if userInfo is null and the reloaded id is non-empty.
		if (loginInfo == null || StringUtil.isEmpty(loginInfo.getUserid())) {
			UserAccount account = new UserAccount();
			loginInfo = account.getSavedLoginInfo();
			if ((userInfo == null) && loginInfo != null && StringUtil.isNotEmpty(loginInfo.getUserid())) {
				UserManager usermgr = new UserManager();
				userInfo = usermgr.getUserInfo(loginInfo.getUserid());
			}
		}
		return loginInfo.getUserid();
	}

	public static int getImageSize() {
		// Takes the shorter side of the ScreenInfo size and clamps it to 640–960. For example,
		// 480x800 gives 640, 720x1280 gives 720 and 1080x1920 gives 960.
		int screen = ScreenInfo.screenWidth > ScreenInfo.screenHeight ? ScreenInfo.screenHeight : ScreenInfo.screenWidth;
		if (screen <= 640) {
			screen = 640;
		} else if (screen > 960) {
			screen = 960;
		} 
		return screen;
	}

	/**
	 * 更新location
	 */
	public static void setLocation(Double latitude, Double longitude) {
		// Updates the in-memory fields first, then stores both as strings through String.valueOf.
		// For example, 31.23 is saved as "31.23", which getLocation parses back.
		ApplicationBase.latitude = latitude;
		ApplicationBase.longitude = longitude;

		SharePreferenceHelp _SharePreferenceHelp = SharePreferenceHelp
				.getInstance(instance);
		if (_SharePreferenceHelp != null) {
			_SharePreferenceHelp
					.setStringValue(
							"latitude",
							String.valueOf(ApplicationBase.latitude));
			_SharePreferenceHelp
					.setStringValue(
							"longitude",
							String.valueOf(ApplicationBase.longitude));

		}
	}

	public static Double[] getLocation() {
		SharePreferenceHelp _SharePreferenceHelp = SharePreferenceHelp
				.getInstance(instance);
		if (_SharePreferenceHelp != null) {
			// When the helper exists, the stored strings are parsed back and overwrite the static
			// fields on every call.
			latitude = StringUtil
					.toDouble(_SharePreferenceHelp
							.getStringValue("latitude"));
			longitude = StringUtil
					.toDouble(_SharePreferenceHelp
							.getStringValue("longitude"));

		}
		// Double.MIN_VALUE, the smallest positive double, prints as "4.9E-324", so both tests
		// catch the same value and reset it to 0.
		if (latitude == Double.MIN_VALUE || ("" + latitude).equals("4.9E-324")) {
			latitude = 0D;
		}
		if (longitude == Double.MIN_VALUE || ("" + longitude).equals("4.9E-324")) {
			longitude = 0D;
		}

		Double[] location = { latitude, longitude };
		// Every call sends the upload-location broadcast. The returned array is a snapshot that
		// later setLocation calls do not change.
		Intent broadcast = new Intent("com.telrivio.check.uploadlocation.action");
		instance.sendBroadcast(broadcast);
		return location;
	}

	@Override
	public void onTerminate() {

		// 退出时若正在匹配，执行匹配状态任务
		if (BoySearchingActivity.matchStarted) {
			// If a match is still flagged as started, MatchStatusTask is run with a null argument
			// before the superclass call.
			new MatchStatusTask(null).execute();
		}

		super.onTerminate();
	}

	/**
	 * 获取WEBO
	 */
	public static void initWeibo()
	{
		// Needs the instance and a non-empty login user id. Each Weibo object is built only while
		// it is null, so repeated calls keep the existing ones, and the auth info is loaded from
		// WeiboTokenStore.
		if (instance != null && loginInfo != null && StringUtil.isNotEmpty(loginInfo.getUserid())) {
			if (weiboShareApi == null) {
				// 创建微博 SDK 接口实例
				weiboShareApi = l.a(instance, "YOUR_WEIBO_APP_KEY");
			}

			if (weiboAuthInfo == null)
			{
				weiboAuthInfo = WeiboTokenStore.loadToken(instance);
			}

			if (weiboSsoHandler == null) {
				weiboSsoHandler = new com.sina.weibo.sdk.a.a_2(instance, "YOUR_WEIBO_APP_KEY", "http://share.site.example/redirect.php",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			}
		}
	}

	/**
	 * 新网络信息变更消息
	 */
	private BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to a change of network type. DorrerelInterface is told first, then the
			// app-wide broadcast is sent.
			if (NetworkUtil.networkTypeChanged())
			{
				DorrerelInterface.netChange();

				Intent msgIntent = new Intent("com.telrivio.net.change.action");
				context.sendBroadcast(msgIntent);
			}
		}
	};
}
