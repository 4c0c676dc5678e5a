/*
 * Names the integer codes of received IM messages, in blocks of 5xx, 2xxx, 3001 and 6xxx.
 * valueOfDefault turns a raw code back into its constant.
 */
package com.elvoria.control.reciver;

public enum ImReceiveType {

	NONE(-1),

	SERVER_MESSAGE(501),
	DIALOGIZE_RECEVER(502),
	DIALOGIZE_CLIENT_ACK(503),
	DIALOGIZE_SERVER_ACK(504),
	TRANSFER(505),
	DIALOGIZE_RECEVER_CLUSTER_NO_EXTIST(506),
	MESSAGE_READED(507),

	FRIEND_LIST(2001),
	FRIEND_LAST_LOGIN_DATA(2002),

	FRIEND_ADD_TIP(2003),

	MISU_PLACARD(3001),

	P2P_MUTUAL(6001),
	P2P_PING_TIMER_OUT(6002),
	FANS_ADD(6003);

	private int code = -1;

	private ImReceiveType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	/**
	 * Linear scan over values(). Any code without a constant, such as 0, becomes NONE rather than
	 * null, so callers can switch on the result without a null check.
	 */
	public static ImReceiveType valueOfDefault(int code) {
		ImReceiveType[] values = values();
		for (ImReceiveType item : values) {
			if (item.getCode() == code) {
				return item;
			}
		}
		return NONE;
	}
}
