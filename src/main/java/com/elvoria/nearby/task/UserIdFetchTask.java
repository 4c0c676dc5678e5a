/*
 * Looks up a user id for a user name over HTTP in the background and hands the outcome to a
 * TaskCallback. doInBackground calls fetchUserId, which returns a three-element array of user id,
 * error number and message. onPostExecute puts that array in a map under "result" and calls the
 * callback with flag 1.
 */
package com.elvoria.nearby.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.nearby.callback.TaskCallback;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UserIdFetchTask
 * @Description: 根据用户名，获取对应的userid
 */
public final class UserIdFetchTask extends AsyncTask<String, Void, String[]> {
    /** 任务执行完毕后执行的回调函数 */
    private TaskCallback callback;

    public UserIdFetchTask(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final String[] doInBackground(String... params) {
        String[] result = fetchUserId(params);
        return result;
    }

    @Override
    protected final void onPostExecute(String[] result) {
        if (callback != null) {
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("result", result);
            callback.onResult(1, dataMap);
        }
    }

    /**
     * Requires at least one parameter, the user name, which goes through StringUtil.encode into
     * the query string.
     */
    private static String[] fetchUserId(String... params) {
        String url = "http://api.example/getinfo.php?username="
                + StringUtil.encode(params[0]);
        HttpHelper httpHelper = new HttpHelper();
        HttpHelper.HttpResult result = httpHelper.get(url);
        if (result.success && result.statusCode == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject jsonObj = new JSONObject(result.body);
                // Without an errno key the response falls through to the default result, and so
                // does any JSONException, including one raised by a missing userid or content.
                if (jsonObj.has("errno")) {
                    int errno = jsonObj.getInt("errno");
                    if (errno == 0) {
                        String userid = jsonObj.getString("userid");
                        return new String[] { userid, "0", "" };
                    } else {
                        // For example, errno 3 with content "busy" gives {"0", "3", "busy"}.
                        return new String[] { "0", errno + "",
                                jsonObj.getString("content") };
                    }
                }
            } catch (JSONException e) {
            }
        }

        // Returned on a failed request, a non-200 status, a missing errno or unparsable JSON. Its
        // second slot is "0", just as on success, so callers must read the first slot to tell the
        // two cases apart.
        return new String[] { "0", "0", "" };
    }
}
