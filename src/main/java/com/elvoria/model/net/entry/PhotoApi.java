/*
 * Sends photo album actions to the album service and mirrors accepted changes into the local
 * AlbumDao store. Each method builds PostParams, posts them with a fresh HttpHelper and reads the
 * reply through BaseResponse.parse and JsonUtil.parse. It reports back through an EventObject that
 * starts unsuccessful. Success is set only after the server's errno is checked, and the local
 * table is written only on errno 0. When the HTTP call fails, the raw body goes into data, except
 * in unlockPhoto, where it goes into extra.
 */
package com.elvoria.model.net.entry;

import com.elvoria.control.event.EventObject;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.db.AlbumDao;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.album.AlbumParser;
import com.elvoria.model.net.HttpHelper.BaseResponse;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.user.dao.UserDetailDb;
import com.elvoria.user.manager.UserManager;
import com.telrivio.ApplicationBase;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoApi {
	/**
	 * On errno 0 the reply content must hold status, price and content. The stored price and
	 * status are then updated, data gets status and extra gets the message. A nonzero errno
	 * returns unsuccessful with no data.
	 */
	public static EventObject editPhoto(long photoId, String desc, int ispirvate) {
		EventObject mesage = new EventObject(false);
		Long id = Long.valueOf(photoId);
		HttpHelper helper = new HttpHelper();
		PostParams params = new PostParams();
		params.addParam("id", id);
		params.addParam("data[description]", desc);
		params.addParam("data[private]", Integer.valueOf(ispirvate));
		HttpResult info = helper.post("http://album.service.example/photo_edit.php", params);
		if (info.success) {
			BaseResponse exInfo = BaseResponse.parse(info.body);
			if (exInfo.errno == 0) {
				JSONObject jsonObject = JsonUtil.parse(exInfo.content);
				try {
					String status = jsonObject.getString("status");
					String price = jsonObject.getString("price");
					String content=jsonObject.getString("content");
					AlbumDao.updatePriceAndStatus(photoId, price, status);
					mesage.setData(status);
					mesage.setExtra(content);
					mesage.setSuccess(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			mesage.setData(info.body);
		}
		return mesage;
	}
	
	/**
	 * Unlike the other calls, the result code is read from inside the content JSON, defaulting to
	 * -1. Success here means only that the reply was read, so callers must check data for errno 0.
	 * On errno 0 the local price is cleared and status is set to "1".
	 */
	public static EventObject unlockPhoto(String photo_userid,long photoId){
		EventObject result = new EventObject(false);
		HttpHelper helper = new HttpHelper();
		PostParams params = new PostParams();
		params.addParam("photo_id", Long.valueOf(photoId));
		params.addParam("userid", photo_userid);
		HttpResult info = helper.post("http://album.service.example/photo_unlock.php", params);
		if (info.success) {
			BaseResponse exInfo = BaseResponse.parse(info.body);
			if (! StringUtil.isBlank(exInfo.content)) {
				JSONObject jsonObject = JsonUtil.parse(exInfo.content);
				try {
					int errorno=jsonObject.optInt("errno",-1);
					String content = jsonObject.optString("content","操作失败");
					if (0 == errorno) {
							AlbumDao.updatePriceAndStatus(photoId, "","1");
					}
					result.setData(Integer.valueOf(errorno));
					result.setExtra(content);
					result.setSuccess(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			result.setExtra(info.body);
		}
		return result;
	}
	
	

	/**
	 * The content message is copied to data before errno is checked, so callers see it on failure
	 * too. A photoId of -1 sends praiseNum, keyed by photo_userid, to UserDetailDb opened for the
	 * "userid" preference, instead of to AlbumDao.
	 */
	public static EventObject praisePhoto(long photoId,long praiseNum,String photo_userid )
	{
		EventObject mesage = new EventObject(false);
		Long id = Long.valueOf(photoId);
		HttpHelper helper = new HttpHelper();
		PostParams params = new PostParams();
		params.addParam("id", id);// 点赞文件 ID
		params.addParam("userid", photo_userid);
		params.addParam("type", "flower");
		HttpResult info = helper.post("http://album.service.example/photo_praise.php", params);
		if (info.success)
		{
			BaseResponse exInfo = BaseResponse.parse(info.body);
			JSONObject jsonObject = JsonUtil.parse(exInfo.content);
			try
			{
				String content = jsonObject.getString("content");
				mesage.setData(content);
			} catch (Exception e)
			{
				e.printStackTrace();
				AppLogs.logError(e);
			}

			if (exInfo.errno == 0)
			{
				if (photoId == -1)
				{
					 new UserManager();
					UserDetailDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).updatePictrues(photo_userid, String.valueOf(praiseNum));
				}
				else
					AlbumDao.updatePraiseCount(photoId, praiseNum);
				mesage.setSuccess(true);
				
			}
		} else
		{
			mesage.setData(info.body);
		}
		return mesage;
	}
	
	public static EventObject complainPhoto(Long photoId, String type,
			String des,String priAlbumOwnerid) {
		EventObject mesage = new EventObject(false);
		HttpHelper helper = new HttpHelper();
		PostParams params = new PostParams();
		params.addParam("id", photoId);// 被投诉图片 ID
		params.addParam("userid",priAlbumOwnerid);
		// Type codes "1" to "4" map to the four category words; any other value, or an empty one,
		// sends no type field.
		if (!(StringUtil.isEmpty(type)))
		{
			if (type.equals("1"))
			{
				params.addParam("type", "pornographic");
			}else if (type.equals("2"))
				params.addParam("type", "violence");
			else if (type.equals("3"))
				params.addParam("type", "politics");
			else if (type.equals("4"))
				params.addParam("type", "plagiarize");
		}
		
		params.addParam("content", des);
		HttpResult info = helper.post("http://album.service.example/photo_complain.php", params);
		if (info.success) {
			BaseResponse exInfo = BaseResponse.parse(info.body);
			// Success is set before the message is read, so a reply without content still counts
			// as success.
			if (exInfo.errno == 0) {
				mesage.setSuccess(true);
			}
			try
			{
				JSONObject jsonObject =JsonUtil.parse(exInfo.content);
				String content = jsonObject.getString("content");
				mesage.setData(content);
			} catch (Exception e)
			{
				e.printStackTrace();
				AppLogs.logError(e);
			}
		} else {
			mesage.setData(info.body);
		}
		return mesage;
	}
	
	public static EventObject deletePhoto(long photoId) {
		EventObject msg = new EventObject(false);
		// deletePhotos takes a list, so the single id is wrapped in one.
		ArrayList<Long> idlist = new ArrayList<Long>(1);
		idlist.add(Long.valueOf(photoId));

		HttpResult info = com.elvoria.model.net.RequestFactory.deletePhotos(idlist);

		if (info.success) {
			BaseResponse exInfo = BaseResponse.parse(info.body);
			// data gets the raw content text whatever the errno. extra gets the parsed message
			// only on errno 0, after the local row is deleted.
			msg.setData(exInfo.content);
			if (exInfo.errno == 0) {
				//删除数据库
				AlbumDao.deleteAlbum(photoId);
				msg.setSuccess(true);

				try {
					JSONObject jsonObject = JsonUtil.parse(exInfo.content);
					String content = jsonObject.getString("content");
					msg.setExtra(content);
				} catch (JSONException e) {
					e.printStackTrace();
					AppLogs.logError(e);
				}
			}
		} else {
			msg.setData(info.body);
		}
		return msg;
	}

	public static EventObject uploadPhoto(String imgPath, String content, boolean isPrivate) {
	
		EventObject messageReturn = new EventObject(false);
		HttpHelper helper = new HttpHelper();
		PostParams params = new PostParams();
		params.addParam("description", content == null ? "" : content);
		if (isPrivate)
			params.addParam("private", Integer.valueOf(1));
		else
			params.addParam("private", Integer.valueOf(0));
		params.addParam(new HttpHelper.PostParam("pic", imgPath, true));// 本地文件地址
		HttpResult info = helper.post("http://album.service.example/photo_upload.php", params);// 上传文件
		if (info.success) {
			BaseResponse exInfo = BaseResponse.parse(info.body);
			try {
				JSONObject jsonObject= JsonUtil.parse(exInfo.content);
				String reason = jsonObject.getString("content");
				messageReturn.setData(reason);
			} catch (Exception e) {
				e.printStackTrace();
				AppLogs.logError(e);
			}
			// Success needs both errno 0 and a reply that parses into album info; if parsing
			// fails, extra is null. A nonzero errno puts the HTTP status code in extra instead.
			if (exInfo.errno == 0) {
				DragUserAlbumInfo info2 = AlbumParser.parseAlbumInfo(exInfo.content);
				AlbumDao.saveAlbum(info2);
				messageReturn.setExtra(info2);
				messageReturn.setSuccess(info2 != null);
			} else {
				messageReturn.setExtra(Integer.valueOf(info.statusCode));
			}
		} else {
			messageReturn.setExtra(Integer.valueOf(info.statusCode));
			messageReturn.setData(info.body);
		}
		return messageReturn;
	}

}
