/*
 * Wraps the account endpoints for login, profile editing, avatar and car uploads and verification
 * lookups, each as a static call that blocks until the HTTP exchange ends. Every method builds its
 * request with a new HttpHelper, parses the JSON body only when the transport succeeded with HTTP
 * 200, and reads the server's errno and content fields. The two login methods also write the
 * parsed gender, isblank flag and password into shared preferences. Results come back as a
 * UserLoginInfo, an EventObject or a positional String array, depending on the call. saveBigHeader
 * chains a local save, uploadAvatar and a second local save.
 */
package com.elvoria.model.net.entry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.device.DeviceInfo;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.BitmapSaver;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.BitmapUtil;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.BaseResponse;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParam;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.elvoria.user.model.UserLoginInfo;
import com.elvoria.view.photo.PhotoSaver;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.http.MyCrpty;
import com.dorrerel.tools.SharePreferenceHelp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 登录及用户信息接口
 */
public final class UserNetApi {
	/**
	 * Passes String.valueOf(value), so a null argument is sent as the text "null". Every Java
	 * platform must support UTF-8, so the catch branch returns the raw text only in theory.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Sends the encrypted password, device identifiers and a signature as a GET query. The
	 * returned object carries errno and content; userid and token are set only when errno is 0 and
	 * both are present.
	 */
	public static UserLoginInfo loginByPassword(String areacode,String userName, String passWord) {
		UserLoginInfo info = new UserLoginInfo();
		HttpHelper helper = new HttpHelper();
        PostParams params = new PostParams();
        params.addParam("areacode", areacode);
        params.addParam("mobile", userName);
        params.addParam("password", MyCrpty.serverCrptyEncrypt(passWord, "YOUR_SIGN_KEY_16"));
        params.addParam("udid", DeviceInfo.getUdid());
        params.addParam("imei", DeviceUtils.getCachedDeviceId());
        params.addParam("imsi", DeviceInfo.getImsi());
        params.addParam("mac", NetworkUtil.getMacAddress2());
        // Signature: the inner MD5 covers areacode + mobile + encrypted password + udid + imei +
        // mac + imsi, joined with no separator; its hex digest gets the key string appended and is
        // hashed again. The server must rebuild the same order, which ends with mac then imsi.
        String pwd = MyCrpty.MD5((MyCrpty.MD5(areacode+userName+MyCrpty.serverCrptyEncrypt(passWord, "YOUR_SIGN_KEY_16")+DeviceInfo.getUdid()+DeviceUtils.getCachedDeviceId()+NetworkUtil.getMacAddress2()+DeviceInfo.getImsi())) + "YOUR_SIGN_KEY_16");
        params.addParam("pwd",pwd);
		// The query lists imsi before mac, unlike the signature's order; only the signature itself
		// depends on that order.
		HttpResult requestCallBackInfo = helper.get("http://api.example/login.php" + "?"
				+ "areacode=" + areacode + "&"
				+ "mobile=" + userName + "&"
				+ "password=" + MyCrpty.serverCrptyEncrypt(passWord, "YOUR_SIGN_KEY_16") + "&"
				+ "udid=" + DeviceInfo.getUdid() + "&"
				+ "imei=" + DeviceUtils.getCachedDeviceId() + "&"
				+ "imsi="+DeviceInfo.getImsi()+ "&"
				+ "mac=" +NetworkUtil.getMacAddress2()+ "&"
				+ "pwd=" + pwd);

		// Any transport failure or non-200 status skips parsing, and the else branch puts the HTTP
		// status (for example 500) into errno and the raw body into content.
		if (requestCallBackInfo.success
				&& requestCallBackInfo.statusCode == HttpURLConnection.HTTP_OK) {
			try {
				info = new UserLoginInfo();
				String result = requestCallBackInfo.body;
				AppLogs.logErrorTelrivio("=====用户登录===result===");
				// An empty body returns null rather than an info object, so callers must check for
				// null before reading errno.
				if (!StringUtil.isEmpty(result)) {
					JSONObject doc = JsonUtil.parse(result);
					// A body without errno yields -1, which counts as failure because only 0 fills
					// the login fields.
					int error = JsonUtil.getInt(doc, "errno", -1);
					String content = JsonUtil.getString(doc, "content");
					info.errno = error;
					info.content = content;
					if (error == 0) {
						String userid = JsonUtil
								.getString(doc, "userid");
						String token = JsonUtil
								.getString(doc, "token");
						String isblank = JsonUtil
								.getString(doc, "isblank");
						String gender = JsonUtil.getString(doc, "gender");
						String avatar = JsonUtil.getString(doc, "avatar");
						// Returns with errno 0 but no userid or token set, so errno alone does not
						// prove a usable login.
						if (StringUtil.isEmpty(userid)
								|| StringUtil.isEmpty(token)) {
							return info;
						}
						info.setUserCountry(areacode);
						info.setLoginUserName(userName);
						info.setUserPassword(passWord);
						info.setUserid(userid);
						info.setToken(token);
						info.setGender(gender);
						info.setAvatar(avatar);
						info.setIsblank(isblank);
						// Gender 1 is male, so any other number marks the user as female. A
						// missing or non-numeric gender or isblank throws NumberFormatException,
						// which the catch below logs; info keeps the setters already applied, but
						// the preferences after the failing parse are never written.
						SharedPrefs.setBoolean("isGirl", Integer.parseInt(gender) != 1); // 1是男
						ApplicationBase.prefs.edit().putInt("isblank", Integer.parseInt(isblank)).commit();
						SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("setPassword",passWord);
						// When isblank is "1", the calling thread sleeps three seconds and then
						// broadcasts the profile-completion action.
						if(isblank.equals("1")){
									Thread.sleep(3000);
									final Intent intent=new Intent("com.telrivio.perfect.information");
									ApplicationBase.instance.sendBroadcast(intent);
						}
					}
				} else {
					info = null;
				}
			} catch (Exception e) {
				AppLogs.logError(e);
			}
		} else {
			// errno holds an HTTP status here, not a server error code.
			info.errno = requestCallBackInfo.statusCode;
			info.content = requestCallBackInfo.body;
		}
		return info;
	}
	/**
	 * 第三方登录
	 * @param type
	 * @param access_token
	 * @param openid
	 */
	public static UserLoginInfo loginByThirdParty(String type,String access_token, String openid) {
		// The service type, access token and openid pass through encode() before going into the
		// query. The account password is not entered here; it comes back from the server encrypted
		// and is decrypted with the same key before it is stored. Area code and login name are
		// never set on the result.
		UserLoginInfo info = new UserLoginInfo();
		HttpHelper helper = new HttpHelper();
        // Signs the raw, unencoded values in the order type + access_token + openid + udid + imei
        // + mac + imsi, using the same double-MD5-with-key scheme as password login.
        String pwd = MyCrpty.MD5((MyCrpty.MD5(type+access_token+openid+DeviceInfo.getUdid()+DeviceUtils.getCachedDeviceId()+NetworkUtil.getMacAddress2()+DeviceInfo.getImsi())) + "YOUR_SIGN_KEY_16");
		HttpResult requestCallBackInfo = helper.get("http://api.example/connect.php" + "?"
				+ "type="+encode(type)+"&"
				+ "access_token="+encode(access_token)+"&"
				+ "openid=" + encode(openid) + "&"
				+ "udid=" + DeviceInfo.getUdid() + "&"
				+ "imei=" + DeviceUtils.getCachedDeviceId() + "&"
				+ "imsi="+DeviceInfo.getImsi()+ "&"
				+ "mac=" +NetworkUtil.getMacAddress2()+ "&"
				+ "pwd=" + pwd);

		if (requestCallBackInfo.success
				&& requestCallBackInfo.statusCode == HttpURLConnection.HTTP_OK) {
			try {
				info = new UserLoginInfo();
				String result = requestCallBackInfo.body;
				if (!StringUtil.isEmpty(result)) {
					JSONObject doc = JsonUtil.parse(result);
					int error = JsonUtil.getInt(doc, "errno", -1);
					String content = JsonUtil.getString(doc, "content");
					info.errno = error;
					info.content = content;
					if (error == 0) {
						String userid = JsonUtil
								.getString(doc, "userid");
						String token = JsonUtil
								.getString(doc, "token");
						String isblank = JsonUtil
								.getString(doc, "isblank");
						String gender = JsonUtil
								.getString(doc, "gender");
						String avatar = JsonUtil
								.getString(doc, "avatar");
						// Decrypts the password the server returned, which becomes both the stored
						// preference value and the info's password.
						String password = MyCrpty.serverCrptyDecryp(JsonUtil.getString(doc, "password"), "YOUR_SIGN_KEY_16");
						
						if (StringUtil.isEmpty(userid)
								|| StringUtil.isEmpty(token)) {
							return info;
						}
						info.setUserid(userid);
						info.setToken(token);
						info.setUserPassword(password);
						info.setIsblank(isblank);
						info.setGender(gender);
						info.setAvatar(avatar);
						SharedPrefs.setBoolean("isGirl", Integer.parseInt(gender) != 1); // 1是男
						ApplicationBase.prefs.edit().putInt("isblank", Integer.parseInt(isblank)).commit();
						SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("setPassword",password);
						// Same three-second wait and broadcast as in password login, shown when
						// the account's isblank flag is "1".
						if(isblank.equals("1")){
							Thread.sleep(3000);
							final Intent intent=new Intent("com.telrivio.perfect.information");
							ApplicationBase.instance.sendBroadcast(intent);
						}
					}
				} else {
					info = null;
				}
			} catch (Exception e) {
				AppLogs.logError(e);
			}
		} else {
			info.errno = requestCallBackInfo.statusCode;
			info.content = requestCallBackInfo.body;
		}
		return info;
	}
	
	/**
	 * 编辑用户信息
	 * @param myUsersInfo
	 */
    public static EventObject updateUserInfo(UserInfo myUsersInfo) {
    	// success is set only from the HTTP result: a 200 response sets it to true and puts
    	// BaseResponse's content in data, whatever errno the server returned. Otherwise data holds
    	// the raw body.
    	EventObject event = new EventObject(false);
        HttpHelper helper = new HttpHelper();
        PostParams params = new PostParams();
        params.addParam( "nickname",  myUsersInfo.getNickname());
        params.addParam( "birthday",  myUsersInfo.getBirthday());
        params.addParam( "gender",  myUsersInfo.getGender());
        params.addParam("province", myUsersInfo.getProvince());
        params.addParam( "city",  myUsersInfo.getCity());
        params.addParam( "signtext",  myUsersInfo.getSigntext());
        // The avatar field sends the large avatar value, not the small one.
        params.addParam( "avatar",  myUsersInfo.getAvatar_large());
        params.addParam( "hobby",  myUsersInfo.getHobby());
        params.addParam( "job",  myUsersInfo.getJob());
        params.addParam( "weight",  myUsersInfo.getWeight());
        params.addParam( "height",  myUsersInfo.getHeight());
        params.addParam( "inviter",  myUsersInfo.getInvite_code());
        params.addParam( "qualifications",  myUsersInfo.getQualifications());
        params.addParam( "income",  myUsersInfo.getIncome());
        params.addParam( "emotional_states",  myUsersInfo.getEmotional_states());
    	HttpResult callBackinfo = helper.post("http://api.example/setinfo.php"  , params);
    	if (callBackinfo.success && callBackinfo.statusCode ==HttpURLConnection.HTTP_OK) {
			AppLogs.logErrorTelrivio("==上传个人资料=="+"callBackinfo="+callBackinfo.body);
			BaseResponse exInfo = BaseResponse.parse(callBackinfo.body);
			event.setData(exInfo.content);
			event.setSuccess(true);
		}else {
			event.setData(callBackinfo.body);
		}
        return event;
    }

    /**
     * 保存大头像、上传接口
     * @param uploadBigHeaderPath
     */
	public static EventObject saveBigHeader(String uploadBigHeaderPath){
		EventObject event = new EventObject(false);
		Bitmap uploadBigHeader = null;
    	uploadBigHeader = BitmapUtil.loadBitmap(uploadBigHeaderPath);
		String fileName_big = BitmapSaver.saveUserAvatar(uploadBigHeader, ApplicationBase.loginInfo.getUserid());
	  	if(fileName_big!=null){
			String[] result = uploadAvatar(uploadBigHeaderPath);
			 // result holds {errno, avatar_large, avatar, content}. Success needs errno "0" and a
			 // non-empty avatar name, whose base name becomes the local file name.
			 if("0".equals(result[0]) && result[1]!=null && !"".equals(result[2])){
					String fileName = MediaManager.getFileBaseName(result[2]);
					// 保存文件
					if (PhotoSaver.save(uploadBigHeader, fileName)) {
						// Moves the source file to the head path built with flag true, then
						// decodes the file at the flag-false path into the bitmap returned as
						// extra.
						new File(uploadBigHeaderPath).renameTo(new File(
								MediaManager.getUserHeadPath(fileName, true)));
						final Bitmap bitmap = BitmapFactory.decodeFile(MediaManager
								.getUserHeadPath(fileName, false));
							event.setSuccess(true);
							event.setData(result);
							event.setExtra(bitmap);
					} else {
						event.setSuccess(false);
						event.setData("图片保存失败(1)，请重试!");
						BitmapUtil.recycleBitmap(null);
					}
						MediaManager.deleteFile(uploadBigHeaderPath);
						BitmapUtil.recycleBitmap(uploadBigHeader);
					}else if("313".equals(result[0])){
						event.setSuccess(false);
						event.setData("上传成功，等待后台审核");
						String[] result313 = {result[0],fileName_big};
						event.setExtra(result313);
						MediaManager.deleteFile(uploadBigHeaderPath);
						BitmapUtil.recycleBitmap(uploadBigHeader);
					}else{
						event.setSuccess(false);
						event.setData("图片保存失败(2)，请重试!");
						MediaManager.deleteFile(uploadBigHeaderPath);
						BitmapUtil.recycleBitmap(uploadBigHeader);
					}
			}else{
				event.setData("头像文件保存失败，请重试");
				BitmapUtil.recycleBitmap(uploadBigHeader);
			}
	  	return event;
	}
	/**
	 * 头像上传
	 * @param filePath
	 * @return {errno, avatar_large, avatar, content}
	 */
	public static String[] uploadAvatar(String filePath){
		int errno = 1;
		String content = "";
		String name = "";
        String imgHeader_thumb = "";
		HttpHelper helper = new HttpHelper();
		PostParams params = new PostParams(new PostParam("image", filePath,
				true));
		params.hasFile = true;
		HttpResult info = helper.post("http://api.example/upimg.php", params);
		if (info.success && info.statusCode == HttpURLConnection.HTTP_OK) {
			try {
				String result = info.body;
				if (!StringUtil.isEmpty(result)) {
					JSONObject doc = JsonUtil.parse(result);
					errno = JsonUtil.getInt(doc, "errno", -1);
					content = JsonUtil.getString(doc, "content");
					name =  JsonUtil.getString(doc, "avatar");
		            imgHeader_thumb = JsonUtil.getString(doc, "avatar_large");
				}
			} catch (Exception e) {
				AppLogs.logError(e);
			}
		} else {
			content = ResourceUtil.getString(R.string.http_network_response);
		}
		return new String[] { String.valueOf(errno), imgHeader_thumb, name,
				content };
	}
	/**
	 * 头像认证上传
	 * @return {errno, avatar, content}
	 */
	public static String[] verifyAvatar(String filePath){
		int errno = 1;
		String content = "";
		String name = "";
		HttpHelper helper = new HttpHelper();
		PostParams params = new PostParams(new PostParam("imageurl", filePath,
				true));
		params.hasFile = true;
		HttpResult info = helper.post("http://api.example/avatar_verify.php", params);
		if (info.success && info.statusCode == HttpURLConnection.HTTP_OK) {
			try {
				String result = info.body;
				if (!StringUtil.isEmpty(result)) {
					JSONObject doc = JsonUtil.parse(result);
					errno = JsonUtil.getInt(doc, "errno", -1);
					content = JsonUtil.getString(doc, "content");
					name =  JsonUtil.getString(doc, "avatar");
				}
			} catch (Exception e) {
				AppLogs.logError(e);
			}
		} else {
			content = ResourceUtil.getString(R.string.http_network_response);
		}
		return new String[] { String.valueOf(errno), name,
				content };
	}
	/**
	 * 车辆认证上传
	 * @return {errno, car_img, content}
	 */
	public static String[] verifyCar(String filePath,String car_type){
		int errno = 1;
		String content = "";
		String name = "";
		HttpHelper helper = new HttpHelper();
		PostParams params = new PostParams();
		params.addParam(new PostParam("imageurl", filePath,
				true));
		params.addParam(new PostParam("car_type", car_type,
				false));
		params.hasFile = true;
		HttpResult info = helper.post("http://api.example/car_verify.php", params);
		if (info.success && info.statusCode == HttpURLConnection.HTTP_OK) {
			try {
				String result = info.body;
				if (!StringUtil.isEmpty(result)) {
					JSONObject doc = JsonUtil.parse(result);
					errno = JsonUtil.getInt(doc, "errno", -1);
					content = JsonUtil.getString(doc, "content");
					name =  JsonUtil.getString(doc, "car_img");
				}
			} catch (Exception e) {
				AppLogs.logError(e);
			}
		} else {
			content = ResourceUtil.getString(R.string.http_network_response);
		}
		return new String[] { String.valueOf(errno), name,
				content };
	}
	/**
	 * 获取头像认证信息
	 * @return {errno, avatar, content}
	 */
	public static String[] fetchAvatarVerify(){
		int errno = 1;
		String content = "";
		String name = "";
		HttpHelper helper = new HttpHelper();
		HttpResult info = helper.get("http://api.example/get_verify_avatar.php");
		if (info.success && info.statusCode == HttpURLConnection.HTTP_OK) {
			try {
				String result = info.body;
				if (!StringUtil.isEmpty(result)) {
					JSONObject doc = JsonUtil.parse(result);
					errno = JsonUtil.getInt(doc, "errno", -1);
					content = JsonUtil.getString(doc, "content");
					name =  JsonUtil.getString(doc, "avatar");
				}
			} catch (Exception e) {
				AppLogs.logError(e);
			}
		} else {
			content = ResourceUtil.getString(R.string.http_network_response);
		}
		return new String[] { String.valueOf(errno), name,
				content };
	}
	
	/**
	 * 获取车辆认证信息
	 * @return {errno, car_img, content}
	 */
	public static String[] fetchCarVerify(){
		int errno = 1;
		String content = "";
		String name = "";
		HttpHelper helper = new HttpHelper();
		HttpResult info = helper.get("http://api.example/get_verify_car.php");
		if (info.success && info.statusCode == HttpURLConnection.HTTP_OK) {
			try {
				String result = info.body;
				if (!StringUtil.isEmpty(result)) {
					JSONObject doc = JsonUtil.parse(result);
					errno = JsonUtil.getInt(doc, "errno", -1);
					content = JsonUtil.getString(doc, "content");
					name =  JsonUtil.getString(doc, "car_img");
				}
			} catch (Exception e) {
				AppLogs.logError(e);
			}
		} else {
			content = ResourceUtil.getString(R.string.http_network_response);
		}
		return new String[] { String.valueOf(errno), name,
				content };
	}
	/**
	 * 获取个人信息
	 * @param userid
	 */
	public static EventObject getUserInfo(String userid) {
		EventObject event = new EventObject();
		String url = "http://api.example/getinfo.php" + "?userid=" + userid ;
		HttpHelper helper = new HttpHelper();
		HttpResult info = helper.get(url);
		if (info.success && info.statusCode == HttpURLConnection.HTTP_OK) {
			String result = info.body;
			// When userid equals AppConstants.pageSize, it runs ApplicationBase.initWeibo first,
			// and any exception from it is ignored.
			if(AppConstants.pageSize.equals(userid)){
				try {
					ApplicationBase.initWeibo();
				} catch (Exception e) {
				}
			}
			NearbyParser parser = new NearbyParser();
			// A null parse result is reported with the generic network-response message, the same
			// as a transport failure.
			UserInfo myUsersInfo = parser.parseUserInfo(result);
			if (myUsersInfo != null) {
				// Only errno 0 saves the profile through UserManager and returns the UserInfo as
				// data. Any other errno returns the server's content text with success false.
				if (myUsersInfo.errno == 0) {
					UserManager userManager = new UserManager();
					userManager.saveUserInfo(myUsersInfo);
					event.setSuccess(true);
					event.setData(myUsersInfo);
				}else{
					event.setSuccess(false);
					event.setData(myUsersInfo.content);
				}
			}else{
				event.setSuccess(false);
				event.setData(ResourceUtil.getString(R.string.http_network_response));
			}
		}else{
			event.setSuccess(false);
			event.setData(ResourceUtil.getString(R.string.http_network_response));
		}
		return event;
	}
}
