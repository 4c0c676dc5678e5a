/*
 * Produces the list of SIP servers to connect to and keeps a stored voice adapter setting up to
 * date. getVoipList asks the HTTP interface first and caches the raw JSON under "voipList" in
 * shared preferences. When that request fails, it falls back to parseVoipList, which reads the
 * cache, and then to getDefaultServerIp, which resolves fixed hostnames. All of this blocks on
 * network and DNS, so CommonService calls it from worker threads.
 */
package com.calmevik.sip;

import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.dorrerel.contants.Constants;
import com.dorrerel.entity.SipServerInfo;
import com.dorrerel.http.HttpJarInterface;
import com.dorrerel.http.HttpJarNet;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.parseJson.ParseVoipList;
import com.dorrerel.tools.SharePreferenceHelp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVoipBiz {

	public List<SipServerInfo> getVoipList() {

		List<SipServerInfo> rlist = null;

		HttpJarNet.RequestCallBackInfo info = HttpJarInterface.getInstance(
				Constants.getApplication()).getVoipList();
		AppLogs.logWarning("pjsua", "serverList:" + info.serverStatusCode + "\r\n" + info.serverCallBackInfo);
		// On any failed request or non-200 status, the fallback order is the cached JSON, then the
		// resolved defaults.
		if (info.requestStatus == true
				&& info.serverStatusCode == 200) {

			String voipList = info.serverCallBackInfo;
			if (StringUtil.isEmpty(voipList)) {
				
				rlist = parseVoipList(1);
			} else {
				rlist = new ParseVoipList().parseVoipList(voipList, 1);
				// The body is cached only when it parses to at least one server, so an empty or
				// unparsable reply never overwrites a cached list.
				if (rlist != null && rlist.size() > 0) {
					AppLogs.logWarning("pjsua", "服务器列表写入成功");
					SharePreferenceHelp
							.getInstance(Constants.getApplication())
							.setStringValue("voipList", voipList);
				} else {
					rlist = parseVoipList(1);
				}

			}

		} else {
			rlist = parseVoipList(1);
		}
		return rlist;

	}

	public List<SipServerInfo> parseVoipList(int type) {

		List<SipServerInfo> rlist = null;
		String serverJsonIp = SharePreferenceHelp.getInstance(
				Constants.getApplication()).getStringValue("voipList");

		if (StringUtil.isEmpty(serverJsonIp)) {
			AppLogs.logWarning("pjsua", "获得默认服务器列表");
			// Always asks for type 1 defaults, whatever type was passed in.
			rlist = getDefaultServerIp(1);

		} else {
			AppLogs.logWarning("pjsua", "读取本地文件服务器列表");
			rlist = new ParseVoipList().parseVoipList(serverJsonIp, type);
		}
		return rlist;

	}

	public List<SipServerInfo> getDefaultServerIp(int type) {

		List<SipServerInfo> list = new ArrayList<SipServerInfo>();
		// Each host is picked at random on its own, so both entries may resolve the same name; an
		// empty result from a failed lookup is replaced by a fixed address.
		String serverHost1 = getHostAdress(getRandromNum());
		String serverHost2 = getHostAdress(getRandromNum());
		serverHost1= StringUtil.isEmpty(serverHost1)?"203.0.113.10":serverHost1;
		serverHost2= StringUtil.isEmpty(serverHost2)?"203.0.113.20":serverHost2;
		AppLogs.logErrorTelrivio("=====serverHost1====="+serverHost1+"  serverHost2="+serverHost2);
		
		// Type 1 gives TCP entries and any other value gives UDP, both on port 5066.
		if (type == 1) {
			list.add(new SipServerInfo(serverHost1, "5066", "tcp", false));
			list.add(new SipServerInfo(serverHost2, "5066", "tcp", false));
		} else {
			list.add(new SipServerInfo(serverHost1, "5066", "udp", false));
			list.add(new SipServerInfo(serverHost2, "5066", "udp", false));
		}

		return list;
	}

	public static String getRandromNum() {

		String [] host = {"sip1.voice.example","sip2.voice.example"};
		Random random = new Random();
		// Uniform choice between the two names.
		return host[random.nextInt(host.length)];
	}

	public static String getHostAdress(String host){
		String ip = "";
		   try{
		      // Blocking DNS lookup; returns the resolved address as text, or the empty string
		      // when resolution fails.
		      InetAddress address = InetAddress.getByName(host);
		      ip =  address.getHostAddress();
		     
		   
		   }
		   catch (UnknownHostException e){
		         // 解析失败时返回空字符串
		   }
		   
		   return ip;
		}


		public boolean checkVoipInfo(){
			String voipList = SharePreferenceHelp
					.getInstance(Constants.getApplication())
					.getStringValue("voipList");
			if(StringUtil.isEmpty(voipList)){
				return false;
			}
			return true;
		}

		public void getVoiceAdapter() {
			HttpJarNet.RequestCallBackInfo info = HttpJarInterface.getInstance(
					Constants.getApplication()).getVoiceAdapter();
			if (info.requestStatus == true
					&& info.serverStatusCode == 200) {
				JSONObject json = OperateJson.ReadJsonString(info.serverCallBackInfo, false);
				// errno stays -1 when it can't be read, so a missing or unreadable code stores
				// nothing.
				int errno = -1;
				JSONObject jsonObject ;
				if (json != null && json.has("errno")) {
					try {
						errno = json.getInt("errno");
					} catch (JSONException e) {
						
					}
					if (errno == 0) {
						if (json.has("adapter")) {
							try {
								jsonObject = json.getJSONObject("adapter");
								if (jsonObject != null) {
									String newvoice_adapter = jsonObject.toString();
									SharePreferenceHelp helper=SharePreferenceHelp.getInstance(Constants.getApplication());
									// Stores the adapter and notifies SipManager only when its
									// JSON text differs from the stored value, so an unchanged
									// reply triggers nothing.
									if(!helper.getStringValue("voice_adapter_new").equals(newvoice_adapter)){
										helper.setStringValue("voice_adapter_new", newvoice_adapter);
										SipManager.getInstance().setNewVoiceAdaper();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				}
			}
		}
	
}
