/*
 * Static builders for single requests to the app's HTTP services. Each request method creates a
 * fresh HttpHelper, fills PostParams or a query string, and returns the HttpResult from its post
 * or get call unchanged. buildLoginParams and buildMessageUrl only build strings and send nothing.
 * Every value is concatenated into the body or URL exactly as the caller passes it.
 */
package com.elvoria.model.net;

import android.net.Uri;

import com.elvoria.control.device.DeviceInfo;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParam;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.user.model.UserLoginInfo;
import com.dorrerel.http.MyCrpty;

import java.util.ArrayList;

/**
 * 请求工厂. <br/>
 * 应该都是写一些简单的请求方法. <br/>
 */
public final class RequestFactory {
    
    /**
     * Builds the login form body from the user record plus device identifiers. The password is
     * passed through MyCrpty.serverCrptyEncrypt with a fixed key. pwd is MyCrpty.MD5 applied to
     * MyCrpty.MD5(pwdStr) with that same key appended.
     */
    public static String buildLoginParams(UserLoginInfo usersInfo){
        String userCountry = usersInfo.getUserCountry();
        String username = usersInfo.getLoginUserName();
        String userPassword = usersInfo.getUserPassword();
        String userToken = usersInfo.getToken();
        String userId = usersInfo.getUserid(); 
        String userImei = DeviceUtils.getCachedDeviceId();
        String userMac = NetworkUtil.getMacAddress2();
        String userImsi = DeviceInfo.getImsi();
        // A null token becomes empty; otherwise string concatenation would put the text "null"
        // into both pwdStr and the body.
        if(userToken == null){
            userToken = "";
        }
        String MD5Pass = MyCrpty.serverCrptyEncrypt(userPassword, "YOUR_SERVER_CRYPT_KEY");
        // The fixed order is username, country, encrypted password, UDID, IMEI, MAC, IMSI, token;
        // changing the order or any field changes pwd.
        String pwdStr = username + userCountry + MD5Pass + DeviceInfo.getUdid() + userImei + userMac + userImsi + userToken;
        String pwd = MyCrpty.MD5((MyCrpty.MD5(pwdStr)+ "YOUR_SERVER_CRYPT_KEY"));
        String params = "udid=" + DeviceInfo.getUdid() + "&userid=" + userId
                + "&token=" + userToken + "&pwd=" + pwd + "&mobile=" + username
                + "&country=" + userCountry + "&password=" + MD5Pass
                + "&imei=" + userImei + "&mac=" + userMac + "&imsi=" + userImsi;
        return params;
    }
    
    /**
     * Posts mode "noserver", the platform, the app version name and the given index as plain
     * fields.
     */
    public static HttpHelper.HttpResult fetchDistributer(int volcode){
        HttpHelper postContact = new HttpHelper();
        HttpHelper.PostParams  parmesList = new HttpHelper.PostParams();
        parmesList.addParam("mode", "noserver");
        String url = "http://distributer.app-service.example/abc.php";
        parmesList.addParam("platform", "Android");
        parmesList.addParam("version", DeviceUtils.getVersionName());
        parmesList.addParam("index", volcode);
        HttpResult ret = postContact.post(url, parmesList);
        return ret;
    }
    
    /**
     * Each id becomes its own id[] field, in list order; an empty list posts no ids at all.
     */
    public static HttpResult deletePhotos(ArrayList<Long> id){
        HttpHelper http = new HttpHelper();
        String requesUrl = "http://album.app-service.example/photo_delete.php";
        PostParams pad = new PostParams();
        for (int i = 0; i < id.size(); i++) {
            PostParam p= new PostParam("id[]", id.get(i).longValue(), false);
            pad.addParam(p);
        }
        HttpResult hr = http.post(requesUrl, pad);
        return hr;
    }
    
    /**
     * The media path goes in with true as the third PostParam argument and hasFile set, the same
     * pattern uploadAttachment uses; duration is a plain field.
     */
    public static HttpResult uploadMedia(String aFilePath,String time) {
        String url = "http://user.app-service.example/upmedia.php";
        HttpHelper http = new HttpHelper();
        PostParams pad = new PostParams();
        PostParam p= new PostParam("media", aFilePath, true);
        pad.addParam(p);
        PostParam tim = new PostParam("duration", time, false);
        pad.addParam(tim);
        pad.hasFile = true;
        HttpResult hr = http.post(url, pad);
        return hr;
    }
    
    /**
     * The weight is the 1-based list position keyed by photo id; for example, ids [42, 7] post
     * weights[42]=1 and weights[7]=2.
     */
    public static HttpHelper.HttpResult sortPhotos(ArrayList<Long> id){
    	HttpHelper http = new HttpHelper();
        String requesUrl = "http://album.app-service.example/photo_sort.php";
        PostParams pad = new PostParams();
        for (int i = 0; i < id.size(); i++) {
            PostParam p= new PostParam( "weights[" + id.get(i) + "]", i+1);
            pad.addParam(p);
        }
        pad.hasFile = false;
        HttpResult hr = http.post(requesUrl, pad);
        return hr;
    }
    
    /**
     * Plain post of the two fields, using the helper's default timeouts.
     */
    public static HttpResult sendFeedback(String contact,String content) {
        HttpHelper httpNet = new HttpHelper();
        PostParams httpPostList = new PostParams();
        String postUrl = "http://setting.app-service.example/feedback.php";
        httpPostList.addParam("contact", contact);
        httpPostList.addParam("content", content);
        HttpResult xmlRes = httpNet.post(postUrl,httpPostList);
        return xmlRes;
    }
    
    public static HttpResult uploadAttachment(String aFilePath,String mediatype) {
        String url = "http://message.app-service.example/upload.php";
        HttpHelper httpNet = new HttpHelper();
        httpNet.connectTimeout = 5000;
        httpNet.readTimeout = 30000;
        // The file field goes in through the constructor and mediatype is added after it; this
        // call also sets the longest readTimeout in the class.
        PostParams pad = new PostParams(new PostParam("attachment", aFilePath, true));
        pad.addParam("mediatype", mediatype);
        pad.hasFile = true;
        HttpResult httpResult = httpNet.post(url, pad);
        return httpResult;
    }
    
    /**
     * mid is appended as given, then the URL is parsed and re-serialized through Uri.
     */
    public static String buildMessageUrl(String mid) {
        String url = "http://message.app-service.example/geturl.php?mid=" + mid;
        Uri uri = Uri.parse(url);
        return uri.toString();
    }
    
    /**
     * GET with no parameters; its connectTimeout of 15000 is the largest here, the other GETs use
     * 5000.
     */
    public static HttpHelper.HttpResult getGiftList() {
        String url = "http://gift.app-service.example/gift_list";
        HttpHelper httpNet = new HttpHelper();
        httpNet.connectTimeout = 15000;
        HttpHelper.HttpResult xmlRes = httpNet.get(url);
        return xmlRes;
    }
    
    /**
     * All three values go into the query unchanged; for example, offset "20" and limit "10" end
     * the URL with offset=20&limit=10.
     */
    public static HttpHelper.HttpResult getMyGifts(String userid,String offset,String limit) {
        String url = "http://gift.app-service.example/my_gift" + "?userid=" + userid + "&offset=" + offset + "&limit=" + limit;
        HttpHelper httpNet = new HttpHelper();
        httpNet.connectTimeout = 5000;
        HttpHelper.HttpResult xmlRes = httpNet.get(url);
        return xmlRes;
    }
    
    public static HttpHelper.HttpResult sendGift(String toUserId,String giftId,String num,String bloId) {
        String url = "";
        // blog_id is included only when bloId is non-empty; otherwise the query carries only id,
        // userid and num.
        if(StringUtil.isEmpty(bloId)){
            url = "http://gift.app-service.example/gift_send" + "?id=" + giftId + "&userid=" + toUserId + "&num=" + num;
        }else{
            url = "http://gift.app-service.example/gift_send" + "?id=" + giftId + "&userid=" + toUserId + "&blog_id=" + bloId + "&num=" + num;
        }
        HttpHelper httpNet = new HttpHelper();
        httpNet.connectTimeout = 5000;
        HttpHelper.HttpResult xmlRes = httpNet.get(url);
        return xmlRes;
    }

    /**
     * startChat, quitChat and initChat are the same GET with no added parameters and differ only
     * in the path.
     */
    public static HttpHelper.HttpResult startChat() {
        String url = "http://chat.app-service.example/start.php";
        HttpHelper httpNet = new HttpHelper();
        httpNet.connectTimeout = 5000;
        HttpHelper.HttpResult xmlRes = httpNet.get(url);
        return xmlRes;
    }

    public static HttpHelper.HttpResult quitChat() {
        String url = "http://chat.app-service.example/quit.php";
        HttpHelper httpNet = new HttpHelper();
        httpNet.connectTimeout = 5000;
        HttpHelper.HttpResult xmlRes = httpNet.get(url);
        return xmlRes;
    }
    
    public static HttpHelper.HttpResult initChat() {
        String url = "http://chat.app-service.example/init.php";
        HttpHelper httpNet = new HttpHelper();
        httpNet.connectTimeout = 5000;
        HttpHelper.HttpResult xmlRes = httpNet.get(url);
        return xmlRes;
    }
    
}
