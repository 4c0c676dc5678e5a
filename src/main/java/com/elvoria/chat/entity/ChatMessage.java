/*
 * Holds one chat message, both as a tab_message row and as the object the chat screen draws.
 * ChatMessageDao maps the persistent fields. lat, lon and tipContent are filled by
 * ChatMessageHelper.parseMessage from incoming payloads and have no column in that table. The
 * transient fields hold per-row UI state and views, which Java serialization skips. clone gives a
 * shallow copy through Object.clone.
 */
package com.elvoria.chat.entity;

import java.io.Serializable;

import android.view.View;

/**
 * 聊天消息，tab_message 的一行。
 * commType: 0 文字/表情, 1 图片, 2 语音, 3 通话, 5 送花, 6 礼物, 7 长文本, 8 系统提示, 9 私照, 10 视频, 11 真心话。
 */
public class ChatMessage implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String MsgID;
	private String ShowName;
	/**
	 * Numeric state: parseMessage sets 5 on received messages, and ChatMessageDao.getUnreadCount
	 * leaves out 6.
	 */
	private int State;
	private int CommType;
	private String Body;
	/**
	 * Kept as text here, while ChatRecord holds distance as a double.
	 */
	private String Distance;
	private long CreateTime;
	/**
	 * parseMessage sets "receiver" on incoming messages.
	 */
	private String MsgSendType;
	/**
	 * For gift messages (commType 6), parseMessage stores the marker "unplay" here rather than a
	 * path.
	 */
	private String LocalFileName;
	/**
	 * ChatMessageDao.updateStateAndDuration also writes a duration into this field.
	 */
	private long FileLength;
	private String FromUserid;
	private String ToUserid;
	/**
	 * Becomes 1 once read; set by ChatMessageDao.markAsRead or markRead.
	 */
	private int Ack;
	private long AckTime;
	private int FlowerNumber;
	private double lat;
	private double lon;
	private String tipContent;

	// 界面状态，不存库
	private transient String pace;
	private transient boolean playFlag;
	private transient boolean showDate;
	/**
	 * Views are not Serializable, so these must stay transient for the class to serialize.
	 */
	private transient View curRoundProgressBar;
	private transient View drawWaverView;

	public String getMsgID() { return MsgID; }
	public void setMsgID(String msgID) { MsgID = msgID; }
	public String getShowName() { return ShowName; }
	public void setShowName(String showName) { ShowName = showName; }
	public int getState() { return State; }
	public void setState(int state) { State = state; }
	public int getCommType() { return CommType; }
	public void setCommType(int commType) { CommType = commType; }
	public String getBody() { return Body; }
	public void setBody(String body) { Body = body; }
	public String getDistance() { return Distance; }
	public void setDistance(String distance) { Distance = distance; }
	public long getCreateTime() { return CreateTime; }
	public void setCreateTime(long createTime) { CreateTime = createTime; }
	public String getMsgSendType() { return MsgSendType; }
	public void setMsgSendType(String msgSendType) { MsgSendType = msgSendType; }
	public String getLocalFileName() { return LocalFileName; }
	public void setLocalFileName(String localFileName) { LocalFileName = localFileName; }
	public long getFileLength() { return FileLength; }
	public void setFileLength(long fileLength) { FileLength = fileLength; }
	public String getFromUserid() { return FromUserid; }
	public void setFromUserid(String fromUserid) { FromUserid = fromUserid; }
	public String getToUserid() { return ToUserid; }
	public void setToUserid(String toUserid) { ToUserid = toUserid; }
	public int getAck() { return Ack; }
	public void setAck(int ack) { Ack = ack; }
	public long getAckTime() { return AckTime; }
	public void setAckTime(long ackTime) { AckTime = ackTime; }
	public int getFlowerNumber() { return FlowerNumber; }
	public void setFlowerNumber(int flowerNumber) { FlowerNumber = flowerNumber; }

	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLon() { return lon; }
	public void setLon(double lon) { this.lon = lon; }
	public String getTipContent() { return tipContent; }
	public void setTipContent(String tipContent) { this.tipContent = tipContent; }

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public String getPace() { return pace; }
	public void setPace(String pace) { this.pace = pace; }
	public boolean isPlayFlag() { return playFlag; }
	public void setPlayFlag(boolean playFlag) { this.playFlag = playFlag; }
	public boolean isShowDate() { return showDate; }
	public void setShowDate(boolean showDate) { this.showDate = showDate; }
	public View getCurRoundProgressBar() { return curRoundProgressBar; }
	public void setCurRoundProgressBar(View v) { curRoundProgressBar = v; }
	public View getDrawWaverView() { return drawWaverView; }
	public void setDrawWaverView(View v) { drawWaverView = v; }
}
