/*
 * Loads one of two guard lists by GET and passes the parsed entries to the guard screens. The
 * first Integer parameter picks the list: 0 requests one endpoint and any other value the other.
 * The same value tells the parser which format to read. onPostExecute reports to WatchActivity
 * with code 0 or to MyWatchActivity with code 1.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.more.entity.WatchEntity;
import com.elvoria.more.view.MyWatchActivity;
import com.elvoria.more.view.WatchActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取守护列表的异步
 */
public final class WatchListTask extends AsyncTask {

	private TaskCallback callback = null;
	
	public WatchListTask(final TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// Params must be an Integer array; a null first element would throw when unboxed.
		int listType = ((Integer[]) params)[0];
		ArrayList<WatchEntity> list = new ArrayList<WatchEntity>();
		HttpHelper httpHelper;
		HttpResult result;
		if(listType==0){
			httpHelper = new HttpHelper();
			result = httpHelper.get("http://friend.app.example/watchme");
		}else{
			httpHelper = new HttpHelper();
			result = httpHelper.get("http://friend.app.example/mywatch.php");
		}
		// On failure the empty list created above is returned.
		if (result.success && (result.statusCode == HttpURLConnection.HTTP_OK) && (result.body != null)) {
			NearbyParser parser = new NearbyParser();
			AppLogs.logWarning("sam", "我守护返回:"+result.body);
			list = parser.parseWatchList(listType, result.body);
		}
		return list;
	}

	/**加载得到守护列表后，回调守护界面*/
	@Override
	protected final void onPostExecute(final Object obj) {
		List<WatchEntity> list = (List<WatchEntity>) obj;
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("list", list);
		if (callback != null) {
			// Callbacks of any other type receive nothing.
			if (callback instanceof WatchActivity) {
				callback.onResult(0, datas);
			}else if(callback instanceof MyWatchActivity){
				callback.onResult(1, datas);
			}
		}
	}

}
