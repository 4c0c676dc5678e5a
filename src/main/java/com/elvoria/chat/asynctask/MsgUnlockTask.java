/*
 * Requests a chat unlock for one user id on a background thread and reports the server's errno to
 * the callback with code 9. requestMsgUnlock turns the reply into an integer that defaults to 0
 * when the request fails or the body cannot be parsed, so a 0 alone does not show that the server
 * accepted the unlock.
 */
package com.elvoria.chat.asynctask;

import com.elvoria.common.asynctask.AsyncTask;

import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 聊天解锁 */
public final class MsgUnlockTask extends AsyncTask {

    private TaskCallback callback;

    @Override
    protected Object doInBackground(Object... params) {
        return requestMsgUnlock((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        Integer errno = (Integer) result;
        if (callback != null) {
            Map<String, Object> params = new HashMap();
            params.put("result", errno);
            // The callback is held strongly and is called only when it is a NewChatActivity; any
            // other callback receives nothing.
            if (callback instanceof NewChatActivity) {
                callback.onResult(9, params);
            }
        }
    }

    public MsgUnlockTask(TaskCallback callback) {
        this.callback = callback;
    }

    private static Integer requestMsgUnlock(String... params) {
        String userId = params[0];
        HttpHelper httpHelper = new HttpHelper();
        String url = "https://member.chatapp.example/msg_unlock?userid=" + userId;
        HttpHelper.HttpResult r = httpHelper.get(url);
        int errno = 0;

        if (r.success && r.statusCode == 200) {
            String response = r.body;
            try {
                JSONObject jobj = new JSONObject(response);
                // get throws JSONException when errno is absent, which the catch below turns into
                // 0.
                errno = (Integer) jobj.get("errno");
            } catch (JSONException e) {
                errno = 0;
            }
        }

        return errno;
    }
}
