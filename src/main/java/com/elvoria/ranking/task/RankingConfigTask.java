/*
 * Background task that fetches a remote configuration and copies selected values into SharedPrefs:
 * the ranking and blog tab types and four module switches, which are read later by key. processing
 * runs loadConfig and returns its null result, so callers get nothing back and read the stored
 * strings instead.
 */
package com.elvoria.ranking.task;

import com.elvoria.common.asynctask.BaseAsyncTask;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public final class RankingConfigTask extends BaseAsyncTask {
    @Override
    protected final Object processing(Object... params) {
        return loadConfig();
    }

    /**
     * 加载配置
     */
    private static Void loadConfig() {
        HttpHelper.HttpResult httpResult = RequestFactory.fetchDistributer(12);
        if (httpResult.success && httpResult.statusCode == 200) {
            try {
                JSONObject jsonObj = new JSONObject(httpResult.body);
                // A missing errno counts as -1, so only an explicit 0 stores anything.
                if (jsonObj.optInt("errno", -1) == 0) {

                    // Values are written one at a time. If a later key is missing, getString
                    // throws and the earlier writes stay; for example, a response without
                    // blog_tabs still stores ranklist_type.
                    SharedPrefs.setString("ranklist_type",
                            jsonObj.getString("ranklist"));
                    SharedPrefs.setString("dynamiclist_type",
                            jsonObj.getString("blog_tabs"));
                    // 获取标题类型的开关配置
                    JSONObject modules = jsonObj
                            .getJSONObject("modules");
                    if (modules != null) {
                        SharedPrefs.setString("nearlist_ad",
                                modules.getString("nearlist_ad"));
                        SharedPrefs.setString("ranklist_control",
                                modules.getString("ranklist"));
                        SharedPrefs.setString("nearlist_search",
                                modules
                                        .getString("nearlist_search"));
                        SharedPrefs.setString("watchman_control",
                                modules.getString("watchman"));
                    }
                }
            } catch (JSONException e) {
                // Do nothing
            }
        }
        // Returns null on success and failure alike; the only result is what was written to
        // SharedPrefs.
        return null;
    }
}
