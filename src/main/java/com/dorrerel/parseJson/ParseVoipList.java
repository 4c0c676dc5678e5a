/*
 * Turns a JSON server-list response into SipServerInfo entries, decrypting each ip with the
 * default server key. Nothing is added unless errno is 0. Entries from voip are appended in order;
 * server entries are then filtered by type, with tcp ones pushed to the front. A JSON error is
 * logged and the entries parsed so far are returned.
 */
package com.dorrerel.parseJson;

import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.dorrerel.entity.SipServerInfo;
import com.dorrerel.http.MyCrpty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseVoipList {
	/**
	 * type controls only the server entries: 0 keeps all of them, 1 keeps only tcp and 2 keeps
	 * only non-tcp; voip entries are kept for any type. Example: voip [V] and server [udp A, tcp
	 * B, tcp C] with type 0 give [C, B, V, A].
	 */
	public List<SipServerInfo> parseVoipList(String serverData,int type){
		List<SipServerInfo> g_imServerList = new ArrayList<SipServerInfo>();
		try {
			JSONObject json = OperateJson.ReadJsonString(serverData, false);
			if (json != null) {
				// A missing or nonzero errno gives an empty list, not null.
				if (json.has("errno") && json.getInt("errno") == 0) {
					if (json.has("voip")) {
						JSONArray jsonArray = (JSONArray) json.get("voip");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								SipServerInfo voipItem = new SipServerInfo();

								JSONObject entry = (JSONObject) jsonArray.get(i);
								if (!StringUtil.isEmpty(entry.optString("ip"))) {
									String ip = MyCrpty.serverCrptyDecryp(entry.getString("ip"));
									voipItem.setSipIp(ip);
								}
								if (!StringUtil.isEmpty(entry.optString("port"))) {
									voipItem.setSipPort(entry.getString("port"));
								}
								if (!StringUtil.isEmpty(entry.optString("type"))) {
									voipItem.setSipType(entry.getString("type"));
								}
								voipItem.setVoip(false);
								g_imServerList.add(voipItem);
							}
						}
					}
					if (json.has("server")) {
						JSONArray imJsonArray = (JSONArray) json.get("server");
						if (imJsonArray != null && imJsonArray.length() > 0) {
							for (int i = 0; i < imJsonArray.length(); i++) {
								SipServerInfo voipItem = new SipServerInfo();
								voipItem.setVoip(false);
								
								JSONObject entry = (JSONObject) imJsonArray.get(i);
								if (!StringUtil.isEmpty(entry.optString("ip"))) {
									voipItem.setSipIp(MyCrpty.serverCrptyDecryp(entry.getString("ip")));
								}
								if (!StringUtil.isEmpty(entry.optString("port"))) {
									voipItem.setSipPort(entry.getString("port"));
								}
								if (!StringUtil.isEmpty(entry.optString("type"))) {
									voipItem.setSipType(entry.getString("type"));
								}
								
								// tcp 服务器放在最前面
								if (StringUtil.isEmpty(entry.optString("type")) || !entry.getString("type").equals("tcp")) {
									if (type == 2 || type == 0) {
										g_imServerList.add(voipItem);
									}
								}else {
									if (type == 1 ||type == 0) {
										g_imServerList.add(0, voipItem);
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogs.logError(e);
		}
		return g_imServerList;
	}
}
