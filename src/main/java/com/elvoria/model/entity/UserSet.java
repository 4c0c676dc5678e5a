package com.elvoria.model.entity;

import java.io.Serializable;

/**  用户个人设置信息 */
public class UserSet implements Serializable {
	/*** 用户的id*/
	public String m_UserId;

	/*** 是否接收消息 1为接收  0为不接收 */
	public int m_receive_message = 1;
	/*** 是否接收陌生人消息 1为接收  0为不接收*/
	public int m_receive_message_nomessage;
	/*** 是否开启系统声音 1为开启    0为关闭*/
	public int m_system_sound = 0;
	/*** 震动
	 *  0 震动
	 *  1 关闭震动
	 *  2 响铃提示
	 */
	public int m_shake;
	/*** 背景音乐 1为开启   0为关闭*/
	public int m_background_music = 0;

	/*** 聊天声音开始时间*/
	public String m_sound_of_start;
	/*** 聊天声音结束时间*/
	public String m_sound_of_end;

	/*** 免打扰开始时间*/
	public String m_not_disturb_start = "22:00";
	/*** 免打扰结束时间 */
	public String m_not_disturb_end = "08:00";
	
	/**
	 * The flags here are ints that hold 0 or 1, but hidden_position, invisible, msg_style and
	 * anonymous are Strings, null until set. Compare those as strings, such as "1".
	 */
	public int Sound_Of_Start_Boolean;//聊天声音是否开启   0为关闭，1开启
	public int Not_Disturb_Start_Boolean;//免打扰是否开启   0为关闭，1开启
	/**
	 * The default do-not-disturb window runs from 22:00 to 08:00 and crosses midnight. Because the
	 * end time is earlier than the start, checks must handle wrap-around.
	 */
	public int m_not_disturb_all;//免打扰时间段   0为全段，1为指定时间段
	public String hidden_position;//是否在附近隐身  0为关闭，1开启
	public String invisible;//判断本人是否是隐身状态，  0为关闭，1开启  
	public String msg_style;//聊天界面是否开启两个分组
	public String anonymous;//  是否匿名聊天   0为关闭，1开启
	
	
	@Override
	public String toString() {
		// Lists every field for logging. A new field added to the class must be added here by
		// hand.
		return "UserSet [m_UserId=" + m_UserId + ", m_receive_message="
				+ m_receive_message + ", m_receive_message_nomessage="
				+ m_receive_message_nomessage + ", m_system_sound="
				+ m_system_sound + ", m_shake=" + m_shake
				+ ", m_background_music=" + m_background_music
				+ ", m_sound_of_start=" + m_sound_of_start
				+ ", m_sound_of_end=" + m_sound_of_end
				+ ", m_not_disturb_start=" + m_not_disturb_start
				+ ", m_not_disturb_end=" + m_not_disturb_end
				+ ", Sound_Of_Start_Boolean=" + Sound_Of_Start_Boolean
				+ ", Not_Disturb_Start_Boolean=" + Not_Disturb_Start_Boolean
				+ ", m_not_disturb_all=" + m_not_disturb_all
				+ ", hidden_position=" + hidden_position + ", invisible="
				+ invisible + ", msg_style=" + msg_style + ", anonymous="
				+ anonymous + "]";
	}
}
