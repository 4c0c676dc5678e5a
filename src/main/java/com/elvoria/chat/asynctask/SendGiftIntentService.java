/*
 * Sends one gift to a user on a worker thread, then applies the outcome on the UI thread. The
 * intent must carry a non-empty userId, a non-empty gift_number and a Gift, or nothing happens.
 * After a 200 reply the errno picks the branch: 0 deducts the cost from the cached coin balance,
 * fires several refresh broadcasts, records the gift as a sent chat message for most other
 * receivers and plays the gift animation; 502 opens a recharge dialog, 503 shows an unavailable
 * toast and any other value a failure toast. A failed or non-200 request shows nothing.
 */
package com.elvoria.chat.asynctask;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.ChatRecord;
import com.elvoria.chat.entity.Gift;
import com.elvoria.chat.helper.ChatMessageHelper;
import com.elvoria.common.GsonHolder;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.service.BaseTaskIntentService;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.RequestFactory;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.Date;

public class SendGiftIntentService extends BaseTaskIntentService {

	private String userId;
	private Gift gift;
    private String giftNumber;
    private String blogId = "";
	/**
	 * These fields are set on the worker thread and copied into locals for the Runnable posted to
	 * the UI thread.
	 */
	private int resultCode = -1;
	private String title = "";
	private String content = "";

	public SendGiftIntentService() {
		super("SendGiftIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		userId = intent.getStringExtra("userId");
		if (TextUtils.isEmpty(userId)) {
			return;
		}

        giftNumber = intent.getStringExtra("gift_number");
        if (TextUtils.isEmpty(giftNumber)) { return; }

		gift = (Gift) intent.getSerializableExtra("gift");
		if (gift == null) {
			return;
		}

        // The blog id is optional and passed along as read, possibly null, replacing the empty
        // default.
        blogId = intent.getStringExtra("mBlog_id");

        HttpHelper.HttpResult result = RequestFactory.sendGift(userId, gift.getId(), giftNumber, blogId);
		AppLogs.logWarning("SendGiftIntentService", result.body);

		if (result.success && result.statusCode == 200 && result.body != null) {
			// Reset because queued intents reuse this service instance, and an errno from an
			// earlier send would otherwise remain.
			resultCode = -1;
			try {
				JSONObject obj = JSONObject.parseObject(result.body);
				// getIntValue gives 0 when errno is absent, so a parsed body without errno takes
				// the success path. A body that fails to parse leaves resultCode at -1.
				resultCode = obj.getIntValue("errno");
				title = obj.getString("title");
				content = obj.getString("content");
			} catch (Exception e) {
				AppLogs.logWarning("SendGiftIntentService", "json data parse failed.");
			}

			// Snapshotted because the worker may begin the next intent and overwrite the fields
			// before the posted Runnable runs.
			final String userId = this.userId;
			final Gift gift = this.gift;
			final String giftNumber = this.giftNumber;
			final int resultCode = this.resultCode;
			final String title = this.title;
			final String content = this.content;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
                    AppLogs.logWarning("tester", "送礼时间2" + System.currentTimeMillis());
					switch (resultCode) {
					case 0:
                        // The balance is a string in prefs, computed in doubles: a cached 100 with
                        // 3 gifts priced 10 becomes "70.0". Integer.parseInt throws on a
                        // non-numeric gift_number.
                        ApplicationBase.prefs.edit().putString("goldcoin",
                                "" + (StringUtil.toDouble(ApplicationBase.prefs.getString("goldcoin", "0")) - Integer.parseInt(giftNumber) * StringUtil.toDouble(gift.getPrice()))).commit();
                        LocalBroadcastManager.getInstance(ApplicationBase.instance).sendBroadcast(new Intent("com.telrivio.intent.action.UPDATE_COIN_NUMBER"));

                        Intent listChangeIntent = new Intent("com.telrivio.view.action_watch_list_change");
                        listChangeIntent.putExtra("event_tag", 100);
                        ApplicationBase.instance.sendBroadcast(listChangeIntent);
                        Intent intent = new Intent("com.telrivio.seng.blog.gift.action");
                        // The friendly extra is added only when getIndexFrom() is 1 and the
                        // friendly value is non-empty.
                        if(gift != null && gift.getIndexFrom() == 1 && StringUtil.isNotEmpty(gift.getFriendly())){
                            intent.putExtra("friendly", gift.getFriendly());
                        }
                        sendBroadcast(intent);

                        // Sending to oneself skips the chat message and record and only shows the
                        // animation.
                        if (!userId.equals(ApplicationBase.loginInfo.getUserid())) {
                            Gift msgGift = gift;
                            String SPUserId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
                            ChatMessageDao dao = ChatMessageDao.getInstance(SPUserId);
                            ChatDao cdao = ChatDao.getInstance(SPUserId);

                            // User id 8000 gets the animation but no chat message or record.
                            if(!userId.equals("8000")){
                                ChatMessage cm = new ChatMessage();
                                cm.setBody(GsonHolder.gson.toJson(msgGift));
                                cm.setCreateTime(new Date().getTime());
                                // Joins the sender id and the current millisecond time, so sender
                                // "42" at time 1000 gives "421000".
                                cm.setMsgID(SPUserId + System.currentTimeMillis());
                                cm.setState(2);
                                // Comm type 6 is used here for a gift message, and the gift count
                                // is kept in the file length field.
                                cm.setCommType(6);
                                cm.setFromUserid(SPUserId);
                                cm.setToUserid(userId);
                                cm.setMsgSendType("send");
                                cm.setShowName(ApplicationBase.userInfo.getNickname());
                                cm.setLocalFileName("played");
                                cm.setFileLength(Integer.parseInt(giftNumber));
                                // Sent to the peer first, then stored locally, then the chat
                                // screen and the chat list are told through broadcasts.
                                ChatMessageHelper.sendMessage("gift",ChatMessageHelper.buildPayload(cm, "gift"), userId);
                                dao.insertMessage(cm);
                                ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.ADD_MESSAGE").putExtra("chat_message", cm));
                                ChatRecord chatrecord = new ChatRecord();
                                chatrecord.setMsgID(cm.getMsgID());
                                chatrecord.setBody(cm.getBody());
                                chatrecord.setUserid(userId);
                                chatrecord.setState(0);
                                chatrecord.setCreateTime(cm.getCreateTime());
                                chatrecord.setCommType(cm.getCommType());
                                cdao.saveRecord(chatrecord);
                                sendBroadcast(new Intent("com.telrivio.msg.refresh.chat.list"));
                            }
                            AppBroadcasts.sendShowGiftAnimation(msgGift.getImage(),giftNumber,1);
                        }else{
                            AppBroadcasts.sendShowGiftAnimation(gift.getImage(),giftNumber,1);
                        }

						break;
					case 502:
						Intent dlg = new Intent(SendGiftIntentService.this, AlertDialogActivity.class);
						// Needed because the activity is started from a service context, not from
						// an activity.
						dlg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						dlg.putExtra("type", 1);
						String from = "giftDetail";
						dlg.putExtra("from", from);
						// Server-provided title and content take priority; empty ones fall back to
						// a fixed title and a string resource.
						dlg.putExtra("title", !StringUtil.isNotEmpty(title) ? "余额不足" : title);
						dlg.putExtra("content", !StringUtil.isNotEmpty(content) ? ResourceUtil.getString(R.string.charge_coins_please) : content);
						dlg.putExtra("ok_text", "去充值");
						dlg.putExtra("cancel_text", "取消");
						startActivity(dlg);
						break;
					case 503:
						Toast.makeText(SendGiftIntentService.this, R.string.gift_unavailable, Toast.LENGTH_SHORT).show();
						break;
					// Also covers -1, the value left when the body did not parse.
					default:
						Toast.makeText(SendGiftIntentService.this, R.string.send_gift_failed, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
		}
	}

   }
