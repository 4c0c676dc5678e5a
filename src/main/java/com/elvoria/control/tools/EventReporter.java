/*
 * Maps integer event codes to Umeng analytics event ids and sends each one through
 * MobclickAgent.onEvent with the application-wide context ApplicationBase.instance. Callers pass
 * only a number, so the number-to-id table in the switch is the whole contract: renumbering a case
 * silently changes what existing callers report. Codes 1 to 82 each map to exactly one id, and any
 * other value is dropped without notice.
 */
package com.elvoria.control.tools;

import com.telrivio.ApplicationBase;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟事件上报类
 */
public final class EventReporter {

	/**
	 * 事件上报
	 * 
	 * @param type
	 *            事件类型
	 */
	public static void trackEvent(int type) {
		// Each case sends exactly one event and breaks, so no code falls through into the next;
		// for example trackEvent(13) sends only "UserDetails_Chat". When adding an event, give it
		// a new case number rather than reusing one, because earlier numbers are already passed by
		// callers.
		switch (type) {
		// Codes 1 to 6 cover the registration and login buttons and the registration steps, with 3
		// and 4 separating "Regist_Step_1" from its confirm event.
		case 1:
			MobclickAgent.onEvent(ApplicationBase.instance, "Regist_Button");
			break;
		case 2:
			MobclickAgent.onEvent(ApplicationBase.instance, "Login_Button");
			break;
		case 3:
			MobclickAgent.onEvent(ApplicationBase.instance, "Regist_Step_1");
			break;
		case 4:
			MobclickAgent.onEvent(ApplicationBase.instance, "Regist_Step_1_confirm");
			break;
		case 5:
			MobclickAgent.onEvent(ApplicationBase.instance, "Regist_Step_2");
			break;
		case 6:
			MobclickAgent.onEvent(ApplicationBase.instance, "Regist_Step_3");
			break;
		// Codes 7 to 9 are navigation bar taps. The other navigation bar events sit later, as 69
		// ("NavigationBar_Ranking") and 78 ("NavigationBar_Dynamic"), so codes are not grouped
		// strictly by screen.
		case 7:
			MobclickAgent.onEvent(ApplicationBase.instance, "NavigationBar_Nearby");
			break;
		case 8:
			MobclickAgent.onEvent(ApplicationBase.instance, "NavigationBar_Messages");
			break;
		case 9:
			MobclickAgent.onEvent(ApplicationBase.instance, "NavigationBar_MyCenter");
			break;
		// Codes 10 to 12 are nearby list events, with 12 recording the close action on the ad
		// counted by 11.
		case 10:
			MobclickAgent.onEvent(ApplicationBase.instance, "NearbyList_VoiceNote");
			break;
		case 11:
			MobclickAgent.onEvent(ApplicationBase.instance, "NearbyList_Ad");
			break;
		case 12:
			MobclickAgent.onEvent(ApplicationBase.instance, "NearbyList_Ad_Close");
			break;
		// Codes 13 to 28 are user details events. Both 13 to 16 and 17 to 20 follow the same
		// pattern: an action, a share confirmation and two "know it" variants. These are written
		// "KnowIt" for chat and "Knowit" for call, so the ids must be copied exactly as they
		// stand.
		case 13:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_Chat");
			break;
		case 14:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_Chat_ShareOk");
			break;
		case 15:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_Chat_ShareKnowIt");
			break;
		case 16:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_Chat_ShareKnowIt2");
			break;
		case 17:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_CallTA");
			break;
		case 18:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_CallTA_ShareOk");
			break;
		case 19:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_CallTA_ShareKnowit");
			break;
		case 20:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_CallTA_ShareKnowit2");
			break;
		case 21:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_Follow");
			break;
		case 22:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_ViewPic_Like");
			break;
		case 23:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_ViewPic_Report");
			break;
		case 24:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_UserLevel");
			break;
		case 25:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_Play_VoiceNote");
			break;
		case 26:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_More_Unfollow");
			break;
		case 27:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_More_Report");
			break;
		case 28:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserDetails_More_ToBlacklist");
			break;
		// Codes 29 to 38 are chat message events, with 30 to 33 the four "ChatMessage_CallOver_"
		// variants and 34 to 35 the share events after a call.
		case 29:
			MobclickAgent.onEvent(ApplicationBase.instance, "ChatMessage_Call");
			break;
		case 30:
			MobclickAgent.onEvent(ApplicationBase.instance, "ChatMessage_CallOver_Good");
			break;
		case 31:
			MobclickAgent.onEvent(ApplicationBase.instance, "ChatMessage_CallOver_Normal");
			break;
		case 32:
			MobclickAgent.onEvent(ApplicationBase.instance, "ChatMessage_CallOver_Bad");
			break;
		case 33:
			MobclickAgent.onEvent(ApplicationBase.instance, "ChatMessage_CallOver_NoComment");
			break;
		case 34:
			MobclickAgent.onEvent(ApplicationBase.instance, "ChatMessage_CallOver_ShareOk");
			break;
		case 35:
			MobclickAgent.onEvent(ApplicationBase.instance, "ChatMessage_CallOver_ShareKnowit");
			break;
		case 36:
			MobclickAgent.onEvent(ApplicationBase.instance, "ChatMessage_More_Report");
			break;
		case 37:
			MobclickAgent.onEvent(ApplicationBase.instance, "ChatMessage_More_BlackList");
			break;
		case 38:
			MobclickAgent.onEvent(ApplicationBase.instance, "ChatMessage_Follow");
			break;
		// Codes 39 to 54 are MyCenter events. 43 to 48 are the individual share targets under the
		// share entry 42, and 50 and 52 to 54 are sub-actions of feedback and about.
		case 39:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Fans");
			break;
		case 40:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Follows");
			break;
		case 41:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Details");
			break;
		case 42:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Share");
			break;
		case 43:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Share_WeChat_Moments");
			break;
		case 44:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Share_WeChat_Friends");
			break;
		case 45:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Share_QQ_Friends");
			break;
		case 46:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Share_QQ_Zone");
			break;
		case 47:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Share_Message");
			break;
		case 48:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Share_Weibo");
			break;
		case 49:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Feedback");
			break;
		case 50:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_Feedback_Commit");
			break;
		case 51:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_About");
			break;
		case 52:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_About_Help");
			break;
		case 53:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_About_Comment");
			break;
		case 54:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyCenter_About_NewVersion");
			break;
		// Codes 55 to 60 are MyDetails events covering edit, record and level actions.
		case 55:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyDetails_Edit");
			break;
		case 56:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyDetails_Edit_Record");
			break;
		case 57:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyDetails_Record");
			break;
		case 58:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyDetails_Level");
			break;
		case 59:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyDetails_Level_HotTo");
			break;
		case 60:
			MobclickAgent.onEvent(ApplicationBase.instance, "MyDetails_Level_Share");
			break;
		// Codes 61 to 64 are settings events.
		case 61:
			MobclickAgent.onEvent(ApplicationBase.instance, "Setting_NewMessage_Notify");
			break;
		case 62:
			MobclickAgent.onEvent(ApplicationBase.instance, "Setting_NoDisturbing");
			break;
		case 63:
			MobclickAgent.onEvent(ApplicationBase.instance, "Setting_BlackList");
			break;
		case 64:
			MobclickAgent.onEvent(ApplicationBase.instance, "Setting_Logout");
			break;
		// Codes 65 to 68 are login reward and level-up prompt events.
		case 65:
			MobclickAgent.onEvent(ApplicationBase.instance, "LoginReward_Get");
			break;
		case 66:
			MobclickAgent.onEvent(ApplicationBase.instance, "LoginReward_Share");
			break;
		case 67:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserLevelUp_Share");
			break;
		case 68:
			MobclickAgent.onEvent(ApplicationBase.instance, "UserLevelUp_KnowIt");
			break;
		case 69:
			MobclickAgent.onEvent(ApplicationBase.instance, "NavigationBar_Ranking");
			break;
		// Codes 70 to 77 are unrelated single events, including the blog upload outcomes 76 and
		// 77. Ids are case-sensitive strings, so spellings such as "BlogDetialFail" and the
		// lower-case "blogUploadFail" must be kept exactly.
		case 70:
			MobclickAgent.onEvent(ApplicationBase.instance, "VIP_Click");
			break;
		case 71:
			MobclickAgent.onEvent(ApplicationBase.instance, "Buy_MoShengGol");
			break;
		case 72:
			MobclickAgent.onEvent(ApplicationBase.instance, "Yingyuan_sousuo");
			break;
		case 73:
			MobclickAgent.onEvent(ApplicationBase.instance, "Yingyuan_sousuo_tongcheng");
			break;
		case 74:
			MobclickAgent.onEvent(ApplicationBase.instance, "BlogClickInfo");
			break;
		case 75:
			MobclickAgent.onEvent(ApplicationBase.instance, "BlogDetialFail");
			break;
		case 76:
			MobclickAgent.onEvent(ApplicationBase.instance, "blogUploadFail");
			break;
		case 77:
			MobclickAgent.onEvent(ApplicationBase.instance, "blogUploadSuccess");
			break;
		case 78:
			MobclickAgent.onEvent(ApplicationBase.instance, "NavigationBar_Dynamic");
			break;
		// Codes 79 to 82 pair an error event and an ok event for "reg_uppic" and for "reg_set".
		case 79:
			MobclickAgent.onEvent(ApplicationBase.instance, "reg_uppic_error");
			break;
		case 80:
			MobclickAgent.onEvent(ApplicationBase.instance, "reg_uppic_ok");
			break;
		case 81:
			MobclickAgent.onEvent(ApplicationBase.instance, "reg_set_error");
			break;
		case 82:
			MobclickAgent.onEvent(ApplicationBase.instance, "reg_set_ok");
			break;
		// Codes outside 1 to 82, including 0 and negative values, fall here and send nothing.
		default:
			break;
		}
	}
}
