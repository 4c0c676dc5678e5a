/*
 * Shows one love ranking list, chosen by rankingTypeName, in pages of 20 rows, each pairing two
 * users with a closeness value. When onVisibilityChanged reports created, it shows the cached
 * first page at once and then requests the page at the current offset through RankingUserListTask.
 * RankingTaskCallback receives every response, fills the adapter, advances offset and turns
 * pulling on. The override a restarts from offset 0 and b requests the next page. The adapter
 * styles the first three positions with their own badges and colors, and all later rows with
 * shared fallback colors.
 */
package com.elvoria.ranking.views.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elvoria.common.AppGlobals;
import com.elvoria.common.GsonHolder;
import com.elvoria.common.asynctask.BaseAsyncTask;
import com.elvoria.common.view.BaseListAdapter;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.control.config.ActivityNavigator;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.ranking.entity.LoveRankingUser;
import com.elvoria.ranking.task.RankingUserListTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.R;
import com.pkmmte.view.CircularImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 爱情排行榜
 */
public class LoveRankingListFragment extends
        PullToRefreshListFragment {

    /**
     * Created in onCreate and attached in onCreateView. It is filled from the cache here and from
     * results in RankingTaskCallback.
     */
    RankingAdapter adapter;
    /**
     * Number of rows loaded so far, and so the offset of the next request. a resets it to 0 and
     * RankingTaskCallback adds each page's size.
     */
    int offset;

    /**
     * Starts DISABLED so the list cannot be pulled before any response arrives.
     * RankingTaskCallback sets BOTH, and onVisibilityChanged reapplies this value whenever the tab
     * is selected.
     */
    Mode refreshMode = Mode.DISABLED;

    /**
     * One callback object serves every page request this fragment makes.
     */
    private final BaseAsyncTask.SimpleAsyncTask<Void, JSONObject> taskCallback = new RankingTaskCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RankingAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the list and stores its reference, so getRefreshListView returns
        // it only after this call.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        getRefreshListView().a(adapter);
        return root;
    }

    @Override
    public final void onVisibilityChanged(boolean created, boolean selected) {
        // Runs on every selection, not only the first, so a reselected tab gets the current pull
        // mode back.
        if (selected) {
            PullToRefreshListView refreshListView = getRefreshListView();
            if (refreshListView != null) {
                if (refreshMode == Mode.BOTH) {
                    refreshListView.q();
                }
                refreshListView.a(refreshMode);
            }
        }

        // Everything below runs only when created is true: it fills the list from cache and starts
        // the first request.
        if (!created) {
            return;
        }

        // 初始化列表内容
        String bizCache = SharedPrefs.getString("ranklist_" + rankingTypeName, "");
        List<LoveRankingUser> userList = null;
        // The && chain parses only a non-empty cache and calls isEmpty only on a non-null list.
        // success is true only for a cached list holding at least one user.
        boolean success = !"".equals(bizCache)
                && (userList = GsonHolder.gson.fromJson(bizCache,
                        new TypeToken<List<LoveRankingUser>>() {
                        }.getType())) != null && !userList.isEmpty();
        if (success) {
            adapter.setItems(userList);
            adapter.notifyDataSetChanged();
        }

        PullToRefreshListView refreshListView = getRefreshListView();
        if (refreshListView != null) {
            refreshListView.b(false);
            // 开始加载数据
            requestPage();
        }
    }

    /**
     * Each call builds a new task with the shared callback. The array order type, offset, limit is
     * what RankingUserListTask reads, with 20 as the page size; after two full pages it sends
     * rankingTypeName, "40", "20".
     */
    private void requestPage() {
        RankingUserListTask requestRankingUserListTask = new RankingUserListTask();
        requestRankingUserListTask.setCallback(taskCallback);
        requestRankingUserListTask.execute(new String[] {
                rankingTypeName, "" + offset, "20"
        });
    }

    @Override
    public final void a() {
        // 下拉刷新，重新加载所有数据
        AppLogs.logWarning(
                "LoveRankingListFragment", rankingTypeName + ": onPullDownToRefresh");
        // Back to 0 so RankingTaskCallback replaces the rows and rewrites the cache instead of
        // appending.
        offset = 0;
        requestPage();
    }

    @Override
    public final void b() {
        // 上拉刷新，加载下一页
        AppLogs.logWarning(
                "LoveRankingListFragment", rankingTypeName + ": onPullUpToRefresh");
        // Uses offset as the last result left it, so nothing is reset here.
        requestPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Binds each row's seven views from a LoveRankingUser. The first three positions get their own
     * badge, avatar border and closeness colors; later positions fall back to the _extra colors
     * and no badge.
     */
    final class RankingAdapter extends BaseListAdapter {

        /**
         * Each map is keyed by row position 0 to 2 and holds resource ids, not colors. get with a
         * default returns that default for position 3 and up.
         */
        private final SparseIntArray orderBadges;
        private final SparseIntArray headBorderColors;
        private final SparseIntArray closeNumBgColors;
        private final SparseIntArray closeNumTextColors;
        private DisplayImageOptions imageOptions;

        public RankingAdapter(Context context) {
            // 布局id顺序：头像，排序图标，昵称，头像，昵称，亲密值，排名状态
            super(context, R.layout.love_ranking_list_item, new int[] {
                    R.id.imageView1, R.id.orderImageView, R.id.nameTextView1,
                    R.id.imageView2, R.id.nameTextView2, R.id.closeNumTextView,
                    R.id.rankStateImageView
            });

            orderBadges = new SparseIntArray();
            orderBadges.append(0, R.drawable.love_parade_one);
            orderBadges.append(1, R.drawable.love_parade_two);
            orderBadges.append(2, R.drawable.love_parade_three);

            headBorderColors = new SparseIntArray();
            headBorderColors.append(0, R.color.head_border_color_1);
            headBorderColors.append(1, R.color.head_border_color_2);
            headBorderColors.append(2, R.color.head_border_color_3);

            closeNumBgColors = new SparseIntArray();
            closeNumBgColors.append(0, R.color.close_num_bg_color_1);
            closeNumBgColors.append(1, R.color.close_num_bg_color_2);
            closeNumBgColors.append(2, R.color.close_num_bg_color_3);

            closeNumTextColors = new SparseIntArray();
            closeNumTextColors.append(0, R.color.close_num_text_color_1);
            closeNumTextColors.append(1, R.color.close_num_text_color_2);
            closeNumTextColors.append(2, R.color.close_num_text_color_3);

            // RGB_565 uses two bytes per pixel, half of ARGB_8888. The square default header
            // covers loading, empty and failed avatars.
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.ms_common_def_header_square)
                    .showImageForEmptyUri(R.drawable.ms_common_def_header_square)
                    .showImageOnFail(R.drawable.ms_common_def_header_square)
                    .build();
        }

        @Override
        protected final void bindView(int position, View view, Object item) {
            LoveRankingUser user = (LoveRankingUser) item;
            // Dispatches on the view's id, one of the ids given to the constructor; any other id
            // falls through unchanged.
            switch (view.getId()) {
            case R.id.closeNumTextView:
                // 亲密值
                ((GradientDrawable) view.getBackground().mutate()).setColor(LoveRankingListFragment.this.getResources().getColor(
                        closeNumBgColors.get(position, R.color.close_num_bg_color_extra)));
                TextView closeNumText = (TextView) view;
                closeNumText.setTextColor(LoveRankingListFragment.this.getResources().getColor(
                        closeNumTextColors.get(position, R.color.close_num_text_color_extra)));
                setText(closeNumText, LoveRankingListFragment.this.getString(R.string.format_close_number, user.getFriendly()));
                break;
            case R.id.orderImageView:
                // 排行榜：顺序图标
                TextView orderTV = (TextView) view;
                // get without a default returns 0 for an absent key, so positions 3 and up clear
                // the badge and its text.
                int bgResId = orderBadges.get(position);
                if (bgResId == 0) {
                    orderTV.setBackgroundResource(0);
                    orderTV.setText("");
                } else {
                    orderTV.setBackgroundResource(bgResId);
                    // The addition runs before the string join, so position 1 shows "2".
                    orderTV.setText(position + 1 + "");
                }
                break;
            case R.id.imageView1:
                // 排行榜：第1个头像
                ((CircularImageView) view).a(LoveRankingListFragment.this.getResources().getColor(
                        headBorderColors.get(position, R.color.head_border_color_extra)));
                AppGlobals.imageLoader.displayImage(user.getFrom_avatar(), (ImageView) view, imageOptions);
                // A new listener on each bind replaces the one from any earlier row this view
                // showed. It captures this row's user, so the first avatar opens the from_ user's
                // profile.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userid = user.getFrom_userid();
                        String avatar = user.getFrom_avatar();
                        String nickname = user.getFrom_nickname();

                        UserBaseInfo userInfo = new UserBaseInfo();
                        userInfo.setUserid(userid);
                        userInfo.setAvatar(avatar);
                        userInfo.setNickname(nickname);

                        ActivityNavigator.openUserProfile(getActivity(), userid, userInfo);
                    }
                });
                break;
            case R.id.nameTextView1:
                // 排行榜：第1个昵称
                TextView fromNicknameText = (TextView) view;
                setText(fromNicknameText, user.getFrom_nickname());
                // 修改昵称颜色
                String vipLevel = user.getFrom_vip_level();
                // An empty or "0" VIP level gives black and any other value opaque red. The second
                // nickname below uses the same rule with the test written the other way round.
                fromNicknameText.setTextColor(TextUtils.isEmpty(vipLevel) || "0".equals(vipLevel)
                        ? Color.BLACK : 0xFFFF0000);
                break;
            case R.id.imageView2:
                // 排行榜：第2个头像
                ((CircularImageView) view).a(LoveRankingListFragment.this.getResources().getColor(
                        headBorderColors.get(position, R.color.head_border_color_extra)));
                AppGlobals.imageLoader.displayImage(user.getAvatar(), (ImageView) view, imageOptions);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userid = user.getUserid();
                        String avatar = user.getAvatar();
                        String nickname = user.getNickname();

                        UserBaseInfo userInfo = new UserBaseInfo();
                        userInfo.setUserid(userid);
                        userInfo.setAvatar(avatar);
                        userInfo.setNickname(nickname);

                        ActivityNavigator.openUserProfile(getActivity(), userid, userInfo);
                    }
                });
                break;
            case R.id.nameTextView2:
                // 排行榜：第2个昵称
                TextView nicknameText = (TextView) view;
                setText(nicknameText, user.getNickname());
                // 修改昵称颜色
                vipLevel = user.getVip_level();
                nicknameText.setTextColor(!TextUtils.isEmpty(vipLevel) && !"0".equals(vipLevel)
                        ? 0xFFFF0000 : Color.BLACK);
                break;
            case R.id.rankStateImageView:
                // 上升或者下降
                ImageView imgView = (ImageView) view;
                // Comparing from the literal side tolerates a null trend. Anything other than "1"
                // or "2" clears the image with resource 0.
                if ("1".equals(user.getTrend())) {
                    imgView.setImageResource(R.drawable.love_parade_rise_icon);
                } else if ("2".equals(user.getTrend())) {
                    imgView.setImageResource(R.drawable.love_parade_drop_icon);
                } else {
                    imgView.setImageResource(0);
                }
                break;
            }
        }
    }
}
