/*
 * Keeps a static reference to the application object and whether the app was built debuggable.
 * init must run before either field is read.
 */
package com.elvoria.control.config;

import android.content.pm.ApplicationInfo;

import com.telrivio.ApplicationBase;

public final class AppState {
	public static boolean debuggable = false;
	public static boolean initialized = false;
	public static ApplicationBase app;
	 public static void init(ApplicationBase thisApp){
		    	app = thisApp;
		    	 // The app counts as debuggable when the FLAG_DEBUGGABLE bit is set in the
		    	 // application's flags. init leaves initialized unchanged.
		    	 debuggable =( 0 != ( thisApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		} 
}
