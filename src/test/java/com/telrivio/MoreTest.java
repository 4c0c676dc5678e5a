/*
 * Robolectric tests that drive the profile, follow, fans, black-list, favourites, wallet, VIP,
 * coin-task, call-charge, share and picker screens by clicks, then check both the shown text and
 * the JSON that AppHost.backend holds under "more". The backend is started once for the class, and
 * a deep copy of "more" is taken at that point. Before each test that copy is written back, so
 * edits made by one test do not reach the next. Screens are opened through open, which logs in
 * first, and the next screen is reached with host.follow. Recursive helpers search view trees for
 * text or for long-press handlers.
 */
package com.telrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.more.view.BlackListActivity;
import com.elvoria.more.view.BuyVipSucActivity;
import com.elvoria.more.view.CallChargeSetActivity;
import com.elvoria.more.view.ChargeSuccessActivity;
import com.elvoria.more.view.ChooseRechargeWayActivity;
import com.elvoria.more.view.FansListActivity;
import com.elvoria.more.view.FavorateActivity;
import com.elvoria.more.view.FocusListActivity;
import com.elvoria.more.view.FreeEarnCoinActivity;
import com.elvoria.more.view.MoreSettingActivity;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.more.view.MyWalletActivity;
import com.elvoria.more.view.PhotosActivity;
import com.elvoria.more.view.RadioDialogActivity;
import com.elvoria.more.view.SetInterestActivity;
import com.elvoria.more.view.SetJobActivity;
import com.elvoria.more.view.ShareUsActivity;
import com.elvoria.more.view.VipActivity;
import com.elvoria.more.view.VipRightsSettingsActivity;
import com.elvoria.more.view.WatchActivity;
import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.telrivio.server.Backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "more" area: own profile, follow / fans / black / favourite lists, wallet, VIP, coin tasks, settings, share. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * JUnit 4 builds a new instance of the test class for each test method, so each test gets its
     * own AppHost.
     */
    private final AppHost host = new AppHost();

    /**
     * Snapshot of the "more" data, taken once after the backend starts. It is only ever read
     * afterwards, through deep copies.
     */
    private static JsonObject moreData;

    @BeforeClass
    public static void standIns() throws Exception {
        // Must run before more() below, because more() reads AppHost.backend.data, which exists
        // only after this call.
        AppHost.startStandIns(Backend.DEFAULT_DATA);
        // Deep copy, so tests that edit the live object returned by more() leave the snapshot as
        // the data file gave it.
        moreData = more().deepCopy();
    }

    /** Each test starts from the data file's lists, whatever the others changed. */
    @Before
    public void freshData() {
        // JsonObject.add replaces the existing "more" member. It is copied again so that this
        // test's edits never touch the snapshot. Only "more" is restored; other members of the
        // data, such as "users", keep whatever earlier tests wrote.
        AppHost.backend.data.add("more", moreData.deepCopy());
    }

    @AfterClass
    public static void stop() {
        // Runs once after every test in the class has finished.
        AppHost.stopStandIns();
    }

    /** Logs in as 阿明 (10001) and opens the screen as the app's own starter does. */
    private Activity open(Class<?> c, String key, Object value) throws Exception {
        // Logging in before each open means every screen starts with a user session.
        host.login("13800000001", "secret1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        // An Integer value becomes an int extra. Any other value with a non-null key is cast to
        // String, so another type would throw ClassCastException. A null key adds no extra. For
        // example, open(ShareUsActivity, "fromindex", 0) puts int 0, and open(MyInfoActivity,
        // "userid", "10001") puts the String "10001".
        if (value instanceof Integer) {
            i.putExtra(key, (Integer) value);
        } else if (key != null) {
            i.putExtra(key, (String) value);
        }
        Activity a = host.open(i);
        // Gives the screen 2500 ms of settling before tests read its views.
        host.settle(2500);
        return a;
    }

    /**
     * Returns the live object, not a copy. Tests write through it, as with the remove and add
     * calls further down, to change what the backend serves.
     */
    private static JsonObject more() {
        return AppHost.backend.data.getAsJsonObject("more");
    }

    /** Clicks the shown text view with this text inside v (a menu row, a slot). */
    private static boolean clickText(View v, String text) {
        // The text must match exactly, not as a substring. When the match has no click handler,
        // performClick returns false, and the caller's loop goes on to later siblings.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            // Depth-first search in child index order. The first view that accepts the click ends
            // the search.
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                if (clickText(((ViewGroup) v).getChildAt(k), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A long press on the list row (or on the part of it that handles one). */
    private static boolean longPress(View v) {
        // A parent is tried before its children. Its children are searched only when it is not
        // long-clickable, or when its long click is not handled.
        if (v.isLongClickable() && v.performLongClick()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                if (longPress(((ViewGroup) v).getChildAt(k))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasText(View v, String text) {
        // A TextView is a leaf for this search. Its own exact-match result is the answer, whether
        // true or false.
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                if (hasText(((ViewGroup) v).getChildAt(k), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown row of the list that has this text. */
    private static View row(ListView list, String text) {
        // getChildCount counts only the rows that are currently laid out, not every adapter item,
        // so a row scrolled out of view is not found. Returns the first such row.
        for (int k = 0; k < list.getChildCount(); k++) {
            if (hasText(list.getChildAt(k), text)) {
                return list.getChildAt(k);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private void chooseMenu(String item) throws Exception {
        // Searches the latest dialog's whole decor view. The assertion fails when no view with
        // exactly this text handled the click. The settle lets the chosen action reach the backend
        // before any checks.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
        host.settle(2000);
    }

    @Test
    public void myInfoShowsOwnProfileAndLeadsToFocusAndFansLists() throws Exception {
        Activity a = open(MyInfoActivity.class, "userid", "10001");
        String text = AppHost.text(a);
        assertTrue(text, text.contains("阿明") && text.contains("28岁"));
        // requests holds entries of the form "host /path", and List.contains needs an exact entry.
        assertTrue(AppHost.backend.requests.contains("user.datingapp.example /getinfo.php"));
        // The guard name is read from its own view, not from the whole screen text, so a match
        // elsewhere cannot pass.
        assertEquals("守护天使", ((TextView) a.findViewById(R.id.tv_watch_name)).getText().toString()); // my guard
        android.graphics.drawable.Drawable angel = ((android.widget.ImageView) a.findViewById(R.id.angel_head_img)).getDrawable();
        // A BitmapDrawable with a non-null bitmap shows that the avatar image was loaded, not just
        // that a placeholder exists.
        assertTrue(angel instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) angel).getBitmap() != null); // his avatar

        a.findViewById(R.id.rl_follow).performClick();
        Activity focus = host.follow();
        host.settle(2500);
        assertTrue(focus instanceof FocusListActivity);
        text = AppHost.text(focus);
        assertTrue(text, text.contains("小雨") && text.contains("丽丽"));

        // Opens the profile again with the same userid extra, then clicks through host.current,
        // the screen that this open made.
        host.open(new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class).putExtra("userid", "10001"));
        host.settle(2000);
        host.current.findViewById(R.id.rl_fans).performClick();
        Activity fans = host.follow();
        host.settle(2500);
        assertTrue(fans instanceof FansListActivity);
        text = AppHost.text(fans);
        // The fans list must hold one of the two users seen in the follow list but not the other.
        // This tells the two lists apart.
        assertTrue(text, text.contains("小雨") && !text.contains("丽丽"));
    }

    @Test
    public void myAvatarOpensTheFullScreenPhotoViewer() throws Exception {
        Activity a = open(MyInfoActivity.class, "userid", "10001");
        a.findViewById(R.id.public_contact_head).performClick();
        Activity photos = host.follow();
        host.settle(2000);
        assertTrue(photos instanceof PhotosActivity);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) photos.findViewById(R.id.pager);
        // One adapter page together with the "1/1" counter means the viewer got exactly one
        // picture, the avatar.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(AppHost.text(photos), AppHost.text(photos).contains("1/1"));
        android.widget.ImageView image = (android.widget.ImageView) pager.findViewById(R.id.image);
        assertTrue(image.getDrawable() != null);
        // The large avatar file for 10001 must have been requested.
        assertTrue(AppHost.backend.requests.contains("img.example /avatar/10001_l.jpg"));
    }

    @Test
    public void settingsOpenBlackListAndRecoveringAUserRemovesHimFromIt() throws Exception {
        Activity settings = open(MoreSettingActivity.class, null, null);
        settings.findViewById(R.id.rl_set_blacklist).performClick();
        Activity black = host.follow();
        host.settle(2500);
        assertTrue(black instanceof BlackListActivity);
        assertTrue(AppHost.text(black), AppHost.text(black).contains("丽丽"));

        ListView list = (ListView) black.findViewById(R.id.block_persons);
        // Calls the list's long-click listener directly for row 0, without the longPress helper.
        // It throws if no listener is set.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        chooseMenu("取消拉黑");
        // After removal the array must be empty, so the test expects the black list of 10001 to
        // hold only that one user.
        assertEquals(0, more().getAsJsonObject("black").getAsJsonArray("10001").size());
        assertFalse(AppHost.text(black).contains("丽丽"));
    }

    @Test
    public void favouritesListUsersILikeAndDeletingOneReachesTheBackend() throws Exception {
        Activity a = open(FavorateActivity.class, null, null);
        assertTrue(AppHost.text(a), AppHost.text(a).contains("小雨"));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_favorate)).k();
        // Skips the header views, so the first data row gets the long press.
        assertTrue(longPress(list.getChildAt(list.getHeaderViewsCount())));
        chooseMenu("删除");
        assertEquals(0, more().getAsJsonObject("favorite").getAsJsonArray("10001").size());
        assertFalse(AppHost.text(a).contains("小雨"));
    }

    @Test
    public void walletShowsBalanceAndProductsButAnAlipayPurchaseStaysUnpaid() throws Exception {
        Activity wallet = open(MyWalletActivity.class, null, null);
        String text = AppHost.text(wallet);
        // The expected balance is read from the data, not fixed in the test, so a change to the
        // data file does not break the assertion.
        String coins = more().getAsJsonObject("credit").getAsJsonObject("10001").get("goldcoin").getAsString();
        assertTrue(text, text.contains("金币余额 | " + coins) && text.contains("60金币") && text.contains("300金币"));

        ListView list = (ListView) wallet.findViewById(R.id.functionListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity choose = host.follow();
        assertTrue(choose instanceof ChooseRechargeWayActivity);
        // The WeChat row must be hidden on this path. Only the row clicked next remains as a
        // payment choice.
        assertEquals(View.GONE, choose.findViewById(R.id.rl_wechat_pay).getVisibility());
        choose.findViewById(R.id.rl_alipay).performClick();
        host.settle(3000);
        // The order is recorded as "unpaid" because PayTask has not been switched to a paid answer
        // here. Then no next screen starts and the choice screen stays open.
        JsonObject order = more().getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("p1", order.get("productid").getAsString());
        assertEquals("unpaid", order.get("status").getAsString());
        assertNull(host.follow());
        assertFalse(choose.isFinishing());
    }

    @Test
    public void vipScreenListsProductsAndAPaidPurchaseOpensTheVipSuccess() throws Exception {
        Activity vip = open(VipActivity.class, null, null);
        String text = AppHost.text(vip);
        assertTrue(text, text.contains("月度会员") && text.contains("年度会员") && text.contains("隐身访问"));
        // The child at index 1 is the second product, and the "￥298" check below depends on that.
        // The assertion also requires the child to have a click handler.
        assertTrue(((ViewGroup) vip.findViewById(R.id.top_list_box)).getChildAt(1).performClick());
        Activity choose = host.follow();
        assertTrue(choose instanceof ChooseRechargeWayActivity);
        assertTrue(AppHost.text(choose), AppHost.text(choose).contains("￥298"));
        // A static switch on PayTask. It is reset in finally so that a failing click cannot leave
        // later tests getting a paid answer.
        PayTask.setAnswerPaidForTest(true);
        try {
            choose.findViewById(R.id.rl_alipay).performClick();
            host.settle(3000);
        } finally {
            PayTask.setAnswerPaidForTest(false);
        }
        Activity done = host.follow();
        assertTrue(done instanceof BuyVipSucActivity);
        assertTrue(AppHost.text(done), AppHost.text(done).contains("恭喜，年度会员开通成功"));
    }

    @Test
    public void freeEarnCoinListsTasksAndClaimingARewardAddsCoins() throws Exception {
        Activity a = open(FreeEarnCoinActivity.class, null, null);
        String text = AppHost.text(a);
        assertTrue(text, text.contains("每日签到") && text.contains("上传头像"));
        ListView daily = (ListView) a.findViewById(R.id.lv_daily_task);
        // Claims the first daily task. The data must then show status "2" for that task and a
        // balance of "125", and the button must be disabled.
        daily.getChildAt(0).findViewById(R.id.btn_goldcoin).performClick();
        host.settle(2000);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        JsonObject t1 = more().getAsJsonObject("tasks").getAsJsonArray("1").get(0).getAsJsonObject();
        assertEquals("2", t1.get("status").getAsString());
        assertEquals("125", more().getAsJsonObject("credit").getAsJsonObject("10001").get("goldcoin").getAsString());
        assertFalse(daily.getChildAt(0).findViewById(R.id.btn_goldcoin).isEnabled());
    }

    @Test
    public void shareScreenShowsSlotsAndAnSmsInviteIsReported() throws Exception {
        Activity a = open(ShareUsActivity.class, "fromindex", 0);
        String text = AppHost.text(a);
        assertTrue(text, text.contains("短信邀请") && text.contains("分享得金币"));
        a.findViewById(R.id.layout1).performClick();
        // Takes the next intent started from the application. It must be an ACTION_VIEW intent
        // whose sms_body carries the invite text with the user's id.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("快来和我聊天 http://share.example/i/10001", sms.getStringExtra("sms_body"));
        host.settle(1000);
        // The report is written only after the settle, which is why the click and this check are
        // separated.
        assertEquals("sms", more().getAsJsonArray("share_reports").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void callChargeSettingSendsTheChosenPrice() throws Exception {
        Activity a = open(CallChargeSetActivity.class, null, null);
        String text = AppHost.text(a);
        assertTrue(text, text.contains("免费") && text.contains("10金币/分钟") && text.contains("30金币/分钟"));
        ListView list = (ListView) a.findViewById(R.id.lv_call_charge_set);
        // Position 1 picks the second price row. The choice is sent only when the screen is left
        // with leftButton, after which "c10" must be stored under 10001.
        list.performItemClick(list.getChildAt(1), 1, 0);
        a.findViewById(R.id.leftButton).performClick();
        host.settle(1500);
        assertTrue(a.isFinishing());
        assertEquals("c10", more().getAsJsonObject("callcharge_set").get("10001").getAsString());
    }

    @Test
    public void vipRightsSettingsPostTheChangedSwitchWhenLeft() throws Exception {
        Activity vip = open(VipActivity.class, null, null);
        vip.findViewById(R.id.rightButton).performClick();
        Activity rights = host.follow();
        assertTrue(rights instanceof VipRightsSettingsActivity);
        ListView list = (ListView) rights.findViewById(R.id.listView);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox)).performClick();
        rights.findViewById(R.id.leftButton).performClick();
        host.open(new Intent(RuntimeEnvironment.getApplication(), VipActivity.class));
        host.settle(1500);
        // Reads the settings of the first entry in "users". This member is not reset between
        // tests.
        JsonObject settings = AppHost.backend.data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("settings");
        assertEquals("1", settings.get("hidden_position").getAsString());
        assertEquals("0", settings.get("invisible").getAsString());
    }

    @Test
    public void watchScreenShowsMyGuardianAndFormerGuardians() throws Exception {
        Activity a = open(WatchActivity.class, null, null);
        String text = AppHost.text(a);
        assertTrue(text, text.contains("一直守护你") && text.contains("守护天使") && text.contains("丽丽"));
        assertEquals("曾经守护", ((TextView) a.findViewById(R.id.tv_watch_ever_title)).getText().toString());
    }

    @Test
    public void profilePickersReturnTheChosenHeightJobAndInterest() throws Exception {
        // With type 0 and a current height of 178, choosing position 0 still returns "140", with
        // result code 7. So the result depends on the row picked, not on the extra.
        Activity height = host.open(new Intent(RuntimeEnvironment.getApplication(), RadioDialogActivity.class)
                .putExtra("type", 0).putExtra("height", 178));
        ListView list = (ListView) height.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(height.isFinishing());
        assertEquals(7, shadowOf(height).getResultCode());
        assertEquals("140", shadowOf(height).getResultIntent().getStringExtra("height"));

        Activity job = host.open(new Intent(RuntimeEnvironment.getApplication(), SetJobActivity.class)
                .putExtra("job", "IT互联网-程序员"));
        // The middle area holds two lists: categories at child 0 and jobs at child 1. The short
        // settle lets the job list fill after a category is picked.
        ViewGroup middle = (ViewGroup) job.findViewById(R.id.view_middle);
        ListView categories = (ListView) middle.getChildAt(0);
        categories.performItemClick(categories.getChildAt(3), 3, 0);
        host.settle(300);
        ListView jobs = (ListView) middle.getChildAt(1);
        jobs.performItemClick(jobs.getChildAt(0), 0, 0);
        assertEquals(4, shadowOf(job).getResultCode());
        // The result joins category and job with a hyphen, in the same form as the initial extra,
        // and uses result code 4.
        assertEquals("金融-银行职员", shadowOf(job).getResultIntent().getStringExtra("job"));

        Activity interest = host.open(new Intent(RuntimeEnvironment.getApplication(), SetInterestActivity.class)
                .putExtra("interest", "听音乐"));
        ((android.widget.EditText) interest.findViewById(R.id.et_input)).setText("爬山");
        // button_left returns the typed text, which replaces the initial "听音乐", with result code
        // 5.
        interest.findViewById(R.id.button_left).performClick();
        assertEquals(5, shadowOf(interest).getResultCode());
        assertEquals("爬山", shadowOf(interest).getResultIntent().getStringExtra("interest"));
    }

    // The rules, branches and error paths the jobs rest on.

    @Test
    public void ownFansListFollowsAFanBackAndRemovesHim() throws Exception {
        // Removing entry 0 before opening is what makes the follow-back button on that fan's row
        // do something.
        more().getAsJsonObject("follow").getAsJsonArray("10001").remove(0); // 10002 follows me, I not him
        Activity a = open(FansListActivity.class, "userid", "10001");
        View row = row(((PullToRefreshListView) a.findViewById(R.id.plv_nearby_user_list)).k(), "小雨");
        // The following count is held as a string on ApplicationBase.userInfo. It must rise by
        // exactly one, for example from 1 to 2.
        int following = Integer.parseInt(ApplicationBase.userInfo.getFollowing());
        row.findViewById(R.id.iv_fance_fcous).performClick();
        host.settle(2000);
        assertTrue(more().getAsJsonObject("follow").getAsJsonArray("10001").toString().contains("10002"));
        assertEquals(String.valueOf(following + 1), ApplicationBase.userInfo.getFollowing());

        // Uses the same row view after the follow, then removes the fan. The fans array of 10001
        // must end up empty.
        assertTrue(longPress(row));
        chooseMenu("移除粉丝");
        assertEquals(0, more().getAsJsonObject("fans").getAsJsonArray("10001").size());
        assertFalse(AppHost.text(a).contains("小雨"));
    }

    @Test
    public void ownFocusListUnfollowsOnLongPressAndCountsTheRest() throws Exception {
        Activity a = open(FocusListActivity.class, "userid", "10001");
        TextView title = (TextView) a.findViewById(R.id.titleTextView);
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.plv_nearby_user_list)).k();
        // Every position below getCount must give a non-null item, and the title shows that same
        // count in parentheses.
        int rows = list.getCount();
        for (int k = 0; k < rows; k++) {
            assertTrue("blank row " + k, list.getItemAtPosition(k) != null);
        }
        assertEquals(AppHost.text(a), "关注(" + rows + ")", title.getText().toString());
        assertTrue(longPress(row(list, "丽丽")));
        chooseMenu("取消关注");
        assertFalse(more().getAsJsonObject("follow").getAsJsonArray("10001").toString().contains("10003"));
        assertFalse(AppHost.text(a).contains("丽丽"));
        // Unfollowing one user lowers the title by one: with the two follows checked in the last
        // test, 关注(2) becomes 关注(1).
        assertEquals("关注(" + (rows - 1) + ")", title.getText().toString());
    }

    @Test
    public void favouritesPullDownReloadsTheFirstPage() throws Exception {
        Activity a = open(FavorateActivity.class, null, null);
        // The favourite is added only after the first page has loaded, so only a reload can show
        // it.
        assertFalse(AppHost.text(a).contains("丽丽"));
        more().getAsJsonObject("favorite").getAsJsonArray("10001").add("10003");
        View v = a.findViewById(R.id.lv_favorate);
        long t = SystemClock.uptimeMillis();
        // A synthesized drag from y=10 to y=300, 290 pixels downwards, with one down time t and
        // event times t, t+50 and t+100. This is what triggers the pull-down reload.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
        host.settle(2000);
        String text = AppHost.text(a);
        assertTrue(text, text.contains("小雨") && text.contains("丽丽"));
    }

    @Test
    public void coinTaskRewardIsClaimedOnlyWhileClaimable() throws Exception {
        Activity a = open(FreeEarnCoinActivity.class, null, null);
        ListView daily = (ListView) a.findViewById(R.id.lv_daily_task);
        // Requests build up over the whole class run, so only entries added after this size are
        // checked.
        int before = AppHost.backend.requests.size();
        // A finished task must send no getreward request at all.
        daily.getChildAt(1).findViewById(R.id.btn_goldcoin).performClick(); // finished task (status 3)
        host.settle(1000);
        assertFalse(AppHost.backend.requests.subList(before, AppHost.backend.requests.size())
                .contains("member.service.example /getreward"));
        ListView newbie = (ListView) a.findViewById(R.id.lv_newbie_task);
        newbie.getChildAt(0).findViewById(R.id.btn_goldcoin).performClick();
        host.settle(1500);
        // After the first claim the newbie task has status "2", and a second click must send no
        // further getreward request.
        assertEquals("2", more().getAsJsonObject("tasks").getAsJsonArray("2").get(0).getAsJsonObject().get("status").getAsString());
        before = AppHost.backend.requests.size();
        newbie.getChildAt(0).findViewById(R.id.btn_goldcoin).performClick();
        host.settle(1000);
        assertFalse(AppHost.backend.requests.subList(before, AppHost.backend.requests.size())
                .contains("member.service.example /getreward"));
    }

    @Test
    public void rechargeSucceedsOnlyOnAPaidAnswerAndNeedsAProduct() throws Exception {
        host.login("13800000001", "secret1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChooseRechargeWayActivity.class)
                .putExtra("goldcoin", "60金币").putExtra("money", "6元").putExtra("pay_type", "alipay");
        // Without an "id" extra the recharge screen finishes at once.
        assertTrue(host.open(i).isFinishing());

        // putExtra changes the same intent, so this open carries every earlier extra plus id "p1".
        Activity choose = host.open(i.putExtra("id", "p1"));
        PayTask.setAnswerPaidForTest(true);
        try {
            choose.findViewById(R.id.rl_alipay).performClick();
            host.settle(3000);
        } finally {
            PayTask.setAnswerPaidForTest(false);
        }
        Activity done = host.follow();
        assertTrue(done instanceof ChargeSuccessActivity);
        // The success text is the goldcoin extra "60金币" followed by 充值成功.
        assertTrue(AppHost.text(done), AppHost.text(done).contains("60金币充值成功"));
    }

    @Test
    public void shareLinkShowsItsTitleAndContentAndSlotFiveItsOwnPrize() throws Exception {
        com.google.gson.JsonArray list = more().getAsJsonObject("share").getAsJsonArray("list");
        String[] types = {"weixin_moments", "qq", "sina_weibo", "qzone"};
        // Appends four copies of the first share entry, with prizes 20 to 23. At k=3 the type is
        // "qzone" and the prize is "23", which is the value txt55 must show. txt00 keeps "10" from
        // the data file's entry.
        for (int k = 0; k < types.length; k++) {
            JsonObject e = list.get(0).getAsJsonObject().deepCopy();
            e.addProperty("type", types[k]);
            e.addProperty("prize", String.valueOf(20 + k));
            list.add(e);
        }
        Activity help = open(com.elvoria.view.activity.SetHelpActivity.class, null, null);
        android.webkit.WebView web = (android.webkit.WebView) help.findViewById(R.id.set_help_webview);
        // Calls the WebViewClient's URL hook directly with a share URL whose query gives the
        // title, body and method. This skips any page load, and the share screen must then show
        // that title and body.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "telrivio://share?title=周末聚会&body=一起去爬山&method=weibo");
        Activity share = host.follow();
        assertTrue(share instanceof ShareUsActivity);
        assertEquals("周末聚会", ((TextView) share.findViewById(R.id.tv_share1_title)).getText().toString());
        assertTrue(AppHost.text(share), AppHost.text(share).contains("一起去爬山"));
        assertEquals("23", ((TextView) share.findViewById(R.id.txt55)).getText().toString());
        assertEquals("10", ((TextView) share.findViewById(R.id.txt00)).getText().toString());
    }

    @Test
    public void focusListKeepsWhatAProfileVisitStored() throws Exception {
        // Visiting the profile of 10003 stores that user's city. Opening the focus list afterwards
        // must not replace it.
        open(com.elvoria.nearby.view.UserInfoDetailActivity.class, "userid", "10003");
        assertEquals("广州", com.elvoria.user.manager.UserManager.getUserInfo("10003").getCity());
        host.open(new Intent(RuntimeEnvironment.getApplication(), FocusListActivity.class).putExtra("userid", "10001"));
        host.settle(2500);
        assertEquals("广州", com.elvoria.user.manager.UserManager.getUserInfo("10003").getCity());
    }

    @Test
    public void focusListOpenedAgainShowsEachFollowOnce() throws Exception {
        open(FocusListActivity.class, "userid", "10001");
        Activity a = host.open(new Intent(RuntimeEnvironment.getApplication(), FocusListActivity.class).putExtra("userid", "10001"));
        // Opening the list a second time must still count two follows. The title is checked before
        // the settle, and the row count after it, so neither step may add duplicates.
        assertEquals("关注(2)", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());
        host.settle(2500);
        assertEquals(2, ((PullToRefreshListView) a.findViewById(R.id.plv_nearby_user_list)).k().getCount());
    }
}
