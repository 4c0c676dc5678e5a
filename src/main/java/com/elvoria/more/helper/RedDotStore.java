/*
 * Stores badge flags as booleans in SharedPrefs under fixed keys, plus one pay-info string, and
 * every read defaults to false when a key is absent. Instances hold no state, so any number of
 * them read and write the same preferences.
 */
package com.elvoria.more.helper;

import com.elvoria.control.config.SharedPrefs;

/**
 * "新"红点标记，存在 SharedPrefs 里。mark* 表示已经看过（或已经分享过）。
 */
public class RedDotStore {

	/**
	 * Each boolean key that this class writes appears here, and clear() resets exactly this list,
	 * so a new flag key has to be added here as well if a reset should turn it off.
	 */
	private static final String[] KEYS = { "reddot_daily_task", "reddot_newbie_task", "reddot_share",
			"reddot_vip", "reddot_photo_auth", "reddot_userinfo", "reddot_about", "reddot_points_mall",
			"reddot_more_set_mess" };

	public void clear() {
		for (int i = 0; i < KEYS.length; i++) {
			SharedPrefs.setBoolean(KEYS[i], false);
		}
		// The pay-info value is a string rather than a flag, so it is reset to empty here, outside
		// the loop.
		SharedPrefs.setString("reddot_pay_info", "");
	}

	public boolean isDailyTaskNew() {
		return SharedPrefs.getBoolean("reddot_daily_task", false);
	}

	public void setDailyTaskNew(boolean isNew) {
		SharedPrefs.setBoolean("reddot_daily_task", isNew);
	}

	public boolean isNewbieTaskNew() {
		return SharedPrefs.getBoolean("reddot_newbie_task", false);
	}

	public void setNewbieTaskNew(boolean isNew) {
		SharedPrefs.setBoolean("reddot_newbie_task", isNew);
	}

	/**
	 * This only ever sets true; within this class, only clear() turns the share flag back off.
	 */
	public void markShareNew() {
		SharedPrefs.setBoolean("reddot_share", true);
	}

	public boolean isShareNew() {
		return SharedPrefs.getBoolean("reddot_share", false);
	}

	public void markVipNew() {
		SharedPrefs.setBoolean("reddot_vip", true);
	}

	public boolean isVipNew() {
		return SharedPrefs.getBoolean("reddot_vip", false);
	}

	public void markPhotoAuth() {
		SharedPrefs.setBoolean("reddot_photo_auth", true);
	}

	public void setUserInfoNew(boolean isNew) {
		SharedPrefs.setBoolean("reddot_userinfo", isNew);
	}

	public void setAboutNew(boolean isNew) {
		SharedPrefs.setBoolean("reddot_about", isNew);
	}

	public void markNewPointsMall() {
		SharedPrefs.setBoolean("reddot_points_mall", true);
	}

	public void setNewPayInfo(String desc) {
		SharedPrefs.setString("reddot_pay_info", desc);
	}

	public void setMoreSetMess(boolean hasNew) {
		SharedPrefs.setBoolean("reddot_more_set_mess", hasNew);
	}
}
