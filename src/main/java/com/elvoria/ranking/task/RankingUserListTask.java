/*
 * Background task that posts one ranking page request with type, offset and limit as form
 * parameters and returns the parsed JSON response. It returns null when the request fails, the
 * status is not 200, the body is null or the body is not valid JSON. RankingTaskCallback treats
 * that null as a load failure.
 */
package com.elvoria.ranking.task;

import com.elvoria.common.asynctask.BaseAsyncTask;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜用户列表获取
 */
public final class RankingUserListTask extends BaseAsyncTask {

    @Override
    protected final Object processing(Object... params) {
        // The cast needs the runtime array to be a String[] with at least three entries in the
        // order type, offset, limit, as requestPage passes it. An Object[] would throw
        // ClassCastException.
        return requestRankingUsers((String[]) params);
    }

    private static JSONObject requestRankingUsers(String... params) {
        AppLogs.logWarning("RequestRankingUserListTask", "type = "
                + params[0] + " offset = " + params[1] + " limit = "
                + params[2]);

        JSONObject respJsonObj = null;
        String type = params[0];
        String offset = params[1];
        String limit = params[2];
        HttpHelper httpHelper = new HttpHelper();
        HttpHelper.PostParams postParams = new HttpHelper.PostParams();
        postParams.addParam("type", type);
        postParams.addParam("offset", offset);
        postParams.addParam("limit", limit);
        HttpHelper.HttpResult httpResult = httpHelper.post(
                "http://friend.example/ranklist", postParams);

        if (httpResult.success && httpResult.statusCode == 200) {
            String respJson = httpResult.body;
            if (respJson != null) {
                try {
                    respJsonObj = new JSONObject(respJson);
                } catch (JSONException e) {
                    // Do nothing
                }
            }
        }
        return respJsonObj;
    }

}
