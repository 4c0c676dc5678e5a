package com.elvoria.common.link;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elvoria.ad.activity.WebAdDialogActivity;
import com.elvoria.callclient.call.CallLauncher;
import com.elvoria.chat.activity.GiftShopActivity;
import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.view.Dynamic_Details_Activity;
import com.elvoria.dynamic.view.MyBlogActivity;
import com.elvoria.match.activity.BoySearchingActivity;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.more.helper.RedDotStore;
import com.elvoria.more.helper.ShareHelper;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.more.entity.Upgrade;
import com.elvoria.more.share.ShareSender;
import com.elvoria.more.view.CallChargeSetActivity;
import com.elvoria.more.view.FansListActivity;
import com.elvoria.more.view.FocusListActivity;
import com.elvoria.more.view.FreeEarnCoinActivity;
import com.elvoria.more.view.MoreSettingActivity;
import com.elvoria.more.view.MyWalletActivity;
import com.elvoria.more.view.ShareUsActivity;
import com.elvoria.more.view.VipActivity;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.ViewEventTag;
import com.elvoria.view.activity.GetMedalListActivity;
import com.elvoria.view.activity.SetAboutActivity;
import com.elvoria.view.activity.SetFanngkActivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.elvoria.view.activity.SetNotDisturbActivity;
import com.elvoria.view.activity.SetYourCarActivity;
import com.elvoria.view.activity.SetYourPhotoActivity;
import com.elvoria.view.activity.ShowAuthCarActivity;
import com.elvoria.view.activity.ShowAuthPhotoActivity;
import com.elvoria.view.activity.UserBaseInfoActivity;
import com.elvoria.view.ActivityLauncher;
import com.elvoria.view.PhotoParamsBuilder;
import com.telrivio.ApplicationBase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeepLinkRouter {

	/**
	 * Reads a response shaped as {"errno":0,"data":{...}}, and anything else is ignored. A JSON
	 * error is only printed, so upgrade fields set before the error stay set.
	 */
	public static void parseUpgrade(String data) {
		// A null or empty response leaves the Upgrade fields unchanged.
		if(!StringUtil.isEmpty(data)){
			try {
				JSONObject jonObjData=new JSONObject(data);
				// Only a successful response with a data object is applied. Each key below
				// overwrites its static field only when present, so absent keys keep the values of
				// an earlier response.
				if(jonObjData.has("errno") && jonObjData.getInt("errno")==0 && jonObjData.has("data")){
					JSONObject upgradeJson=jonObjData.getJSONObject("data");
				    if(upgradeJson.has("upgrade")){
				       Upgrade.update=upgradeJson.getInt("upgrade");	
				    }
				    if(upgradeJson.has("description")){
					  Upgrade.update_desc=upgradeJson.getString("description");	
				    }
				    if(upgradeJson.has("download")){
			            Upgrade.downurl=upgradeJson.getString("download");
				    }
				    if(upgradeJson.has("title")){
					    Upgrade.title=upgradeJson.getString("title");	
				    }
				    // Upgrade.update is checked after the copies, so it may still hold an earlier
				    // value when "upgrade" was absent. Any value other than 1 leaves the
				    // about-page flag as it was.
				    if(Upgrade.update==1)
				    {
				    	(new RedDotStore()).setAboutNew(true);
				    }
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}		
		}
	}
	
	/**
	 * Expects {"errno":0,"data":[{"type":...,"desc":...},...]} and handles the tips in array
	 * order. Tips without a type, with an empty type or with an unknown type are skipped.
	 */
	public static void handleNewTips(String json) {
		String desc="";
		boolean isEmpty=StringUtil.isEmpty(json);
		try {
		   if(!isEmpty){
			   // The whole loop is inside one try, so a JSON error in one tip stops every tip
			   // after it, while tips already handled keep their effects.
			   JSONObject jsonObjData=new JSONObject(json);
			   if(jsonObjData.has("errno") && jsonObjData.getInt("errno")==0 && jsonObjData.has("data")){
				JSONArray tips = jsonObjData.getJSONArray("data");
				for (int i = 0; i < tips.length(); i++) {
					JSONObject tip = tips.getJSONObject(i);
						if (tip.has("type")) {
							String type = tip.getString("type");
						// desc is reset for each tip, so a tip without "desc" never reuses the
						// text of the one before it. Only the "pay" branch reads it.
						desc = "";
						if (tip.has("desc")) {
							desc = tip.getString("desc");
						}
						if(!StringUtil.isEmpty(type))
						{
							if(type.equals("mall"))
							{
								(new RedDotStore()).markNewPointsMall();
								AppBroadcasts.sendShowMorePoint();
							}
							else if(type.equals("pay"))
							{
								(new RedDotStore()).setNewPayInfo(desc);
								AppBroadcasts.sendShowMorePoint();
							}
							else if(type.equals("blog"))
							{
								// Both preference flags are set before the broadcast, so a
								// receiver that reads them on the broadcast already sees true.
								SharedPrefs.setBoolean("newfollow", true);
								SharedPrefs.setBoolean("newdynamic", true);
								// Every dynamic-related type sends this action with its own index:
								// blog 1, blog_praise 2, blog_comment 3, blog_my 4, favorite 5.
								// Receivers tell the types apart only by this extra.
								Intent intent2=new Intent("com.telrivio.dynamic.newopreate.action");
								intent2.putExtra("index", 1);
	    	                    ApplicationBase.instance.sendBroadcast(intent2);
							}
							else if(type.equals("blog_praise"))
							{
								// Unlike "blog", this type and the three after it also notify the
								// comment-list action with the same index and set the message red
								// dot. They leave the newfollow and newdynamic preferences alone.
								Intent intent2=new Intent("com.telrivio.dynamic.newopreate.action");
								 intent2.putExtra("index", 2);
	    	                    ApplicationBase.instance.sendBroadcast(intent2);
	    	                    Intent intentMG=new Intent("com.telrivio.dynamic.newopreate.commentlist.action");
	    	                    ApplicationBase.instance.sendBroadcast(intentMG.putExtra("index", 2));
	    	                    (new RedDotStore()).setMoreSetMess(true);
							}
							else if(type.equals("blog_comment"))
							{
								Intent intent2=new Intent("com.telrivio.dynamic.newopreate.action");
								intent2.putExtra("index", 3);
	    	                    ApplicationBase.instance.sendBroadcast(intent2);
	    	                    Intent intentMG=new Intent("com.telrivio.dynamic.newopreate.commentlist.action");
	    	                    ApplicationBase.instance.sendBroadcast(intentMG.putExtra("index", 3));
	    	                    (new RedDotStore()).setMoreSetMess(true);
							}
							else if(type.equals("blog_my")){
								Intent intent2=new Intent("com.telrivio.dynamic.newopreate.action");
								intent2.putExtra("index", 4);
	    	                    ApplicationBase.instance.sendBroadcast(intent2);
	    	                    Intent intentMG=new Intent("com.telrivio.dynamic.newopreate.commentlist.action");
	    	                    ApplicationBase.instance.sendBroadcast(intentMG.putExtra("index", 4));
	    	                    (new RedDotStore()).setMoreSetMess(true);
							}
							else if(type.equals("favorite")){
								Intent intent2=new Intent("com.telrivio.dynamic.newopreate.action");
								intent2.putExtra("index", 5);
	    	                    ApplicationBase.instance.sendBroadcast(intent2);
	    	                    Intent intentMG=new Intent("com.telrivio.dynamic.newopreate.commentlist.action");
	    	                    ApplicationBase.instance.sendBroadcast(intentMG.putExtra("index", 5));
	    	                    (new RedDotStore()).setMoreSetMess(true);
							}
							else if(type.equals("maintab_sip"))//切换排行榜开关
							{
								// Each such tip flips the stored value. "1" becomes "0", and
								// anything else, including the default "0" when nothing is stored,
								// becomes "1". Two of these tips in one response cancel each other
								// out.
								String rankSwitch=SharedPrefs.getString("ranklist_control","0");
								SharedPrefs.setString("ranklist_control", "1".equals(rankSwitch)?"0":"1");
								Intent intent2=new Intent("com.telrivio.main_tab_close_rank.cation");
	    	                    ApplicationBase.instance.sendBroadcast(intent2);
							}
						}
						}
					}
				}
			}
		} catch (JSONException e) {
			// A parse failure is only printed, and the caller gets no signal.
			e.printStackTrace();
		}
	}



	public static Boolean handleUrl(String routerUrl,Context context) {
		boolean isDispose=true;
		final String uiClose = "ui://close";
		// A null or empty string counts as handled, so callers do nothing further with it.
		if(StringUtil.isEmpty(routerUrl)){
			return true;
		}else if(routerUrl.equals(uiClose)){
			// Closes the ad dialog only while its static instance is set. Otherwise the close
			// request is simply consumed.
			if(WebAdDialogActivity.instance != null){
				WebAdDialogActivity.instance.finish();
			}
			return true;
		}else if(routerUrl.equals("telrivio://TFOUND") || routerUrl.equals("telrivio://TFOUND5")){
			//不做处理
		}else if(routerUrl.startsWith("telrivio://giftshop")){
			//礼物商店标签 ：telrivio://giftshop?userid=xxx">礼物商店</tag>
			String userId =routerUrl .replace("telrivio://giftshop?", "");
			userId=userId.replace("userid=", "");
			userId=userId.replace("\">礼物商店</tag>","");
			Intent intentxx = new Intent(context, GiftShopActivity.class);
			intentxx.putExtra("userId", userId);
			context.startActivity(intentxx);
		}else if(routerUrl.startsWith("telrivio://share")){
			//<tag text="分享" action="telrivio://share" />
			//<tag text="分享weixin_timeline" action="telrivio://share?method=weixin_timeline" />
			String type = "";
			// Filled only in the parameter branch. The bare share route opens the share screen
			// without an entity.
			ShareEntity shareEntity = new ShareEntity();
			if(routerUrl.equals("telrivio://share")){
				Intent intent = new Intent(context, ShareUsActivity.class);
				intent.putExtra("fromindex", 2);
				context.startActivity(intent);
			}else if(routerUrl.contains("&")){
				 String[] share_contant =  routerUrl.substring(routerUrl.indexOf("?") + 1).split("&");
				 for(int i=0;i<share_contant.length;i++){
					 String string = share_contant[i];
					 if(string.contains("title=")){
						 String title  = string.replace("title=", "");
						 shareEntity.setTitle(title);
					 }else if(string.contains("body=")){
						 String body = string.replace("body=", "");
						 shareEntity.setBody(body);
					 }else if(string.contains("img=")){
						 String imageUrl = string.replace("img=", "");
						 shareEntity.setImgurl(imageUrl);
					 }else if(string.contains("url=")){
						 String shareUrl = string.replace("url=", "");
						 shareEntity.setUrl(shareUrl);
					 }else if(string.contains("method=")){
						 type = string.replace("method=", "");
						 shareEntity.setType(type);
					 }
				 }
				 // Without a method piece, the entity is built but nothing is shared. An unknown
				 // method also does nothing.
				 if(!StringUtil.isEmpty(type)){
						if (type.equals("weixin_timeline")) {
							(new ShareSender()).shareToWeixinTimeline(shareEntity, context);
						} else if (type.equals("weixin_friend")) {
							(new ShareSender()).shareToWeixinFriend(shareEntity);
						} else if (type.equals("weibo")) {
							Intent intent = new Intent(context, ShareUsActivity.class);
							intent.putExtra("shareEntity", shareEntity);
							intent.putExtra("fromindex", 3);
							context.startActivity(intent);
						} else if (type.equals("qq")) {
							(new ShareSender()).shareToQQ(shareEntity, context);
						} else if (type.equals("qqzone")) {
							(new ShareSender()).shareToQzone(shareEntity, context);
						} else if (type.equals("sms")) {
							(new ShareSender()).shareBySms(shareEntity.getBody(), context);
						} 
					}
			}else{//获取默认的分享内容
				// With a single parameter, the share content comes from ShareHelper's stored
				// entities instead of the URL. The method names the URL uses differ from the
				// entity types, for example weixin_timeline matches weixin_moments and weibo
				// matches sina_weibo.
				List<ShareEntity> entities = ShareHelper.getShareEntities();
				// If the URL does not contain "?method=", type stays the whole URL, no branch
				// matches and nothing is shared.
				type = routerUrl.replace("telrivio://share?method=", "");
				// Every stored entity of the matching type is shared in list order, so duplicates
				// in the list cause repeated shares or screens.
				for(int k=0;k<entities.size();k++){
					ShareEntity entity = entities.get(k);
					if(!StringUtil.isEmpty(type)){
					 if(type.equals("weixin_timeline")){
						 if(entity.getType().equals("weixin_moments")){
							 (new ShareSender()).shareToWeixinTimeline(entity, context);
						 }
					 }else if(type.equals("weixin_friend")){
						 if(entity.getType().equals("weixin")){
							 (new ShareSender()).shareToWeixinFriend(entity);
						 }
					 }else if(type.equals("weibo")){
						 if(entity.getType().equals("sina_weibo")){
						    Intent intent = new Intent(context, ShareUsActivity.class);
						    intent.putExtra("shareEntity", entity);
						    intent.putExtra("fromindex", 4);
						    context.startActivity(intent);
						 }
					 }else if(type.equals("qq")){
						 if(entity.getType().equals("qq")){
							 (new ShareSender()).shareToQQ(entity, context);
						 }
					 }else if(type.equals("qqzone")){
						 if(entity.getType().equals("qzone")){
							 (new ShareSender()).shareToQzone(entity, context);
						 }
					 }else if(type.equals("sms")){
						 if(entity.getType().equals("sms")){
							 (new ShareSender()).shareBySms(entity.getBody(), context);
						 }
					}
				  }
				}
			}
		}else if(routerUrl.startsWith("telrivio://userinfo")){
			//<tag text="昵称" action="telrivio://userinfo?userid=xxx" /> //打开个人信息
           AppLogs.logWarning("linkrouter", "用户详情标签:"+routerUrl);
			// Everything after the prefix becomes the id, so any extra parameters end up inside
			// the extra.
			String userId =routerUrl.replace("telrivio://userinfo?userid=", "");
			Intent intentxx = new Intent(context, UserInfoDetailActivity.class);
			intentxx.putExtra("userid", userId);
			context.startActivity(intentxx);
		}else if(routerUrl.startsWith("telrivio://bloginfo")){
			//<tag text="[点击进入圈子]" action="telrivio://bloginfo?blogid=xxx" /> //动态详情
			String blogid =routerUrl.replace("telrivio://bloginfo?blogid=", "");
			// Same prefix stripping as the userinfo route. The remainder is passed as "blogid".
			Intent intentxx = new Intent(context, Dynamic_Details_Activity.class);
			intentxx.putExtra("blogid", blogid);
			context.startActivity(intentxx);
		}else if(routerUrl.startsWith("telrivio://dail")){
			//<tag text="快速聊天拨打" action="telrivio://dail?userid=xxx" />
			//<tag text="" action="telrivio://dail?userid=xxx"  img="dial.png" />
 			String userId =routerUrl.replace("telrivio://dail?userid=", "");
			// CallLauncher gets a UserInfo that carries only the user id. No other profile fields
			// are filled in here.
			UserInfo userInfo=new UserInfo();
			userInfo.setUserid(userId);
			CallLauncher.launchCall(userInfo);
		}else if(routerUrl.equals("telrivio://xiaomishu_offline")){
			//<tag text="小蜜书下线功能" action="telrivio://xiaomishu_offline" />
			 Intent webviews = new Intent(context, SetHelpActivity.class);
			 context.startActivity(webviews);
		}else if(routerUrl.startsWith("telrivio://sendmsg")){
			//<tag text="聊一聊" action="telrivio://sendmsg?userid=["+item.getUserid()+"]" />
			String userId =routerUrl.replace("telrivio://sendmsg?userid=", "");
			Intent intentx = new Intent(context, NewChatActivity.class);
			intentx.putExtra("userid", userId);
			context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://nearlist")){
			//<tag text="附近的人" action="telrivio://nearlist" />
			AppBroadcasts.sendMainTab1();
			// Each main-tab route sends its tab broadcast first, then the chatting-closed
			// broadcast, and starts no activity itself.
			AppBroadcasts.sendChattingClosed();
		}else if(routerUrl.equals("telrivio://bloglist")){
			//<tag text="频道" action="telrivio://bloglist" />
			AppBroadcasts.sendMainTab2();
			AppBroadcasts.sendChattingClosed();
		}else if(routerUrl.equals("telrivio://ranklist")){
			//<tag text="排行榜" action="telrivio://ranklist" />
			AppBroadcasts.sendMainTab3();
			AppBroadcasts.sendChattingClosed();
		}else if(routerUrl.equals("telrivio://messagelist")){
			//<tag text="未读消息" action="telrivio://messagelist" />
			AppBroadcasts.sendMainTab4();
			AppBroadcasts.sendChattingClosed();
		}else if(routerUrl.equals("telrivio://my")){
			//<tag text="我" action="telrivio://my" />
			AppBroadcasts.sendMainTab5();
			AppBroadcasts.sendChattingClosed();
		}else if(routerUrl.startsWith("telrivio://blog")){
			//<tag text="我的圈子" action="telrivio://blog?userid=xxx&nickname=xxx" />
			if(routerUrl.contains("&")){
				String[] info_contant =  routerUrl.split("&", -1);
				String	userId=info_contant[0].replace("telrivio://blog?userid=", "");
				String nickName =info_contant[1].replace("nickname=", "");
				Intent intent1=new Intent(context, MyBlogActivity.class);
				intent1.putExtra("userid",userId);
				intent1.putExtra("userName",nickName);
				context.startActivity(intent1);
			}else{
				//<tag text="我的动态" action="telrivio://blog" />
				Intent intent1=new Intent(context, MyBlogActivity.class);
				// Without "&" the current user's own blog is opened, using the id and nickname in
				// ApplicationBase.userInfo.
				intent1.putExtra("userid",ApplicationBase.userInfo.getUserid());
				intent1.putExtra("userName",ApplicationBase.userInfo.getNickname());
				context.startActivity(intent1);
			}
		}else if(routerUrl.equals("telrivio://follow")){
			//<tag text="我的关注" action="telrivio://follow" />
			 Intent intentx = new Intent(context, FocusListActivity.class);
	    	 context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://funs")){
			//<tag text="我的粉丝" action="telrivio://funs" />
			 Intent intentx = new Intent(context, FansListActivity.class);
	    	 context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://settings")){
			//<tag text="设置" action="telrivio://settings" />
			 Intent intentx = new Intent(context, MoreSettingActivity.class);
	    	 context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://feedback")){
			//<tag text="反馈" action="telrivio://feedback" />
			 Intent intentx = new Intent(context, SetFanngkActivity.class);
	    	 context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://noalarm")){
			//<tag text="勿扰设置" action="telrivio://noalarm" />
			Intent intentx = new Intent(context, SetNotDisturbActivity.class);
			context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://mycredit")){
			//<tag text="我的积分" action="telrivio://mycredit" />
			Intent intentx = new Intent(context, MyWalletActivity.class);
			context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://setinfo")){
			//<tag text="设置生日,自我介绍。。" action="telrivio://setinfo" />
			Intent intentx = new Intent(context, UserBaseInfoActivity.class);
			// The current user's profile object is passed to the editor. The voice-signature route
			// below sends the same object plus "openRecord".
			intentx.putExtra("UserInfo", ApplicationBase.userInfo);
			context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://signsound")){
			//<tag text="更新我的语音签名" action="telrivio://signsound" />
			Intent intentx = new Intent(context, UserBaseInfoActivity.class);
			intentx.putExtra("UserInfo", ApplicationBase.userInfo);
			intentx.putExtra("openRecord", true);
			context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://myalbum")){
			//<tag text="我的相册" action="telrivio://myalbum" />
			ActivityLauncher.launch(ViewEventTag.View_UserPhoto, context, PhotoParamsBuilder.build(ApplicationBase.loginInfo.getUserid(),true,ApplicationBase.userInfo.getNickname()));
		}else if(routerUrl.equals("telrivio://tasklist")){
			//<tag text="兑换金币" action="telrivio://tasklist" />
			Intent intent = new Intent(context, FreeEarnCoinActivity.class);
			context.startActivity(intent);
		}else if(routerUrl.equals("telrivio://shopping")){
			//<tag text="积分商城" action="telrivio://shopping" />
			Intent intentx = new Intent(context,SetHelpActivity.class);
			intentx.putExtra("helpName", "PointsMall");
			context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://randomchat")){
			//<tag text="随机匹配" action="telrivio://randomchat" />
			Intent intentxx = new Intent(ApplicationBase.instance, BoySearchingActivity.class);
			// The intent is built with the application context and marked as a new task. It is
			// still started through the given context.
			intentxx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentxx);
		}else if(routerUrl.equals("telrivio://callcharge")){
			//<tag text="通话连接金" action="telrivio://callcharge" />
			Intent intentx = new Intent(context,CallChargeSetActivity.class);
			context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://check_upgrade")){
			//<tag text="检查新版本" action="telrivio://check_upgrade" />
			Intent intentx = new Intent(context,SetAboutActivity.class);
			intentx.putExtra("check_upgrade", true);
			context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://viplist")){
			//<tag text="开通vip" action="telrivio://viplist" />
			Intent intentx = new Intent(context,VipActivity.class);
			context.startActivity(intentx);
		}else if(routerUrl.equals("telrivio://car_verify")){
			//<tag text="车辆认证" action="telrivio://car_verify" />
			if(ApplicationBase.userInfo != null){
				// Verification codes: "1" opens the certificate view, "3" shows the
				// waiting-for-review toast, and any other value opens the submit screen.
				if(ApplicationBase.userInfo.getCar_verify().equals("1")){
					context.startActivity(new Intent(context,ShowAuthCarActivity.class));
				}else if(ApplicationBase.userInfo.getCar_verify().equals("3")){
					  MessageUtil.getInstance();
					  MessageUtil.showToast("你已经提交认证，请等待系统审核");
				}else{
					context.startActivity(new Intent(context,SetYourCarActivity.class));
				}
			 }
		}else if(routerUrl.equals("telrivio://avatar_verify")){
			//<tag text="头像认证" action="telrivio://avatar_verify" />
			if(ApplicationBase.userInfo.getAvatar_verify().equals("1")){
				// Same scheme as car verification. "0" and any code other than "1" or "3" both
				// lead to the submit screen.
				context.startActivity(new Intent(context,ShowAuthPhotoActivity.class));
			}else if(ApplicationBase.userInfo.getAvatar_verify().equals("0")){
				context.startActivity(new Intent(context,SetYourPhotoActivity.class));
			}else if(ApplicationBase.userInfo.getAvatar_verify().equals("3")){
				MessageUtil.showToast("你已经提交认证，请等待系统审核");
			}else{
				 context.startActivity(new Intent(context,SetYourPhotoActivity.class));
			}
		}else if(routerUrl.equals("telrivio://modellist")){
			Intent intent = new Intent(context, GetMedalListActivity.class);
			context.startActivity(intent);
		}else if(routerUrl.equals("telrivio://payment")){
			//<tag text="充值" action="telrivio://payment" />
			Intent intentx = new Intent(context,MyWalletActivity.class);
			context.startActivity(intentx);
		}else if(routerUrl.startsWith("telrivio://copy?body=")){
			//<tag text="-代金券" action="telrivio://copy?body=绿袜子" />
			String code = routerUrl.replace("telrivio://copy?body=","");
			try {
				// Percent-decoding turns "a%20b" into "a b" and "+" into a space. If decoding
				// fails, the raw text after "body=" is copied as written.
				code=URLDecoder.decode(code, "utf-8");
				} catch (UnsupportedEncodingException e) {
					//解码失败时复制原文
				} catch (IllegalArgumentException e) {
					//解码失败时复制原文
				}
			// The copy goes to the system clipboard and replaces what was there, and the toast
			// confirms it.
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
			cmb.setText(code);  
			Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();  
		}else if(routerUrl.startsWith("webview://")){ 
			//打开一个webview
			String prefixUrl = "webview://";
			String content_url=routerUrl.substring(routerUrl.indexOf(prefixUrl)+prefixUrl.length(), routerUrl.length());
			if(content_url.contains("http//")){//android APP对网址处理
				content_url=content_url.replace("http//", "http://");
			}
			String tempName="";
			String tempValue="";
			if(routerUrl.indexOf("?")!=-1){
				 String data=routerUrl.substring(routerUrl.indexOf("?")+1, routerUrl.length()); 
				 String[] strs=data.split("&");
				 if(strs!=null && strs.length>0){
					 String[] strs2=strs[0].split("=");
					 if(strs2!=null && strs2.length>1){
						 tempName=strs2[0];
						 tempValue=strs2[1];
					 }
				 }
			}
			// The page opens in the in-app help screen with "url" always set and "title" only when
			// found.
			Intent intent=new Intent(context,SetHelpActivity.class);
			if(tempName.equals("title")){
				intent.putExtra("title", tempValue);	
			}
			intent.putExtra("url", content_url);	
			context.startActivity(intent);
			// A webview link is reported as not consumed, even though it was opened, so callers
			// can still act on it.
			isDispose=false;
		}else if(routerUrl.startsWith("goto://")){
			// goto links are also reported as not consumed. The URL gets the same "http//" repair
			// and is handed to the system as ACTION_VIEW, so another app may open it.
			isDispose=false;
			String prefixUrl = "goto://";
			String content_url=routerUrl.substring(routerUrl.indexOf(prefixUrl)+prefixUrl.length(), routerUrl.length());
			if(content_url.contains("http//")){//android APP对网址处理
				content_url=content_url.replace("http//", "http://");
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url_Uri = Uri.parse(content_url);        
			intent.setData(content_url_Uri);
			context.startActivity(intent); 
		}else{
			isDispose=false;
		}
		// The primitive result is boxed into Boolean on return.
		return isDispose;
	}

}
