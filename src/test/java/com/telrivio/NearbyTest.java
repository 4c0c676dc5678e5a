package com.telrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.dynamic.view.Dynamic_Multipic_Activity;
import com.elvoria.match.activity.BoySearchingActivity;
import com.elvoria.match.activity.BoyStartMatchActivity;
import com.elvoria.match.activity.GirlOnlineAcitivity;
import com.elvoria.model.db.AlbumDao;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.entity.UserAlbumInfo;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.view.LevelActivity;
import com.elvoria.nearby.view.NearByUserActivity;
import com.elvoria.nearby.view.NearbyFilterActivity;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.view.Container_Activity;
import com.elvoria.view.activity.MainTabActivity;
import com.elvoria.view.activity.RankingTabActivity;
import com.elvoria.view.activity.ReportPhotosDescAcivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.elvoria.control.util.StringUtil;
import com.telrivio.server.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Nearby area jobs: profile from the list, follow / block / report, the list filter, level, match, ranking. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void standIns() throws Exception {
        AppHost.startStandIns(Backend.DEFAULT_DATA);
    }

    @AfterClass
    public static void stop() {
        // Runs once after all tests have finished.
        AppHost.stopStandIns();
    }

    /**
     * The login result is cast to MainTabActivity, so login must land on the tabbed main screen.
     * The returned activity is the child shown in the current tab, not the main screen itself.
     */
    private Activity nearbyTab(String mobile, String password) throws Exception {
        Activity tab = AppHost.openCurrentTab((MainTabActivity) host.login(mobile, password));
        // Waits long enough for the tab's first list request to the backend to return and fill the
        // list.
        host.settle(3000);
        return tab;
    }

    /** Taps the row of the user with this nickname in the screen's list; returns the screen that opens. */
    private Activity tapUser(Activity a, String nickname) throws Exception {
        // Takes the first ListView found depth-first under the window; a screen with no list would
        // fail on the adapter call.
        ListView list = find(a.getWindow().getDecorView(), ListView.class);
        ListAdapter adapter = list.getAdapter();
        // Only rows whose item is a UserBaseInfo are compared, so header or other items in the
        // adapter are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            if (o instanceof UserBaseInfo && nickname.equals(((UserBaseInfo) o).getNickname())) {
                // The click is sent with a null view, so the screen's item listener must rely only
                // on the position and id.
                list.performItemClick(null, i, adapter.getItemId(i));
                // Returns whatever screen the click started, which callers then check for its
                // type.
                return host.follow();
            }
        }
        // The message carries all the screen's text so a missing row can be diagnosed from the
        // failure alone.
        throw new AssertionError("no row " + nickname + " in " + AppHost.text(a));
    }

    /**
     * Pre-order depth-first search: the view itself wins if it matches, otherwise the first match
     * among children in child order, else null. For a decor view holding a LinearLayout that holds
     * a ListView, the ListView is returned.
     */
    private static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text in the latest dialog as a user does. */
    private void clickInDialog(String text) throws Exception {
        // Only the most recently created dialog is searched, and it must still be showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        View v = AppHost.findText(d.getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null);
        // The text is often shown by a non-clickable child of a menu row, so the click goes to the
        // nearest clickable ancestor instead.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Gives the click's request or follow-up dialog time to finish before the next step.
        host.settle(1500);
    }


    /**
     * The id must belong to a TextView on this screen; the cast and the getText call fail
     * otherwise.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JsonArray moreList(String key, String uid) {
        // The backend keeps each per-user list under data.more.<key>, mapping a user id to a JSON
        // array of other user ids.
        JsonObject lists = AppHost.backend.data.getAsJsonObject("more").getAsJsonObject(key);
        // A missing user yields a new empty array that is not stored in the data, so removing from
        // it changes nothing; an existing one is the live array.
        return lists.has(uid) ? lists.getAsJsonArray(uid) : new JsonArray();
    }

    private static boolean has(JsonArray a, String id) {
        // Matches the id as a quoted string anywhere in the serialized array, for example
        // ["10001","10003"] contains "10001", but a numeric 10001 without quotes would not match.
        return a.toString().contains("\"" + id + "\"");
    }

    /**
     * User 10001 opens the profile of user 10002 from the nearby list. The sign and height must
     * come from the backend's profile data, and the say button must start a chat aimed at 10002.
     */
    @Test
    public void tappingUserInNearbyListOpensProfileFromBackend() throws Exception {
        Activity profile = tapUser(nearbyTab("13800000001", "secret1"), "小雨");
        assertTrue(profile instanceof UserInfoDetailActivity);
        // Lets the profile request complete before its fields are read.
        host.settle(2500);
        assertTrue(AppHost.text(profile), AppHost.text(profile).contains("小雨"));
        assertEquals("喜欢旅行", text(profile, R.id.tv_sign));
        assertEquals("163cm", text(profile, R.id.tv_height_num));
        assertTrue(AppHost.backend.requests.contains("user.datingapp.example /getinfo.php"));
        profile.findViewById(R.id.ll_say).performClick();
        // Pops the next intent the application started, which the say button produced.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("userid"));
    }

    /**
     * User 10002 follows 10001 and then unfollows. Each click must change the stored follow list
     * and switch between the follow and cancel-follow labels.
     */
    @Test
    public void followThenUnfollowFromProfileReachBackendAndSwitchButton() throws Exception {
        Activity tab = nearbyTab("13800000002", "secret2");
        // Saved so the end can check that a follow plus an unfollow leaves the own following count
        // where it began.
        String following = ApplicationBase.userInfo.getFollowing();
        Activity profile = tapUser(tab, "阿明");
        host.settle(2500);
        profile.findViewById(R.id.ll_focus).performClick();
        host.settle(1500);
        assertTrue(has(moreList("follow", "10002"), "10001"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_canle_focus).getVisibility());
        profile.findViewById(R.id.ll_focus).performClick();
        host.settle(1500);
        assertFalse(has(moreList("follow", "10002"), "10001"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_focus).getVisibility());
        assertEquals("成功取消关注", ShadowToast.getTextOfLatestToast());
        // Both sides go through StringUtil.toInt so only the numeric count is compared, not its
        // text form.
        assertEquals(StringUtil.toInt(following), StringUtil.toInt(ApplicationBase.userInfo.getFollowing()));
    }

    /**
     * The like button toggles 10001 in 10002's favorite list, and the heart image switches between
     * the liked and normal backgrounds.
     */
    @Test
    public void likeFromProfileReachesBackendAndMarksButton() throws Exception {
        Activity profile = tapUser(nearbyTab("13800000002", "secret2"), "阿明");
        host.settle(2500);
        profile.findViewById(R.id.tv_like).performClick();
        host.settle(1500);
        assertTrue(has(moreList("favorite", "10002"), "10001"));
        // Robolectric records which drawable resource a background was created from, which tells
        // the two button states apart.
        assertEquals(R.drawable.btn_userinfo_liked_bg,
                shadowOf(profile.findViewById(R.id.img_like).getBackground()).getCreatedFromResId());
        profile.findViewById(R.id.tv_like).performClick();
        host.settle(1500);
        assertFalse(has(moreList("favorite", "10002"), "10001"));
        assertEquals(R.drawable.btn_userinfo_like_bg,
                shadowOf(profile.findViewById(R.id.img_like).getBackground()).getCreatedFromResId());
    }

    /**
     * The right header button opens a menu; the block option then asks for confirmation before the
     * request is sent.
     */
    @Test
    public void blockFromProfileMenuReachesBackend() throws Exception {
        Activity profile = tapUser(nearbyTab("13800000002", "secret2"), "阿明");
        host.settle(2500);
        profile.findViewById(R.id.rightButton).performClick();
        clickInDialog("拉黑");
        clickInDialog("确认");
        assertTrue(has(moreList("black", "10002"), "10001"));
        assertEquals("拉黑成功", ShadowToast.getTextOfLatestToast());
        // Takes 10001 back out of the live black list so later tests open this profile unblocked;
        // JsonArray.remove drops the first equal element.
        moreList("black", "10002").remove(new com.google.gson.JsonPrimitive("10001"));
    }

    /**
     * The report option leads to a reason menu, and the chosen reason opens a screen for a
     * free-text description that is sent with the report.
     */
    @Test
    public void reportFromProfileMenuSendsReasonToBackend() throws Exception {
        Activity profile = tapUser(nearbyTab("13800000001", "secret1"), "小雨");
        host.settle(2500);
        profile.findViewById(R.id.rightButton).performClick();
        clickInDialog("举报");
        clickInDialog("色情信息");
        Activity report = host.follow();
        assertTrue(report instanceof ReportPhotosDescAcivity);
        ((EditText) report.findViewById(R.id.report_desc)).setText("发广告");
        report.findViewById(R.id.report_submit).performClick();
        host.settle(1500);
        // Reports pile up in data.nearby.reports, so the check searches the serialized array for
        // this one's fields in their stored order.
        String reports = AppHost.backend.data.getAsJsonObject("nearby").get("reports").toString();
        // The chosen reason reaches the backend as type "2", with the reporter as from and the
        // reported user as userid.
        assertTrue(reports, reports.contains("\"from\":\"10001\",\"userid\":\"10002\",\"type\":\"2\",\"content\":\"发广告\""));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Choosing the female filter must make the next list request return only matching users and
     * put the filter into the tab's title text.
     */
    @Test
    public void filterChoiceChangesTheNextListRequest() throws Exception {
        Activity tab = nearbyTab("13800000002", "secret2");
        String before = AppHost.text(tab);
        // The default list for 10002 shows the male user and not the female one, so the later
        // reversal proves the filter took effect.
        assertTrue(before, before.contains("阿明") && !before.contains("丽丽"));
        tab.findViewById(R.id.leftButton).performClick();
        Activity filter = host.follow();
        assertTrue(filter instanceof NearbyFilterActivity);
        filter.findViewById(R.id.sex_button_girl).performClick();
        // The sex button alone finishes the filter screen, without any separate confirm step.
        assertTrue(filter.isFinishing());
        // Robolectric does not deliver activity results by itself, so the filter's result code and
        // intent are handed to the tab by hand; the request intent names the filter screen so the
        // pending request can be matched.
        shadowOf(tab).receiveResult(new Intent(tab, NearbyFilterActivity.class), shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        host.settle(2000);
        String after = AppHost.text(tab);
        assertTrue(after, after.contains("丽丽") && !after.contains("阿明") && after.contains("搜索(女)"));
    }

    /**
     * Filtering the second sub-tab must not touch the first: after switching back, the first tab
     * still shows its unfiltered list and its own label.
     */
    @Test
    public void eachNearbyTabKeepsItsOwnListAndFilter() throws Exception {
        Activity tab = nearbyTab("13800000002", "secret2");
        tab.findViewById(R.id.radio2).performClick();
        host.settle(2000);
        tab.findViewById(R.id.leftButton).performClick();
        Activity filter = host.follow();
        // The filter opened from the second sub-tab is told so through the isNear extra "1".
        assertEquals("1", filter.getIntent().getStringExtra("isNear"));
        filter.findViewById(R.id.sex_button_girl).performClick();
        shadowOf(tab).receiveResult(new Intent(tab, NearbyFilterActivity.class), shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        host.settle(2000);
        String second = AppHost.text(tab);
        assertTrue(second, second.contains("丽丽") && !second.contains("阿明"));
        tab.findViewById(R.id.radio1).performClick();
        host.settle(1000);
        String first = AppHost.text(tab);
        assertTrue(first, first.contains("阿明") && !first.contains("丽丽") && first.contains("搜索(男)"));
    }

    /**
     * The own-profile screen is opened directly with the extras it expects when reached from
     * settings. Its level row leads to a screen that shows experience figures, a daily greeting
     * rule and a progress bar at 60.
     */
    @Test
    public void levelScreenFromOwnProfileShowsExperience() throws Exception {
        host.login("13800000001", "secret1");
        Activity my = host.open(new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class)
                .putExtra("userid", "10001").putExtra("isMoreSettingTransfer", true));
        host.settle(2500);
        my.findViewById(R.id.level_layout).performClick();
        Activity level = host.follow();
        assertTrue(level instanceof LevelActivity);
        String text = AppHost.text(level);
        assertTrue(text, text.contains("30") && text.contains("50") && text.contains("每日可向20人打招呼"));
        assertEquals(60, ((ProgressBar) level.findViewById(R.id.level_pro_bar)).getProgress());
    }

    /**
     * The header's bottom bar starts a random match. The user joins the backend's matching queue
     * and the header shows the searching text; quitting must leave the queue, clear the static
     * flag and reset the header count.
     */
    @Test
    public void randomMatchFromNearbyHeaderStartsAndQuits() throws Exception {
        Activity tab = nearbyTab("13800000001", "secret1");
        tab.findViewById(R.id.clickbottom).performClick();
        Activity searching = host.follow();
        assertTrue(searching instanceof BoySearchingActivity);
        host.settle(1500);
        // This array reference is kept across the quit, so the later check relies on the backend
        // editing the same array in place.
        JsonArray matching = AppHost.backend.data.getAsJsonObject("nearby").getAsJsonObject("match").getAsJsonArray("matching");
        // matchStarted is a static flag, so its state outlives the screen and is visible to later
        // tests in the same process.
        assertTrue(BoySearchingActivity.matchStarted);
        assertTrue(has(matching, "10001"));
        assertEquals("缘分速配中...", text(tab, R.id.matching_number_tv));
        searching.findViewById(R.id.quit_btn).performClick();
        host.settle(1500);
        assertFalse(BoySearchingActivity.matchStarted);
        assertFalse(has(matching, "10001"));
        assertTrue(searching.isFinishing());
        // After quitting, the header switches from the searching text to a waiting-count text that
        // starts at zero.
        assertTrue(text(tab, R.id.matching_number_tv), text(tab, R.id.matching_number_tv).startsWith("有0位"));
    }

    @Test
    public void boyStartScreenShowsQueueAndStartsMatch() throws Exception {
        host.login("13800000001", "secret1");
        Activity start = host.open(new Intent(RuntimeEnvironment.getApplication(), BoyStartMatchActivity.class));
        host.settle(1500);
        // The default data puts two users in the queue, and each gets one child view in the box.
        assertEquals(2, ((ViewGroup) start.findViewById(R.id.matching_users_box)).getChildCount());
        start.findViewById(R.id.start_tv).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BoySearchingActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The online button toggles 10002 into and out of the matching queue, and its label flips
     * between start and stop.
     */
    @Test
    public void girlGoesOnlineForCallsAndStops() throws Exception {
        host.login("13800000002", "secret2");
        Activity online = host.open(new Intent(RuntimeEnvironment.getApplication(), GirlOnlineAcitivity.class));
        host.settle(1000);
        // Fetched before any click, so the asserts depend on the backend adding to and removing
        // from this same array.
        JsonArray matching = AppHost.backend.data.getAsJsonObject("nearby").getAsJsonObject("match").getAsJsonArray("matching");
        online.findViewById(R.id.btn_online).performClick();
        host.settle(1500);
        assertTrue(has(matching, "10002"));
        assertEquals("停止速配", text(online, R.id.btn_online));
        online.findViewById(R.id.btn_online).performClick();
        host.settle(1500);
        assertFalse(has(matching, "10002"));
        assertEquals("开始速配", text(online, R.id.btn_online));
    }

    @Test
    public void rankingTabListsUsersFromTheData() throws Exception {
        MainTabActivity main = (MainTabActivity) host.login("13800000001", "secret1");
        // Tab index 2 is the third tab, which must host the ranking screen.
        main.getTabHost().setCurrentTab(2);
        Activity rank = AppHost.openCurrentTab(main);
        assertTrue(rank instanceof RankingTabActivity);
        host.settle(3000);
        String text = AppHost.text(rank);
        assertTrue(text, text.contains("阿明") && text.contains("小雨") && text.contains("520"));
        // Tapping this image must open the profile of 10002, the user ranked there by the default
        // data.
        rank.findViewById(R.id.imageView2).performClick();
        Activity profile = host.follow();
        assertTrue(profile instanceof UserInfoDetailActivity);
        assertEquals("10002", profile.getIntent().getStringExtra("userid"));
    }

    /**
     * With followLimit set to 0 any follow is over the limit, so the profile must offer VIP
     * through a dialog screen and leave the follow list and button unchanged. The second half
     * checks removing a user from the black list.
     */
    @Test
    public void profileAsksForVipBeyondFollowLimitAndLiftsBlacklist() throws Exception {
        JsonObject nearby = AppHost.backend.data.getAsJsonObject("nearby");
        nearby.addProperty("followLimit", 0);
        try {
            Activity profile = tapUser(nearbyTab("13800000002", "secret2"), "阿明");
            host.settle(2500);
            profile.findViewById(R.id.ll_focus).performClick();
            host.settle(1500);
            Intent vip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AlertDialogActivity.class.getName(), vip.getComponent().getClassName());
            assertEquals("开通VIP", vip.getStringExtra("ok_text"));
            assertEquals("非会员最多关注0人", vip.getStringExtra("content"));
            assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_focus).getVisibility());
            assertFalse(has(moreList("follow", "10002"), "10001"));
        } finally {
            // Restores a limit of 50 regardless of what the data held before, even when an assert
            // above fails.
            nearby.addProperty("followLimit", 50);
        }

        // From the black list screen: only the "remove from black list" bar, which reaches the backend.
        JsonArray blacks = new JsonArray();
        blacks.add("10001");
        // Replaces any existing black list of 10002 with one holding only 10001, so the profile
        // opens in its blocked state.
        AppHost.backend.data.getAsJsonObject("more").getAsJsonObject("black").add("10002", blacks);
        Activity black = host.open(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class)
                .putExtra("isBlackList", 1).putExtra("userid", "10001"));
        host.settle(2500);
        // In black-list mode the say and follow bar is hidden, leaving only the remove bar.
        assertEquals(View.GONE, black.findViewById(R.id.ll_say_focus).getVisibility());
        black.findViewById(R.id.ll_remove_black).performClick();
        host.settle(1500);
        assertFalse(has(moreList("black", "10002"), "10001"));
        assertEquals(View.GONE, black.findViewById(R.id.ll_remove_black).getVisibility());
        assertEquals("移出成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A balance of 0 must stop the searching screen at once with a low-balance toast. A search for
     * an unknown user number from the filter screen must then show a not-found dialog.
     */
    @Test
    public void matchRefusedWithoutCoinsAndUnknownUserNumberIsReported() throws Exception {
        JsonObject me = AppHost.backend.data.getAsJsonObject("more").getAsJsonObject("credit").getAsJsonObject("10001");
        // Kept as a string so the finally block can put back the exact original value.
        String coins = me.get("goldcoin").getAsString();
        me.addProperty("goldcoin", "0");
        try {
            host.login("13800000001", "secret1");
            Activity searching = host.open(new Intent(RuntimeEnvironment.getApplication(), BoySearchingActivity.class));
            host.settle(1500);
            assertEquals("余额不足通话一分钟", ShadowToast.getTextOfLatestToast());
            assertTrue(searching.isFinishing());
            assertFalse(BoySearchingActivity.matchStarted);
        } finally {
            me.addProperty("goldcoin", coins);
        }
        // Still logged in as 10001; isNear "0" marks the first sub-tab's filter, whose number
        // search the test uses.
        Activity filter = host.open(new Intent(RuntimeEnvironment.getApplication(), NearbyFilterActivity.class).putExtra("isNear", "0"));
        ((EditText) filter.findViewById(R.id.search_edit)).setText("99999");
        filter.findViewById(R.id.search_button).performClick();
        host.settle(1500);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(AppHost.findText(d.getWindow().getDecorView(), "用户不存在") != null);
    }

    @Test
    public void bothRankingListsShowTheirUsersInServerOrder() throws Exception {
        JsonObject lists = AppHost.backend.data.getAsJsonObject("nearby").getAsJsonObject("ranklist");
        // deepCopy gives the rich list separate objects, so setting friendly below leaves the
        // charm entries untouched. Entry 1 goes first and entry 0 second, giving the reverse of
        // the charm order.
        JsonObject first = lists.getAsJsonArray("charm").get(1).getAsJsonObject().deepCopy();
        JsonObject second = lists.getAsJsonArray("charm").get(0).getAsJsonObject().deepCopy();
        first.addProperty("friendly", "9000");
        second.addProperty("friendly", "8000");
        lists.getAsJsonArray("rich").add(first);
        lists.getAsJsonArray("rich").add(second);
        try {
            MainTabActivity main = (MainTabActivity) host.login("13800000001", "secret1");
            main.getTabHost().setCurrentTab(2);
            Activity rank = AppHost.openCurrentTab(main);
            host.settle(3000);
            String charm = AppHost.text(rank);
            // The charm list must show 520 before 300, as the server sent them; a missing 300
            // gives indexOf -1 and fails the check.
            assertTrue(charm, charm.indexOf("520") >= 0 && charm.indexOf("520") < charm.indexOf("300"));
            AppHost.findText(rank.getWindow().getDecorView(), "土豪榜").performClick();
            host.settle(2500);
            AppHost.shot(main, "ranking-rich"); // a frame drawn: the pager's scroll runs in drawing
            String rich = AppHost.text(rank);
            // The rich list must show the copies in their own order, 9000 then 8000, and none of
            // the charm values.
            assertTrue(rich, rich.indexOf("9000") >= 0 && rich.indexOf("9000") < rich.indexOf("8000") && !rich.contains("520"));
        } finally {
            // Resets the rich list to empty, dropping the two copies, even when an assert fails.
            lists.add("rich", new JsonArray());
        }
    }

    @Test
    public void medalsShowOnOwnProfile() throws Exception {
        host.login("13800000001", "secret1");
        Activity my = host.open(new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class)
                .putExtra("userid", "10001").putExtra("isMoreSettingTransfer", true));
        host.settle(2500);
        // The medal box is shown and gets one child per medal, two in the default data for 10001.
        ViewGroup medals = (ViewGroup) my.findViewById(R.id.public_user_detail_medallist_box);
        assertEquals(View.VISIBLE, medals.getVisibility());
        assertEquals(2, medals.getChildCount());
    }

    @Test
    public void medalsShowOnAnotherUsersProfile() throws Exception {
        Activity profile = tapUser(nearbyTab("13800000002", "secret2"), "阿明");
        host.settle(2500);
        // On another user's profile the medal row must be visible too, with the same box filled
        // from that user's medals.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_medal_content).getVisibility());
        assertEquals(2, ((ViewGroup) profile.findViewById(R.id.public_user_detail_medallist_box)).getChildCount());
    }

    @Test
    public void uploadTileOnOwnProfileOpensAlbumWithThePicker() throws Exception {
        host.login("13800000001", "secret1");
        Activity my = host.open(new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class)
                .putExtra("userid", "10001").putExtra("isMoreSettingTransfer", true));
        host.settle(1500);
        ((ViewGroup) ((ViewGroup) my.findViewById(R.id.view_lookfriend_album)).getChildAt(0)).getChildAt(0).performClick();
        // The album screen opens first and then starts the multi-photo picker on its own, so the
        // picker comes out as the next started intent.
        assertTrue(host.follow() instanceof Container_Activity);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Dynamic_Multipic_Activity.class.getName(), picker.getComponent().getClassName());
    }

    @Test
    public void draggingOwnPhotoReordersAlbumAndSendsTheOrder() throws Exception {
        host.login("13800000001", "secret1");
        // Seeds three photos of 10001, with ids 701 to 703 and sort order 0 to 2, straight into
        // the local album store.
        for (int i = 0; i < 3; i++) {
            DragUserAlbumInfo p = new DragUserAlbumInfo();
            p.m_id = 701 + i;
            p.m_ord = i;
            p.m_ailiaoName = "10001";
            p.status = "1";
            p.m_icoNetWorkUrl = "http://img.example/album/" + p.m_id + "_s.jpg";
            AlbumDao.saveAlbum(p);
        }
        try {
            Activity album = host.open(new Intent(RuntimeEnvironment.getApplication(), Container_Activity.class)
                    .putExtra("userid", "10001").putExtra("userNickname", "阿明").putExtra("openPicker", "false"));
            host.settle(1000);
            GridView grid = (GridView) album.findViewById(R.id.user_photo_gridview);
            touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
            // Holding 700 ms passes Android's default long-press timeout of 500 ms, which starts
            // the drag.
            host.settle(700); // held: a long press
            // Dragging the first cell onto the third moves 701 to the end and shifts the others
            // left: 701 702 703 becomes 702 703 701.
            touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
            touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
            host.settle(1500);
            // A completed drag must not open the photo menu dialog.
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(702, ((DragUserAlbumInfo) grid.getAdapter().getItem(0)).m_id);
            assertEquals(701, ((DragUserAlbumInfo) grid.getAdapter().getItem(2)).m_id);
            assertTrue(AppHost.backend.requests.contains("album.app-service.example /photo_sort.php"));
            // The new order must also be written to the local store, not just shown in the grid.
            java.util.List<UserAlbumInfo> stored = AlbumDao.queryAlbums("10001");
            assertEquals("702 703 701", stored.get(0).m_id + " " + stored.get(1).m_id + " " + stored.get(2).m_id);
            // a long press let go in place still opens the photo's menu
            touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
            host.settle(700);
            touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
            // The menu is found by its set-as-private option.
            assertTrue(AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设为私照") != null);
        } finally { // the local album store outlives the test class: leave no photos of 10001
            for (int i = 0; i < 3; i++) {
                // Deletes the seeded rows even when an assert fails.
                AlbumDao.deleteAlbum(701 + i);
            }
        }
    }

    private static void touch(View grid, int action, View cell) {
        // Uses the same timestamp for down time and event time, and each call takes a fresh time.
        long t = android.os.SystemClock.uptimeMillis();
        // Touches the cell's centre in grid coordinates; a cell at left 0 with width 100 gets x
        // 50. The event is not recycled after dispatch.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cell.getLeft() + cell.getWidth() / 2f,
                cell.getTop() + cell.getHeight() / 2f, 0));
    }

    @Test
    public void albumFromProfileListsThePhotosAndAPrivateOneUnlocksOnlyWithEnoughCoins() throws Exception {
        JsonObject credit = AppHost.backend.data.getAsJsonObject("more").getAsJsonObject("credit").getAsJsonObject("10001");
        // Sets 20 coins, below the 30 the private photo costs, so the first unlock must be
        // refused.
        credit.addProperty("goldcoin", "20");
        Activity profile = tapUser(nearbyTab("13800000001", "secret1"), "小雨");
        host.settle(2500);
        assertEquals("(2)", text(profile, R.id.tv_picture_num));
        profile.findViewById(R.id.rl_picture).performClick();
        Activity album = host.follow();
        host.settle(1500);
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) album.findViewById(R.id.user_photo_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second photo, which the data marks as private.
        grid.performItemClick(null, 1, 0);
        Activity photos = host.follow();
        host.settle(1500);
        View unlock = AppHost.findText(photos.getWindow().getDecorView(), "解锁私照（需30金币）");
        unlock.performClick();
        host.settle(1500);
        assertTrue(AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "金币余额不足") != null);
        // A refused unlock must leave the balance unchanged.
        assertEquals("20", credit.get("goldcoin").getAsString());
        credit.addProperty("goldcoin", "120");
        unlock.performClick();
        host.settle(1500);
        // With 120 coins the unlock succeeds and charges 30, leaving 90.
        assertEquals("90", credit.get("goldcoin").getAsString());
        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
        // Puts back 120 for later tests; this is not in a finally block, so it is skipped if an
        // assert above fails.
        credit.addProperty("goldcoin", "120");
    }

    @Test
    public void matchedGirlIsCalledWhenTheBalanceCoversHerPriceAndTheCallIsPaid() throws Exception {
        host.login("13800000001", "secret1");
        for (int i = 0; i < 40 && !AppHost.sip.isRegistered("10001"); i++) {
            host.settle(100);
        }
        // A match message from account 10000 names 10002 as the matched user at 15 coins a minute,
        // which the balance covers.
        AppHost.sip.sendMessage("10000", "10001", "{\"cmd\":\"trueheart\",\"errno\":0,\"data\":{\"userid\":\"10002\",\"nickname\":\"小雨\","
                + "\"age\":\"24\",\"avatar\":\"http://img.example/avatar/10002.jpg\",\"goldcoin\":\"15\",\"assess\":\"\",\"calltype\":\"1\","
                + "\"distance\":\"1.2km\",\"vip_level\":\"0\",\"flower\":\"0\",\"gender\":\"2\",\"iscalled\":\"0\",\"isfollowed\":\"0\","
                + "\"matchid\":\"m1\",\"star_level\":\"1\",\"avatar_verify\":\"0\"}}");
        host.settle(1000);
        Activity searching = host.follow();
        assertTrue(searching instanceof BoySearchingActivity);
        searching.findViewById(R.id.callher).performClick();
        Activity chat = host.follow();
        assertTrue(chat instanceof NewChatActivity);
        host.settle(2500);
        String lines = AppHost.sip.received.toString();
        assertTrue(lines, lines.contains("10001\tCALL\t" + AppHost.sip.currentCall("10001") + "\t10002\t"));
        AppHost.sip.hangUp("10001");
        host.settle(1000);
        JsonObject credit = AppHost.backend.data.getAsJsonObject("more").getAsJsonObject("credit").getAsJsonObject("10001");
        // Hanging up pays for the call: 105 is 15 less than the 120 that the other tests restore.
        assertEquals("105", credit.get("goldcoin").getAsString());
        credit.addProperty("goldcoin", "120");
        // Quitting the searching screen must clear the static match flag so later tests start with
        // no match running.
        searching.findViewById(R.id.quit_btn).performClick();
        host.settle(1000);
        assertFalse(BoySearchingActivity.matchStarted);
    }
}
