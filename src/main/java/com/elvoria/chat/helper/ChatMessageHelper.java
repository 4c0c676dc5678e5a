/*
 * Builds outgoing ChatMessage objects, turns them into JSON payloads, hands the payloads to
 * DorrerelInterface for sending, and turns received payloads back into messages. Chat and
 * read-receipt payloads are built with org.json. If a JSONException occurs while building, the
 * fields put so far remain and a string is still returned. getDistance gives the great-circle
 * distance between two points.
 */
package com.elvoria.chat.helper;

import org.json.JSONException;
import org.json.JSONObject;

import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.chat.entity.ChatMessage;
import com.telrivio.ApplicationBase;

/**
 * 聊天消息的创建、SIP 消息正文的组装与解析、发送。
 * 聊天消息正文：{cmd:"ClientMsg", MsgID, CommType, Body, ShowName, FileLength, lat, lon}；
 * 已读回执：{cmd:"ReadMsg", ReadID}。
 */
public final class ChatMessageHelper {
	private ChatMessageHelper() {
	}

	public static ChatMessage create(String from, String to, String showName, String msgId, String body,
			int commType, String localFileName, long fileLength, int state, String sendType) {
		ChatMessage m = new ChatMessage();
		m.setFromUserid(from);
		m.setToUserid(to);
		m.setShowName(showName);
		m.setMsgID(msgId);
		m.setBody(body);
		m.setCommType(commType);
		m.setLocalFileName(localFileName);
		m.setFileLength(fileLength);
		m.setState(state);
		m.setMsgSendType(sendType);
		// createTime is set from the local clock at creation.
		m.setCreateTime(System.currentTimeMillis());
		return m;
	}

	/** 组装聊天消息正文 */
	public static String buildPayload(ChatMessage m, String cmd) {
		JSONObject o = new JSONObject();
		try {
			o.put("cmd", "ClientMsg");
			// The cmd argument goes under Type; the cmd key itself is always ClientMsg.
			o.put("Type", cmd);
			o.put("MsgID", m.getMsgID());
			o.put("CommType", m.getCommType());
			o.put("Body", m.getBody());
			o.put("ShowName", m.getShowName());
			o.put("FileLength", m.getFileLength());
			// Sends the app's current position from ApplicationBase, not coordinates stored on the
			// message.
			o.put("lat", ApplicationBase.latitude);
			o.put("lon", ApplicationBase.longitude);
		} catch (JSONException e) {
		}
		return o.toString();
	}

	/** 已读回执正文 */
	public static String toJson(ChatMessage m, String myUserId) {
		JSONObject o = new JSONObject();
		try {
			o.put("cmd", "ReadMsg");
			o.put("ReadID", m.getMsgID());
			o.put("From", myUserId);
		} catch (JSONException e) {
		}
		return o.toString();
	}

	/** 通过 SIP 发送 */
	public static int sendMessage(String cmd, String json, String toUserId) {
		return DorrerelInterface.sendMessageByType(cmd, json, toUserId);
	}

	/** 解析收到的聊天消息 */
	public static ChatMessage parseMessage(String json, String fromUserId) throws JSONException {
		// Throws JSONException only when the text isn't a JSON object. Missing keys fall back to
		// the opt defaults (empty text or 0), while tip stays null.
		JSONObject o = new JSONObject(json);
		ChatMessage m = new ChatMessage();
		m.setMsgID(o.optString("MsgID"));
		m.setCommType(o.optInt("CommType"));
		m.setBody(o.optString("Body"));
		m.setShowName(o.optString("ShowName"));
		m.setFileLength(o.optLong("FileLength"));
		m.setLat(o.optDouble("lat", 0));
		m.setLon(o.optDouble("lon", 0));
		m.setTipContent(o.optString("tip", null));
		m.setFromUserid(fromUserId);
		// The receiver is the logged-in user id saved in shared preferences.
		m.setToUserid(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
		m.setMsgSendType("receiver");
		m.setState(5);
		if (m.getCommType() == 6) {
			m.setLocalFileName("unplay"); // 收到的礼物：聊天界面播放一次后记为 played
		}
		// The timestamp is the local receive time; the payload carries no send time.
		m.setCreateTime(System.currentTimeMillis());
		return m;
	}

	/** 两点间距离（公里） */
	public static double getDistance(double lat1, double lon1, Double lat2, Double lon2) {
		// A missing second point gives 0 rather than throwing on unboxing.
		if (lat2 == null || lon2 == null) {
			return 0;
		}
		// Haversine formula with a radius of 6378.137 km. Two points one degree of latitude apart
		// on the same meridian give 6378.137 × π/180 ≈ 111.3 km.
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double a = Math.sin((r1 - r2) / 2), b = Math.sin(Math.toRadians(lon1 - lon2) / 2);
		return 2 * 6378.137 * Math.asin(Math.sqrt(a * a + Math.cos(r1) * Math.cos(r2) * b * b));
	}
}
