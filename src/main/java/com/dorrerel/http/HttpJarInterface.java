/*
 * Runs two fixed-URL GET requests through HttpJarNet and returns each raw result; getInstance
 * creates one shared instance lazily, without locking, and ignores its Context.
 */
package com.dorrerel.http;

import android.content.Context;

public class HttpJarInterface {

	public static HttpJarInterface INSTANCE;
	/**
	 * Set once when the class is initialized, through getGkUrl.
	 */
	public static final String httpGKUrl = getGkUrl();
	
	public static HttpJarInterface getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new HttpJarInterface();
		}
		return INSTANCE;
	}

	private static String getGkUrl() {
		return "http://gk.example/";
	}

	
	public HttpJarNet.RequestCallBackInfo getVoipList(){
		HttpJarNet postContact = new HttpJarNet();
		String url = "http://config.example/sipserv.php";
		return postContact.runGetHttp(url);
	}
	
	public HttpJarNet.RequestCallBackInfo getVoiceAdapter(){
		HttpJarNet postContact = new HttpJarNet();
		String url = "http://config.example/gkconfig.php";
		return postContact.runGetHttp(url);
	}
}
