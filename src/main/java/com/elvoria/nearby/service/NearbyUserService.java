/*
 * Moves the nearby-people list between callers and storage: saveNearbyUsers replaces the stored
 * list and refreshes each user's details, and loadNearbyUsers reads the list back. Both look up
 * the user id in SharePreferenceHelp on every call, so each acts on the database of whichever
 * account is stored there at that moment.
 */
package com.elvoria.nearby.service;

import com.elvoria.nearby.dao.NearbyUserDao;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.user.dao.UserDetailDb;
import com.elvoria.user.model.UserInfo;
import com.telrivio.ApplicationBase;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;

public final class NearbyUserService {

	public static void saveNearbyUsers(final List<UserBaseInfo> userBaseInfos) {
		NearbyUserDao nearbyUserInfoDao = NearbyUserDao
				.getInstance(SharePreferenceHelp.getInstance(
						ApplicationBase.instance).getStringValue(
						"userid"));
		UserDetailDb dao = UserDetailDb.getInstance(SharePreferenceHelp
				.getInstance(ApplicationBase.instance).getStringValue(
						"userid"));
		// Clearing first makes each save a full replacement; a null or empty list leaves the table
		// empty.
		nearbyUserInfoDao.clear();
		if (userBaseInfos != null && userBaseInfos.size() > 0) {
			for (int i = 0; i < userBaseInfos.size(); i++) {
				UserBaseInfo info = userBaseInfos.get(i);
				nearbyUserInfoDao.insert(info);
				// The UserInfo is filled from the same UserBaseInfo, with remark going to
				// remarkName; goldcoin is not copied.
				UserInfo userInfo = new UserInfo();
				userInfo.setUserid(info.getUserid());
				userInfo.setNickname(info.getNickname());
				userInfo.setAvatar(info.getAvatar());
				userInfo.setSigntext(info.getSigntext());
				userInfo.setRemarkName(info.getRemark());
				userInfo.setAge(info.getAge());
				userInfo.setGender(info.getGender());
				userInfo.setSignsound(info.getSignsound());
				userInfo.setLevel(info.getLevel());
				userInfo.setDistance(info.getDistance());
				userInfo.setVip_level(info.getVip_level());
				userInfo.setLastlogin(info.getLastlogin());
				userInfo.setSignsoundtime(info.getSignsoundtime());
				userInfo.setMedal_id(info.getMedal_id());
				userInfo.setAvatar_verify(info.getAvatar_verify());
				// Users not yet stored go through insert, and users already stored go through
				// updateSummary, so saving the same user again updates that user's record instead
				// of inserting it a second time.
				if (!dao.exists(info.getUserid())) {
					dao.insert(userInfo);
				} else {
					dao.updateSummary(userInfo);
				}
			}
		}
	}

	public static List<UserBaseInfo> loadNearbyUsers() {
		NearbyUserDao nearbyUserInfoDao = NearbyUserDao
				.getInstance(SharePreferenceHelp.getInstance(
						ApplicationBase.instance).getStringValue(
						"userid"));
		// getInstance returns null if building the first DAO failed; callers then get an empty
		// list rather than null.
		return nearbyUserInfoDao != null ? nearbyUserInfoDao.queryAll()
				: new ArrayList<UserBaseInfo>();
	}
}
