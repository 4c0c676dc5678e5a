/*
 * Loads the photos of one album for a user and passes them as a list under "resultPhotos". Only a
 * UserPhotoActivity callback receives them, as task id 1. requestPhotos is static and depends only
 * on its arguments: user id, album id and two further numeric strings. The fastjson reply is
 * accepted only when errno is 0 and data holds a positive count and a non-empty photos array. Each
 * element is then bound onto UserPhoto by field name. Failed requests and rejected replies give an
 * empty list rather than null.
 */
package com.elvoria.nearby.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserPhoto;
import com.elvoria.nearby.view.UserPhotoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FetchUserPhotosTask extends AsyncTask {

	private TaskCallback callback = null;

	@Override
	protected final Object doInBackground(Object... args) {
		return requestPhotos((String[]) args);
	}

	@Override
	protected final void onPostExecute(Object result) {
		List<UserPhoto> resultPhotos = (List<UserPhoto>) result;
		Map<String, Object> resultsMap = new HashMap<String, Object>();
		resultsMap.put("resultPhotos", resultPhotos);
		if (callback != null) {
			// Any other callback type receives nothing.
			if (callback instanceof UserPhotoActivity) {
				callback.onResult(
						1,
						resultsMap);
			}
		}
	}

	public FetchUserPhotosTask(TaskCallback callback) {
		this.callback = callback;
	}

	private static List<UserPhoto> requestPhotos(String... params) {
		String userId = params[0];
		// Indexes 1 to 3 must all be numeric; parseInt throws NumberFormatException before the
		// request is sent.
		int albumId = Integer.parseInt(params[1]);
		// limit and offset are parsed, but the request sends fixed values
		Integer.parseInt(params[2]);
		Integer.parseInt(params[3]);
		List<UserPhoto> photosList = new ArrayList<UserPhoto>();

		HttpHelper httpClient = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("userid", userId);
		postParams.addParam("albumid", albumId);
		postParams.addParam("limit", 18);
		postParams.addParam("offset", 0);

		HttpResult requestCallbackInfo = httpClient.post(
				"http://friend.datingapp.example/nearlist.php", postParams);

		if (requestCallbackInfo.success && requestCallbackInfo.statusCode == 200) {

			try {
				JSONObject jsonObj = JSONObject
						.parseObject(requestCallbackInfo.body);

				// A reply without "errno" falls through and returns the empty list.
				if (jsonObj.containsKey("errno")) {
					
					int errno = jsonObj.getIntValue("errno");
					if(errno!=0){
						return photosList;
					}
					if (jsonObj.containsKey("data")) {

						JSONObject jsonData = jsonObj.getJSONObject("data");
						if (jsonData == null) {
							return photosList;
						}

						// getIntValue yields 0 for a missing count, so a reply without "count"
						// returns the empty list just as a count of 0 does.
						int totalPhotos = jsonData.getIntValue("count");
						if (totalPhotos <= 0) {
							return photosList;
						}
						JSONArray jsonPhotos = jsonData.getJSONArray("photos");
						if (jsonPhotos == null || jsonPhotos.size() <= 0) {
							return photosList;
						}

						// Each photo object is serialized back to text and parsed into a
						// UserPhoto. Fields that do not match UserPhoto's properties are left at
						// their defaults.
						for (int i = 0; i < jsonPhotos.size(); i++) {
							JSONObject jsonPhoto = jsonPhotos
									.getJSONObject(i);
							UserPhoto photo = JSONObject.parseObject(jsonPhoto.toJSONString(),
									UserPhoto.class);
							photosList.add(photo);
						}
						
					}

				}

			} catch (Exception e) {
				// Any exception, for example malformed JSON or a bad element in the middle of the
				// array, is printed. Photos added before it are still returned.
				e.printStackTrace();
			}

		}

		return photosList;
	}
}
