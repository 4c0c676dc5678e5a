/*
 * Turns server responses of the form {"errno", "content", "data", ...} into entities, mostly by
 * handing the "data" array to Gson. It also reads VIP and medal settings stored in preferences.
 * Several parsers have side effects: parseGuardList updates the static guardTip and the gold map
 * keyed by user id, and parseWatchList writes the list and its titles to preferences. Parse
 * failures are logged, and the methods then return an empty list, an empty map, null, or an entity
 * with errno -1.
 */
package com.elvoria.nearby.parser;

import com.elvoria.common.constants.UserConstants;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.entity.QuestionMessageEntity;
import com.elvoria.model.entity.RecommendEntity;
import com.elvoria.model.entity.RecommendList;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.more.entity.CallChargeSet;
import com.elvoria.more.entity.Recharge;
import com.elvoria.more.entity.Task;
import com.elvoria.more.entity.VipImage;
import com.elvoria.more.entity.VipInfo;
import com.elvoria.more.entity.VipRight;
import com.elvoria.more.entity.WatchEntity;
import com.elvoria.nearby.entity.AdInfo;
import com.elvoria.nearby.entity.MedalIconEntity;
import com.elvoria.nearby.entity.MyGift;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.user.model.UserGuardInfo;
import com.elvoria.user.model.UserInfo;
import com.dorrerel.tools.SharePreferenceHelp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrivio.ApplicationBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口返回的解析. 返回格式: {"errno":0, "content":"提示", "data": 对象或数组, ...}.
 * 列表的元素及对象的键同实体的字段名 (Gson).
 */
public final class NearbyParser {

	/** 守护提示 (守护列表返回的 tip) */
	public static String guardTip = "";

	/**
	 * A single Gson instance shared by every parser here.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Maps the "data" array to a list of the given element type. Unparseable JSON, a missing or
	 * non-array "data", or a Gson error all give a new empty list. Callers therefore never get
	 * null and cannot tell a failure from an empty page.
	 */
	private static <T> ArrayList<T> dataList(String json, Type type) {
		ArrayList<T> list = null;
		JSONObject obj = JsonUtil.parse(json);
		JSONArray data = obj == null ? null : obj.optJSONArray("data");
		if (data != null) {
			try {
				list = gson.fromJson(data.toString(), type);
			} catch (Exception e) {
				AppLogs.logWarning("NearbyParser", e.toString());
			}
		}
		return list == null ? new ArrayList<T>() : list;
	}

	/** errno 为 0 */
	public boolean parseSuccess(String json) {
		JSONObject obj = JsonUtil.parse(json);
		// A missing or non-numeric errno defaults to -1, so only an explicit 0 counts as success.
		return obj != null && obj.optInt("errno", -1) == 0;
	}

	/** data: {goldcoin, jifen} */
	public JSONObject parseCredit(String json) {
		JSONObject obj = JsonUtil.parse(json);
		// Returns null both on an error code and when "data" is absent or not an object.
		return obj == null || obj.optInt("errno", -1) != 0 ? null : obj.optJSONObject("data");
	}

	/** 用户列表 (附近/关注/粉丝/黑名单): data 为 UserBaseInfo 数组 */
	public ArrayList<UserBaseInfo> parseUserList(String json) {
		return dataList(json, new TypeToken<ArrayList<UserBaseInfo>>() {
		}.getType());
	}

	/** 下一页的游标 (下次请求的 timestamp 参数) */
	public static String parseNextCursor(String json) {
		JSONObject obj = JsonUtil.parse(json);
		// Gives "" when the response cannot be parsed or has no "timestamp".
		return obj == null ? "" : obj.optString("timestamp", "");
	}

	/** 守护列表; 同时记下 tip 及 gold (抢守护所需金币) */
	public ArrayList<UserGuardInfo> parseGuardList(String userid, String json) {
		JSONObject obj = JsonUtil.parse(json);
		if (obj != null) {
			// guardTip is overwritten only when "tip" is present, so a response without it keeps
			// the tip from an earlier call.
			if (obj.has("tip")) {
				guardTip = obj.optString("tip");
			}
			if (obj.has("gold")) {
				// Stores the gold needed to take over guarding, keyed by the viewed user's id, so
				// later screens can look it up per user.
				UserConstants.userGuradGoldmap.put(userid, obj.optString("gold"));
			}
		}
		return dataList(json, new TypeToken<ArrayList<UserGuardInfo>>() {
		}.getType());
	}

	public List<MedalIconEntity> parseMedalList(String json) {
		return dataList(json, new TypeToken<ArrayList<MedalIconEntity>>() {
		}.getType());
	}

	public List<Task> parseTaskList(String json) {
		return dataList(json, new TypeToken<ArrayList<Task>>() {
		}.getType());
	}

	/** usercode 0 守护我的, 否则我守护的; 列表及 title (is_angel 对应名称) 缓存到偏好 */
	public ArrayList<WatchEntity> parseWatchList(int usercode, String json) {
		// The list is parsed first, so a failed parse still returns an empty list.
		ArrayList<WatchEntity> list = dataList(json, new TypeToken<ArrayList<WatchEntity>>() {
		}.getType());
		JSONObject obj = JsonUtil.parse(json);
		// Caching happens only on errno 0. If "data" is missing on success, an empty list "[]"
		// overwrites the cached one.
		if (obj != null && obj.optInt("errno", -1) == 0) {
			SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(ApplicationBase.instance);
			// The key joins the list kind and the logged-in user id, so caches of different
			// accounts stay apart. For usercode 0 and user "123" the key is "WatchMeList123".
			String key = (usercode == 0 ? "WatchMeList" : "MyWatchList") + ApplicationBase.loginInfo.getUserid();
			prefs.setStringValue(key, gson.toJson(list));
			JSONObject title = obj.optJSONObject("title");
			if (title != null) {
				// Wraps the title object as {"object": ...} so that it can be read back into
				// GsonObject's map.
				prefs.setStringValue("watchTitle", "{\"object\":" + title.toString() + "}");
			}
		}
		return list;
	}

	public List<CallChargeSet> parseCallCharges(String json) {
		return dataList(json, new TypeToken<ArrayList<CallChargeSet>>() {
		}.getType());
	}

	public List<Recharge> parseRecharges(String json) {
		return dataList(json, new TypeToken<ArrayList<Recharge>>() {
		}.getType());
	}

	/** 我的礼物: data 为 MyGift 数组 */
	public List<MyGift> parse(String json) {
		return dataList(json, new TypeToken<ArrayList<MyGift>>() {
		}.getType());
	}

	/** 广告: data {aid, url}; 没有时为 null */
	public static AdInfo parseAdInfo(String json) {
		// Returns null for empty input, a missing "data" object, or a Gson error.
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		JSONObject obj = JsonUtil.parse(json);
		JSONObject data = obj == null ? null : obj.optJSONObject("data");
		if (data == null) {
			return null;
		}
		try {
			return gson.fromJson(data.toString(), AdInfo.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** 用户资料: data 为资料对象; errno/content 放进 UserInfo; 无法解析时为 null */
	public UserInfo parseUserInfo(String json) {
		JSONObject obj = JsonUtil.parse(json);
		if (obj == null) {
			return null;
		}
		// Returns null only when the response itself cannot be parsed. Otherwise it returns an
		// entity, empty if "data" is missing or bad, so callers can read errno and content.
		UserInfo info = null;
		JSONObject data = obj.optJSONObject("data");
		if (data != null) {
			try {
				info = gson.fromJson(data.toString(), UserInfo.class);
			} catch (Exception e) {
				AppLogs.logWarning("NearbyParser", e.toString());
			}
		}
		if (info == null) {
			info = new UserInfo();
		}
		// Copies the response's errno (-1 when absent) and content ("" when absent) onto the
		// entity for callers to check.
		info.errno = obj.optInt("errno", -1);
		info.content = obj.optString("content");
		return info;
	}

	/** 推荐: custom_contact, description, data 为推荐用户数组 */
	public RecommendList parseRecommendList(String json) {
		JSONObject obj = JsonUtil.parse(json);
		// Any non-zero errno returns null. The success path reuses dataList, so a missing array
		// gives an empty user list.
		if (obj == null || obj.optInt("errno", -1) != 0) {
			return null;
		}
		ArrayList<RecommendEntity> users = dataList(json, new TypeToken<ArrayList<RecommendEntity>>() {
		}.getType());
		RecommendList list = new RecommendList(obj.optString("custom_contact"), users);
		list.setDescription(obj.optString("description"));
		return list;
	}

	/** 真心话问题 (整段返回, 也是聊天消息的内容): errno, content, qaid, type, question, answer */
	public QuestionMessageEntity parseQuestion(String json) {
		QuestionMessageEntity entity = null;
		JSONObject obj = JsonUtil.parse(json);
		if (obj != null) {
			try {
				// Maps the whole response object, not "data", because the question fields sit at
				// the top level next to errno.
				entity = gson.fromJson(obj.toString(), QuestionMessageEntity.class);
			} catch (Exception e) {
				AppLogs.logWarning("NearbyParser", e.toString());
			}
		}
		// An unparseable response yields an empty entity with errno -1, so the result is never
		// null.
		if (entity == null) {
			entity = new QuestionMessageEntity();
			entity.setErrno(-1);
		}
		return entity;
	}

	/** 各 VIP 等级的图片 (GK 配置 vip_img, 键为等级) */
	public static Map<String, VipImage> getVipImages() {
		Map<String, VipImage> map = null;
		// The vip_img setting is a JSON object keyed by VIP level. An empty setting or a Gson
		// error gives an empty map.
		String json = SharedPrefs.getString("vip_img", "");
		if (StringUtil.isNotEmpty(json)) {
			try {
				map = gson.fromJson(json, new TypeToken<HashMap<String, VipImage>>() {
				}.getType());
			} catch (Exception e) {
				AppLogs.logWarning("NearbyParser", e.toString());
			}
		}
		return map == null ? new HashMap<String, VipImage>() : map;
	}

	/** 勋章 id 对应的图片 (GK 配置 medal_img: [{id, img}]) */
	public Map<String, String> getMedalUrls() {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// Reads "[]" when unset. Entries that are not objects are skipped, a later duplicate
			// id overwrites an earlier one, and an entry with no "id" is stored under "".
			JSONArray array = new JSONArray(SharedPrefs.getString("medal_img", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					map.put(item.optString("id"), item.optString("img"));
				}
			}
		} catch (Exception e) {
			AppLogs.logWarning("NearbyParser", e.toString());
		}
		return map;
	}

	/** VipInfoTask 保存的 VIP_INFOS 里的 data */
	private static JSONObject vipData() {
		// An unparseable value or a missing "data" gives an empty object. The getters below then
		// return "" or an empty list instead of failing.
		JSONObject obj = JsonUtil.parse(
				SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("VIP_INFOS"));
		JSONObject data = obj == null ? null : obj.optJSONObject("data");
		return data == null ? new JSONObject() : data;
	}

	public String getVipLevel() {
		// Re-reads and parses the stored VIP_INFOS preference on every call.
		return vipData().optString("vip_level");
	}

	public String getVipLimitTime() {
		return vipData().optString("limit_time");
	}

	/**
	 * Shared by the VIP list getters. It maps one array under "data" to a list, and a missing key
	 * or a Gson error gives an empty list.
	 */
	private static <T> List<T> vipList(String key, Type type) {
		JSONArray array = vipData().optJSONArray(key);
		List<T> list = null;
		if (array != null) {
			try {
				list = gson.fromJson(array.toString(), type);
			} catch (Exception e) {
				AppLogs.logWarning("NearbyParser", e.toString());
			}
		}
		return list == null ? new ArrayList<T>() : list;
	}

	public List<VipInfo> getVipInfos() {
		return vipList("vip_infos", new TypeToken<ArrayList<VipInfo>>() {
		}.getType());
	}

	public List<VipRight> getVipRights() {
		return vipList("vip_rights", new TypeToken<ArrayList<VipRight>>() {
		}.getType());
	}
}
