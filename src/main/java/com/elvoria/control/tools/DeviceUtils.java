/*
 * Static helpers that read device and app facts from the platform: build strings, package version,
 * screen size, telephony device id and density conversions, plus small view, stream and geometry
 * helpers. Context comes from two app-wide singletons, ApplicationBase.instance and AppState.app,
 * which must be set before these methods run. radius is computed during class initialization from
 * ApplicationBase.instance, so that instance must already exist the first time the class is
 * touched. The device id is looked up once and then served from a static cache.
 */
package com.elvoria.control.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.elvoria.control.config.AppState;
import com.telrivio.ApplicationBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * 设备信息辅助类。
 * 
 */
public final class DeviceUtils {
	static String cachedDeviceId;
	/**
	 * Circle radius for getPointOnCircle: 60 dp in pixels, fixed at class load; at density 2.0
	 * this is 120.
	 */
	static int radius = DeviceUtils.dpToPx(ApplicationBase.instance,60);
	
	private static String cachedText = null;
	public static String getPackageName() {
		return ApplicationBase.instance.getPackageName();
	}
	/**
	 * 获取设备信息。
	 */
	public static StringBuilder getDeviceModelInfo() {
		StringBuilder sb = new StringBuilder();
		
		String manufString = android.os.Build.MANUFACTURER;
		sb.append(manufString);
		
		String device = android.os.Build.MODEL;
		// An empty or null MODEL falls back to BOARD, and hyphens are stripped only from the model
		// part, so a model "AB-123" gives "Maker:AB123".
		if (device == null || "".equals(device)) {
			device = android.os.Build.BOARD;
		}
		device = device.replace("-", "");
    	
		sb.append(":").append(device);
		
		return sb;
	}
	/**
	 * 获取客户端版本名
	 * 
	 * @return
	 */
	public static String getVersionName() {
		return readVersionName(false);
	}
	public static String getAndroidVersionName() {
		return readVersionName(true);
	}
	
	/**
	 * On any lookup failure versionname stays "", so callers get "" or, with the platform wrapper,
	 * "android()"; a version "1.2.0" becomes "android(1.2.0)".
	 */
	private static String readVersionName(boolean withPlatformName) {
		String versionname = "";
		try {
			PackageInfo pi = AppState.app.getPackageManager().getPackageInfo(AppState.app.getPackageName(), 0);
			versionname = pi.versionName;
		} catch (Exception e) {

		}
		if(withPlatformName){
			versionname="android("+versionname+")";
		}
		return versionname;
	}
	/**
	 * 获取客户版本号
	 * 
	 * @return
	 */
	public static int getVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo pi = AppState.app.getPackageManager().getPackageInfo(
					AppState.app.getPackageName(), 0);
			// Stays 0 when the package lookup throws.
			versionCode = pi.versionCode;
		} catch (Exception e) {

		}
		return versionCode;
	}
	public static String getVersionNameAndCode() {
		String version = "";
		try {
			PackageInfo pi = ApplicationBase.instance.getPackageManager().getPackageInfo(ApplicationBase.instance.getPackageName(), 0);
			// Gives "versionName(versionCode)", for example "1.2.0(15)", or "" when the lookup
			// throws.
			version = pi.versionName + "("+pi.versionCode+")";
		} catch (Exception e) {
			
		}
		return version;
	}
	
	/**
	 * Convert Sp to Pixel
	 */
	public static int spToPx(Context context,float spValue) {
	    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
	    // Adding 0.5 before the int cast rounds positive results to the nearest pixel; 10 sp at
	    // scaledDensity 1.5 gives 15.5, then 15.
	    return (int) (spValue * fontScale + 0.5f);
	}
	
	/**
	 * Convert Dp to Pixel
	 */
	public static int dpToPx(Context context,float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
	    return (int) (dpValue * scale + 0.5f);
	}
	public static int dipToPx(Context context,float dipValue) {
	    // densityDpi / 160 is the density ratio; 10 dip at 480 dpi gives 3.0 * 10 + 0.5, cast to
	    // 30.
	    return (int) (context.getResources().getDisplayMetrics().densityDpi / 160f * dipValue + 0.5f);
	}
	/**
	 * 手机imei
	 * 
	 * @return
	 */
	public static String getDeviceId2() {
		TelephonyManager tm = (TelephonyManager) ApplicationBase.instance.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the raw telephony value each call, with no caching and no null replacement.
		return tm.getDeviceId();
	}
	
	public static String getCachedDeviceId() {
		// A cached value, including "", is returned directly, so the telephony service is queried
		// at most once per process.
		if(cachedDeviceId != null) return cachedDeviceId;
		
		TelephonyManager tm = (TelephonyManager) ApplicationBase.instance.getSystemService(Context.TELEPHONY_SERVICE);
		cachedDeviceId = tm.getDeviceId();
		// A null id is stored as "", so later calls return "" instead of querying again.
		if(cachedDeviceId == null) {
			cachedDeviceId = "";
		}
		
		return cachedDeviceId;
	}

	/**
	 * 取得屏幕宽度
	 * 
	 * @return
	 */
	public static int getScreenWidth() {
		WindowManager windowManager = (WindowManager) ApplicationBase.instance.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// Reads metrics of the default display into a fresh DisplayMetrics each call.
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	/**
	 * 取得屏幕高度
	 * 
	 * @return
	 */
	public static int getScreenHeight() {
		WindowManager windowManager = (WindowManager) ApplicationBase.instance.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	public static String getDeviceModel(){
		return android.os.Build.MODEL;
	}
	/**
	 * 延时隐藏键盘
	 */
	public static void hideKeyboardDelayed(final Context context,final View view) {
		try {
			final boolean showKeyboard = false;
			// Runs 200 ms later on the view's message queue; showKeyboard is a constant false, so
			// the run takes the hideSoftInputFromWindow branch with the view's window token.
			view.postDelayed(new Runnable(){
				public final void run() {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (showKeyboard) {
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}

				}}, 200);
		} catch (Exception e) {
			AppLogs.logStackTrace(e);
		}
	}
	
    /**
     * Returns null for a null stream or on any read or decode error. The caller keeps ownership of
     * the input stream, which is read to end of stream in 1 KB chunks but not closed here; a null
     * or empty encoding means UTF-8.
     */
    private static String readStream(final InputStream stream, String encoding) {
    	String result = null;
    	if(stream != null) {
    		if(encoding == null || encoding.equals("")) {
    			encoding = "utf-8";
    		}
    		
    		ByteArrayOutputStream outStream = null;
			try {
				outStream = new ByteArrayOutputStream();
		    	byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = stream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				result = new String(outStream.toByteArray(), encoding);
			} catch(Exception ex) {
				
			} finally {
				if(outStream != null) {
					try {
						outStream.close();
					} catch(Exception ex) {
					}
				}
			}
    	}
    	
    	return result;
    }

	public static String readStreamAsUtf8(final InputStream stream) {
		return readStream(stream, "utf-8");
	}
	

    public static Animation loadAnimation(Context context,View view,int animResId) {
    	Animation animation = null;
    	try {
    		// On success the animation is attached to the view and the view made visible; any
    		// failure, such as a bad resource id, logs and returns null.
    		animation=AnimationUtils.loadAnimation(context, animResId);
    		view.setAnimation(animation);
    		view.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			AppLogs.logStackTrace(ex);
			animation = null;
		}
    	return animation;
    }

    public static Float[] getPointOnCircle( Float x0,Float y0,int angle) {
		// get point on circle x1,y1
    	Float[] location=new Float[] {(float) (x0 + radius
					* Math.cos((angle * 3.14) / 180)),
					(float) (y0 - radius
							* Math.sin((angle * 3.14) / 180)) };
		return location;
	}

    /**
     * 取时间戳到当前时间的小时数
     * 
     * @param begin
     * @return
     */
    public static int getHoursSince(long begin) {
		int hours = 0 ;
		try {
			Date d1 = new Date(begin); 
			Date d2 = new Date(System.currentTimeMillis());
			 
			long diff = 0;
			try
			{
				diff = d2.getTime() - d1.getTime();
			}
			catch(Exception ex) {
				
			}
			
			// Only a positive difference counts, so a timestamp now or in the future gives 0;
			// integer division floors, so 2.5 hours (9,000,000 ms) gives 2.
			if(diff > 0)
				hours = (int) (diff / (1000 * 60 * 60));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hours;
    }
    
    /**
	 * 获取设备完整信息。
	 */
	public static StringBuilder getDeviceFullInfo() {
		// Builds "manufacturer-p:product-m:model", with product and model falling back to BOARD
		// when empty and losing their hyphens.
		StringBuilder sb = new StringBuilder();
		
		String manufString = android.os.Build.MANUFACTURER;
		sb.append(manufString);
		
		String product = android.os.Build.PRODUCT;
		if (product == null || "".equals(product)) {
			product = android.os.Build.BOARD;
		}
		product = product.replace("-", "");

		sb.append("-").append("p:").append(product);
				
		String device = android.os.Build.MODEL;
		if (device == null || "".equals(device)) {
			device = android.os.Build.BOARD;
		}
		device = device.replace("-", "");
    	
		sb.append("-").append("m:").append(device);
		
		String display = android.os.Build.DISPLAY;
		if (display == null || "".equals(display)) {
			display = android.os.Build.ID;
		}

		return sb;
	}

}
