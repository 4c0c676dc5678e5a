/*
 * Static helpers that read the active network from Android's ConnectivityManager and reduce it to
 * a boolean or a small integer code. getNetworkType produces the code: 0 for no available network,
 * 1 for Wi-Fi, 2, 3 or 4 for mobile depending on subtype and the stored boolean preference
 * "3g_state", and 5 for any other type. refreshNetworkType, networkTypeChanged and
 * getCachedNetworkType all write the public static cache networkType, so every caller in the
 * process shares that one value.
 */
package com.elvoria.model.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.telrivio.ApplicationBase;
import com.dorrerel.contants.Constants;
import com.dorrerel.tools.SharePreferenceHelp;

/**
 * 网络工具. <br/>
 */
public final class NetworkUtil {
    /**
     * Last code read by getNetworkType; 0 here makes getCachedNetworkType query again.
     */
    public static int networkType = 0;
    static int pendingType = -10;
    
    public static boolean isWifi(){
        ConnectivityManager manager = (ConnectivityManager)Constants.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        int type = -1;
        if(info != null){
            type = info.getType();
        }
        // With no active network the type stays -1, so the result is false.
        return type == ConnectivityManager.TYPE_WIFI;
    }
    
    /**
     * True as soon as an active network is available, even if it is not yet connected.
     */
    public static boolean hasNetwork() {
        return isNetworkAvailable(false);
    }
    
    /**
     * Check system network status.
     * @param isConnected 是否必须已连接网络才算可用.
     */
    public static boolean isNetworkAvailable(boolean isConnected) {
        ConnectivityManager connectivitymanager = (ConnectivityManager)Constants.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        if(networkinfo == null || !networkinfo.isAvailable()){
            return false;
        }else{
            // When isConnected is set, the network must also report isConnected() and be in state
            // CONNECTED.
            return (isConnected) ? (networkinfo != null && networkinfo.isConnected() && networkinfo.getState() == NetworkInfo.State.CONNECTED) : true;
        }
    }
    
    public static int refreshNetworkType() {
        networkType = getNetworkType();
        return networkType;
    }
    
    public static boolean networkTypeChanged(){
        boolean networkTypeChanged = false;
        // Compares the cache with a fresh read and writes the cache only when they differ. The
        // first call after startup therefore reports a change unless there is no network (code 0).
        if(networkType != getNetworkType()){
            networkTypeChanged = true;
            networkType = getNetworkType();
        }
        return networkTypeChanged;
    }

    public static final Uri APN_URI = Uri.parse("content://telephony/carriers");
    public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    public static int getNetworkType() {
        
        int netType = 0;
        ConnectivityManager connectivitymanager = (ConnectivityManager)ApplicationBase.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        if (networkinfo != null && networkinfo.isAvailable()) {
            if(networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            }else if(networkinfo.getType()== ConnectivityManager.TYPE_MOBILE){
                netType = networkinfo.getSubtype();
                // Slow subtypes (CDMA, GPRS, EDGE, or unknown 0) give 4 when "3g_state" is set and
                // 3 otherwise. All other subtypes give 2 or 3, so the raw subtype is never
                // returned.
                if(netType == TelephonyManager.NETWORK_TYPE_CDMA || netType == TelephonyManager.NETWORK_TYPE_GPRS || netType==TelephonyManager.NETWORK_TYPE_EDGE || netType==0){
                    if(SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue("3g_state")){
                        netType = 4;
                    }else{
                        netType = 3;
                    }
                }else{
                    if (SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue("3g_state")) {
                        netType = 2;
                    } else{
                        netType = 3;
                    }
                }
            }else{
                // Any available type other than Wi-Fi or mobile, such as Ethernet.
                netType = 5;
            }
        }else{
            netType = 0;
        }
        return netType;
    }
    
    public static int getCachedNetworkType(){
        // Codes are never negative, so this re-reads only while the cache is 0, and a device with
        // no network is re-checked on every call.
        if(networkType <= 0){
            networkType = getNetworkType();
        }
        return networkType; 
    }
    
    /**
     * Returns the MAC string from WifiInfo, or an empty string when it is null or any exception is
     * thrown.
     */
    public static String getMacAddress2() {
        try {
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) Constants.getApplication().getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
            String mac = info.getMacAddress();
            if(mac != null){
                return mac;
            }else{
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }
}
