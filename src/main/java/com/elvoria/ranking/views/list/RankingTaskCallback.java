/*
 * Handles each ranking page response for a LoveRankingListFragment, writing straight into its
 * adapter, offset and refreshMode fields. A null response or a nonzero errno shows a failure
 * toast. Otherwise the data array is parsed and either replaces the list and the cache when offset
 * is 0, or is appended. In every case, the finally block resets the list and switches pulling to
 * both directions.
 */
package com.elvoria.ranking.views.list;

import com.google.gson.reflect.TypeToken;
import com.elvoria.common.GsonHolder;
import com.elvoria.common.asynctask.BaseAsyncTask;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.ranking.entity.LoveRankingUser;
import com.telrivio.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 排行榜任务回调
 */
final class RankingTaskCallback extends BaseAsyncTask.SimpleAsyncTask<Void, JSONObject> {
    final LoveRankingListFragment fragment;

    RankingTaskCallback(LoveRankingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final void onResult(JSONObject result) {
        try {
            if (result == null || result.optInt("errno", -1) != 0) {
                MessageUtil.showToast(ResourceUtil.getString(R.string.loading_failed, 2));
                return;
            }

            String data = result.optString("data");
            List<LoveRankingUser> userList = GsonHolder.gson.fromJson(data,
                    new TypeToken<List<LoveRankingUser>>() {
                    }.getType());
            if (userList == null) {
                return;
            }

            // Offset 0 marks a first page, from the initial load or a pull-down. Only that page is
            // cached, under the same key the fragment reads.
            if (fragment.offset == 0) {
                fragment.adapter.setItems(userList);
                // 保存缓存
                SharedPrefs.setString(
                        ("ranklist_" + fragment.rankingTypeName),
                        data);
            } else {
                fragment.adapter.appendData(userList);
            }
            fragment.adapter.notifyDataSetChanged();
            // Advances by what arrived: a first page of 20 makes the next request ask for offset
            // 20, and a short page of 7 then moves it from 20 to 27.
            fragment.offset += userList.size();
        } finally {
            // Runs on the early returns too, so a failed request still leaves the list usable with
            // pulling enabled in both directions.
            PullToRefreshListView refreshListView = fragment.getRefreshListView();
            if (refreshListView != null) {
                refreshListView.q();
                refreshListView.a(Mode.BOTH);
            }
            fragment.refreshMode = Mode.BOTH;
        }
    }
}
