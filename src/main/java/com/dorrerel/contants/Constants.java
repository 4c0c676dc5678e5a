/*
 * Holds process-wide static state for the SIP layer: the Application, the shared Pjsua helper, the
 * account name and two debug settings; DorrerelInterface.init fills the first three.
 */
package com.dorrerel.contants;

import android.app.Application;

import com.calmevik.dorrerel.sua.Pjsua;

public class Constants {
	
	public static final int PjlogLevel = 0;
	
	public static String account = "";
	public static boolean openPjFileDebug = false;
	
	public static Application application = null;
	public static Pjsua m_pjSipHelper = null;
	
	public static Application getApplication() {
		return application;
	}
	public static void setApplication(Application application) {
		Constants.application = application;
	}
	public static Pjsua getM_pjSipHelper() {
		return m_pjSipHelper;
	}
	public static void setM_pjSipHelper(Pjsua m_pjSipHelper) {
		Constants.m_pjSipHelper = m_pjSipHelper;
	}
	
}
