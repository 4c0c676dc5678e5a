/*
 * Sends app events as Android broadcasts. Each static method builds an Intent with a fixed action
 * string, puts any payload into extras under fixed keys, and sends it. Most methods send through
 * the shared ApplicationBase.instance, so that instance must be set before they are called. The
 * background and user-info methods use the Context the caller passes instead. A receiver gets an
 * event only if it filters on the same action string, and it must read the same extra keys used
 * here. No method returns a value or reports whether anyone received the event.
 */
package com.elvoria.model.broadcast;

import android.content.Context;
import android.content.Intent;

import com.elvoria.user.model.UserInfo;
import com.telrivio.ApplicationBase;

/**
 * 程序广播发送
 */
public final class AppBroadcasts{
    /** 应用内广播的接收权限（签名级），其它应用发不进来 */
    public static final String PERMISSION = "com.telrivio.permission.INTERNAL_BROADCAST";

    /**
     * The five tab methods differ only in the last segment of the action, tab1 to tab5, and carry
     * no extras, so a receiver tells the tabs apart by action alone.
     */
    public final static void sendMainTab1(){
    	Intent intent=new Intent("com.telrivio.show.main.tab1");
        ApplicationBase.instance.sendBroadcast(intent);
    }

    public final static void sendMainTab2(){
        Intent intent=new Intent("com.telrivio.show.main.tab2");
        ApplicationBase.instance.sendBroadcast(intent);
    }

    public final static void sendMainTab3(){
        Intent intent=new Intent("com.telrivio.show.main.tab3");
        ApplicationBase.instance.sendBroadcast(intent);
    }
    
    public final static void sendMainTab4(){
        Intent intent=new Intent("com.telrivio.show.main.tab4");
        ApplicationBase.instance.sendBroadcast(intent);
    }
    
    public final static void sendMainTab5(){
        Intent intent=new Intent("com.telrivio.show.main.tab5");
        ApplicationBase.instance.sendBroadcast(intent);
    }
    
    //聊天界面关闭广播，提示刷新消息
    public final static void sendChattingClosed(){
    	// Carries no extras, so receivers learn only that a chat screen closed and get no id for
    	// it.
    	Intent intent=new Intent("com.telrivio.msg.refresh.chatting_close");
    	ApplicationBase.instance.sendBroadcast(intent);
    }
    
    //进入后台广播
    public final static void sendBackgroundOn(Context con){
    	// Sends through the caller's Context rather than ApplicationBase.instance; a null con
    	// throws NullPointerException.
    	Intent intent=new Intent("com.telrivio.start.backgroud.on.action");
    	con.sendBroadcast(intent);
    }
    
  //离开后台广播
    public final static void sendBackgroundOff(Context con){
        Intent intent=new Intent("com.telrivio.start.backgroud.off.action");
        con.sendBroadcast(intent);
    }

    /**
     * 网页登录成功
     */
    public final static void sendWebLoginSuccess(){
        Intent intent=new Intent("com.telrivio.login.web.success.action");
        ApplicationBase.instance.sendBroadcast(intent);
    }
    
    public static void sendShowMorePoint() {
    	Intent intent = new Intent("com.telrivio.show.more.point");
    	ApplicationBase.instance.sendBroadcast(intent);
	}
    
    /**
     * 微信登录
     * @param token
     * @param openid
     */
    public static void sendWxLogin(String token, String openid) {
    	Intent intent = new Intent("com.telrivio.login.wx.action");
    	// setPackage limits delivery to receivers inside this app's own package, so the token and
    	// openid extras do not reach other apps; no other method here sets a package.
    	intent.setPackage(ApplicationBase.instance.getPackageName());
    	intent.putExtra("token", token);
    	intent.putExtra("openid", openid);
    	ApplicationBase.instance.sendBroadcast(intent);
	}
    
    /**
     * 关闭主页面 
     * @param erronContact 错误提示
     */
    public final static void sendCloseMainTab(String erronContact){
    	Intent intent=new Intent("com.telrivio.close.maintab");
    	// A null message is still put, as a null extra under the key erronContact.
    	intent.putExtra("erronContact", erronContact);
    	ApplicationBase.instance.sendBroadcast(intent);
    }
    
    //个人资料修改之后，发送广播
    public static void sendUserInfoRefresh(Context con, UserInfo item){
    	// A null item sends nothing, so receivers get no refresh signal at all in that case.
    	if(item!=null){
    		Intent intent = new Intent("com.telrivio.user.info.refresh.action");
    		// Each of the seven getters is read once at send time; the Intent holds those returned
    		// values, not the UserInfo object.
    		intent.putExtra("userid", item.getUserid());
    		intent.putExtra("avatar", item.getAvatar());
    		intent.putExtra("nickname", item.getNickname());
    		intent.putExtra("distance", item.getDistance());
    		intent.putExtra("signtext",  item.getSigntext());
    		intent.putExtra("height", item.getHeight());
    		intent.putExtra("weight", item.getWeight());
            con.sendBroadcast(intent);
    	}
    }
    //发送通话状态
    public static void sendCallState(int state){
    	Intent intent = new Intent("com.telrivio.call.state.action");
    	intent.putExtra("callState", state);
    	ApplicationBase.instance.sendBroadcast(intent);
    }
    
  //弹出提示
  	public static void sendPopTips(String text){
  		Intent intent = new Intent("com.telrivio.user.poptips.action");
  		// The tip text goes under the key contact; sendOpenMusic uses the same key for a Boolean,
  		// so a receiver must check the action before reading it.
  		intent.putExtra("contact", text);
  		ApplicationBase.instance.sendBroadcast(intent);
  	}
  	
  	public static void sendOpenMusic(Boolean bb){
  		Intent intent = new Intent("com.telrivio.user.open.music.action");
  		// A Boolean argument matches putExtra's Serializable overload, so a null bb is stored as
  		// null instead of failing on unboxing.
  		intent.putExtra("contact", bb);
  		ApplicationBase.instance.sendBroadcast(intent);
  	}
  	
  	/** 发送礼物动画广播  @param path 礼物图片地址  @param num 礼物数量 */
  	public static void sendShowGiftAnimation(String path, String num, int type){
  		Intent intent = new Intent("com.telrivio.intent.action.SHOW_GIFT_ANIMATION");
  		intent.putExtra("gift_image_url", path);
  		intent.putExtra("gift_number", num);
  		intent.putExtra("type", type);
  		// Sent as an ordered broadcast with no receiver permission, so receivers run one at a time
  		// in priority order, and any of them can abort it before later ones see it. The count is
  		// sent as a String, not a number.
  		ApplicationBase.instance.sendOrderedBroadcast(intent, null);
  	}
  	
  	//获取最新推荐
  	public static void sendGetNewCommend(){
  		Intent intent = new Intent("com.telrivio.get.newcommend.action");
  		ApplicationBase.instance.sendBroadcast(intent);
  	}
  	
  	
  	//发送动态失败广播
  	public static void sendBlogFail(String orFile){
  		Intent intent=new Intent("com.telrivio.sendblog.fail.action");  		
  		intent.putExtra("blogid", orFile);
  		ApplicationBase.instance.sendBroadcast(intent); 
  	}
  	
    //个人动态相关
    //分享秀选择图片
    public final static void sendDynamicPicChoose(String picPath,int tag){
   	 Intent intent=new Intent("com.telrivio.dynamic.pic.choose.action");
   	 intent.putExtra("pic_path", picPath);
   	 // The key event_tag is also used by sendShareShow and sendFansFocusOperate.
   	 intent.putExtra("event_tag", tag);
	 ApplicationBase.instance.sendBroadcast(intent);
   }
    
    //上传图片提示
    public final static void sendUploadPicTips(){
      	 Intent intent=new Intent("com.telrivio.dynamic.uploadpic.tips.action");
   	     ApplicationBase.instance.sendBroadcast(intent);
    }
    
    //分享秀
    public final static void sendShareShow(int tag){
   	 Intent intent=new Intent("com.telrivio.dynamic.shareshow.action");
   	 intent.putExtra("event_tag", tag);
   	 ApplicationBase.instance.sendBroadcast(intent);
   }
    
    //关注和取消关注操作广播
    public final static void sendFansFocusOperate(int tag,int fansFocusBlog,String blogid){
   	 Intent intent=new Intent("com.telrivio.view.action_fans_and_focus_operate");
   	 intent.putExtra("event_tag", tag);
   	 intent.putExtra("fans_focus_blog", fansFocusBlog);
   	 intent.putExtra("blog_id", blogid);   	 
   	 ApplicationBase.instance.sendBroadcast(intent);
   }
    
}
