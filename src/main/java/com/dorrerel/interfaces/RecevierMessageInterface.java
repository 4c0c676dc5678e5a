/*
 * Callback that setMessageCallback hands to SipManager for delivering received messages.
 */
package com.dorrerel.interfaces;

public interface RecevierMessageInterface {
	/**
	 * 接收消息回调
	 */
	public void getMessgeContact(String msgfrom, String message,
			String data, int group, int state);
}
