/*
 * Holds one recent-conversation row of tab_recent_message for the conversation list; ChatDao fills
 * and saves it. distance is a number here but stored as text. flag 1 marks a blacklisted peer,
 * whose row getRecentRecords leaves out. ChatDao writes neither fromUserId nor the transient
 * userInfo, so both live only in memory.
 */
package com.elvoria.chat.entity;

import java.io.Serializable;

import com.elvoria.user.model.UserInfo;

/**
 * 最近会话，tab_recent_message 的一行。
 */
public class ChatRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private String msgID;
	private String showName;
	/**
	 * Stored in column newNum; ChatDao.clearUnread resets it to 0.
	 */
	private int unreadCount;
	private String body;
	private int commType;
	private int state;
	private double distance;
	private long createTime;
	/**
	 * The peer's id, which ChatDao uses as the upsert key.
	 */
	private String userid;
	private int flag;
	private String fromUserId;
	/**
	 * Transient, so cached user data is not serialized with the record.
	 */
	private transient UserInfo userInfo;

	public String getMsgID() { return msgID; }
	public void setMsgID(String msgID) { this.msgID = msgID; }
	public String getShowName() { return showName; }
	public void setShowName(String showName) { this.showName = showName; }
	public int getUnreadCount() { return unreadCount; }
	public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public int getCommType() { return commType; }
	public void setCommType(int commType) { this.commType = commType; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public double getDistance() { return distance; }
	public void setDistance(double distance) { this.distance = distance; }
	public long getCreateTime() { return createTime; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public int getFlag() { return flag; }
	public void setFlag(int flag) { this.flag = flag; }
	public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
	public UserInfo getUserInfo() { return userInfo; }
	public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }
}
