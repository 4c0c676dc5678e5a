/*
 * Robolectric tests of the blog screens, run on a tall 1600dp screen so that lists lay out more
 * rows at once for inRow to find. Before each test the user of phone 13800000001 logs in to the
 * main tabs; the tests then tap through screens via AppHost and check results in two places:
 * AppHost.backend.data, the backend's JSON that they read and edit directly, and
 * AppHost.backend.requests, its log of "host /path" entries. Push messages come in through
 * AppHost.sip.sendMessage, and host.settle waits for loads before text is read with AppHost.text.
 * Tests that add data or a lock remove it again in finally.
 */
package com.telrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvoria.dynamic.view.DynamicActivityNew;
import com.elvoria.dynamic.view.DynamicFilterActivity;
import com.elvoria.dynamic.view.Dynamic_Details_Activity;
import com.elvoria.dynamic.view.Dynamic_PublicActivity;
import com.elvoria.dynamic.view.MyBlogActivity;
import com.elvoria.dynamic.view.Multipic_LookBigImage;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.activity.MainTabActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrivio.server.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The blog jobs: feed and its tabs, filter, picture viewer, details, comment, praise, follow, publish, a user's blogs,
 * deleting one's own blog, the comment message list; then the rules they rest on (lock, push reloads, counts, errors).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DynamicTest {
    /**
     * A new AppHost for each test, because JUnit builds a fresh instance per test method.
     */
    private final AppHost host = new AppHost();
    /**
     * The main tabs screen returned by the login in login(); feed() switches its tabs.
     */
    private MainTabActivity main;

    @BeforeClass
    public static void standIns() throws Exception {
        AppHost.startStandIns(Backend.DEFAULT_DATA);
    }

    @AfterClass
    public static void stop() {
        AppHost.stopStandIns();
    }

    /**
     * Each test begins logged in; host.login returns the screen it lands on, which must be
     * MainTabActivity for the cast to hold.
     */
    @Before
    public void login() throws Exception {
        main = (MainTabActivity) host.login("13800000001", "secret1");
    }

    /**
     * Tab index 1 must hold DynamicActivityNew; feed() waits 3000 ms after the refresh tap so the
     * first page has loaded before the caller reads it.
     */
    private Activity feed() throws Exception {
        main.getTabHost().setCurrentTab(1);
        Activity tab = AppHost.openCurrentTab(main);
        assertTrue(tab instanceof DynamicActivityNew);
        // without the start screen's config, the tabs come after a tap on the refresh panel
        tab.findViewById(R.id.refreshLayout).performClick();
        host.settle(3000);
        return tab;
    }

    /**
     * extras are key, value pairs, so their count must be even; an odd count throws at extras[k +
     * 1].
     */
    private Activity open(Class<?> c, String... extras) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        Activity a = host.open(i);
        host.settle(2500);
        return a;
    }

    /** My blog page's "comments" entry: the comments on my blogs. */
    private Activity commentMessages() throws Exception {
        // Opens user 10001's own page, named 阿明, and taps the comments entry; follow picks up the
        // screen that tap started.
        open(MyBlogActivity.class, "userid", "10001", "userName", "阿明").findViewById(R.id.rl_more_comment).performClick();
        Activity list = host.follow();
        host.settle(2000);
        return list;
    }

    /**
     * Linear search of dynamic.blogs by id string; returns null when no blog has the id, which the
     * deletion test checks.
     */
    private static JsonObject blog(String id) {
        for (JsonElement e : AppHost.backend.data.getAsJsonObject("dynamic").getAsJsonArray("blogs")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Same search over dynamic.comments by exact content, but a miss fails the test with the whole
     * comments array as its message.
     */
    private static JsonObject comment(String content) {
        for (JsonElement e : AppHost.backend.data.getAsJsonObject("dynamic").getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("content").getAsString().equals(content)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(all("comments"));
    }

    /**
     * The array as JSON text, used for substring checks and as assertion messages.
     */
    private static String all(String key) {
        return AppHost.backend.data.getAsJsonObject("dynamic").getAsJsonArray(key).toString();
    }

    /** The shown view with this id inside the list row that shows text. */
    private static View inRow(View v, String text, int id) {
        // On an exact text match, climbs parent by parent and searches each ancestor's subtree for
        // id; the first shown hit comes from the nearest ancestor holding one, which is the row
        // itself when the row has a shown view with that id.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                View hit = p.findViewById(id);
                if (hit != null && hit.isShown()) {
                    return hit;
                }
            }
        }
        // Depth-first over children in layout order; the first match wins, and null means no row
        // shows the text.
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View hit = inRow(((ViewGroup) v).getChildAt(k), text, id);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void feedTabListsBlogsFromTheData() throws Exception {
        // Each of the three texts is a blog description in the data; the request log shows the
        // list came from blog_list.php.
        String text = AppHost.text(feed());
        assertTrue(text, text.contains("今天去海边看日出") && text.contains("周末的音乐会很棒") && text.contains("晨跑五公里"));
        assertTrue(AppHost.backend.requests.contains("blog.app.example /blog_list.php"));
    }

    @Test
    public void followTabListsBlogsOfFollowedUsersOnly() throws Exception {
        // a blog push before the feed is opened marks the follow tab until it is opened
        AppHost.sip.sendMessage("8000", "10001", "{\"cmd\":\"new_tips\",\"errno\":0,\"data\":[{\"type\":\"blog\"}]}");
        host.settle(500);
        Activity tab = feed();
        // The follow tab's title carries the "●" mark from the push sent before the feed opened;
        // after the tab is opened, no "●" may remain on the page.
        AppHost.findText(tab.getWindow().getDecorView(), "关注 ●").performClick();
        host.settle(2500);
        AppHost.shot(main, "dynamic-follow-tab"); // a frame drawn: the pager's scroll runs in drawing
        String text = AppHost.text(tab);
        assertTrue(text, text.contains("周末的音乐会很棒") && !text.contains("晨跑五公里") && !text.contains("●"));
        // a followed user posts; the server's "new blog" push reloads the follow tab
        JsonObject n = blog("502").deepCopy();
        n.addProperty("id", "505");
        n.addProperty("description", "新歌推荐");
        AppHost.backend.data.getAsJsonObject("dynamic").getAsJsonArray("blogs").add(n);
        AppHost.sip.sendMessage("8000", "10001", "{\"cmd\":\"new_tips\",\"errno\":0,\"data\":[{\"type\":\"blog\"}]}");
        host.settle(2500);
        assertTrue(AppHost.text(tab), AppHost.text(tab).contains("新歌推荐"));
    }

    @Test
    public void tappingFeedPictureOpensViewerOnIt() throws Exception {
        // Finds the picture container in the row of the first blog and taps its first picture.
        ViewGroup pics = (ViewGroup) inRow(feed().getWindow().getDecorView(), "今天去海边看日出", R.id.dynamic_multiImagView);
        pics.getChildAt(0).performClick();
        Activity viewer = host.follow();
        host.settle(1000);
        assertTrue(viewer instanceof Multipic_LookBigImage);
        // The viewer shows "1/1" for a blog with one picture, and the request log shows the
        // picture was fetched.
        assertTrue(AppHost.text(viewer), AppHost.text(viewer).contains("1/1"));
        assertTrue(AppHost.backend.requests.contains("img.example /blog/501.jpg"));
    }

    @Test
    public void filterForGirlsReloadsFeedWithTheirBlogsOnly() throws Exception {
        Activity tab = feed();
        // after a visit to the third tab, which takes the first page off the pager
        for (String title : new String[] {"热门", "最新"}) {
            AppHost.findText(tab.getWindow().getDecorView(), title).performClick();
            host.settle(1000);
            AppHost.shot(main, "dynamic-tab"); // the pager's scroll reaches its page in one frame, ends in the next,
            AppHost.shot(main, "dynamic-tab"); // and then the pager drops the pages two away
            host.settle(500);
        }
        tab.findViewById(R.id.leftButton).performClick();
        // Peeked before follow so that the same request intent can be passed to receiveResult
        // below.
        Intent asked = shadowOf(tab).peekNextStartedActivityForResult().intent;
        Activity filter = host.follow();
        assertTrue(filter instanceof DynamicFilterActivity);
        filter.findViewById(R.id.sex_button_girl).performClick();
        assertTrue(filter.isFinishing());
        // Robolectric does not carry an activity result back by itself; this hands the filter's
        // result code and intent to the feed.
        shadowOf(tab).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        host.settle(3000);
        String text = AppHost.text(tab);
        // Only the blog by 小雨 stays; 晨跑五公里 is gone after the filter.
        assertTrue(text, text.contains("今天去海边看日出") && !text.contains("晨跑五公里"));
    }

    @Test
    public void detailsShowBlogAndItsComments() throws Exception {
        String text = AppHost.text(open(Dynamic_Details_Activity.class, "blogid", "501"));
        // The page holds the blog text, its author 小雨 and the comment 风景真美.
        assertTrue(text, text.contains("今天去海边看日出") && text.contains("小雨") && text.contains("风景真美"));
    }

    @Test
    public void commentReachesBackendAndShowsOnDetails() throws Exception {
        Activity a = open(Dynamic_Details_Activity.class, "blogid", "502");
        ((EditText) a.findViewById(R.id.et_input_text)).setText("一起去吧");
        a.findViewById(R.id.sendbutton).performClick();
        host.settle(2000);
        // The comment must land in the backend data, raise blog 502's comment count to "1" and
        // show on the page.
        assertTrue(all("comments"), all("comments").contains("\"content\":\"一起去吧\""));
        assertEquals("1", blog("502").get("comments").getAsString());
        assertTrue(AppHost.text(a), AppHost.text(a).contains("一起去吧"));
    }

    @Test
    public void praiseReachesBackendAndSecondTapSendsNothing() throws Exception {
        Activity a = open(Dynamic_Details_Activity.class, "blogid", "502");
        a.findViewById(R.id.layout_blog_send_gift).performClick();
        host.settle(2000);
        assertEquals("1", blog("502").get("praises").getAsString());
        // Requests logged so far; only entries after this index are checked for blog_praises.
        int sent = AppHost.backend.requests.size();
        a.findViewById(R.id.layout_blog_send_gift).performClick();
        host.settle(1000);
        // The second tap only shows this toast; neither a request nor the count changes.
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.backend.requests.subList(sent, AppHost.backend.requests.size()).toString().contains("blog_praises"));
        assertEquals("1", blog("502").get("praises").getAsString());
    }

    @Test
    public void unfollowingAuthorFromDetailsMenuReachesBackend() throws Exception {
        Activity a = open(Dynamic_Details_Activity.class, "blogid", "502");
        a.findViewById(R.id.rightButton).performClick();
        // 取消关注 must drop 10003, the author of blog 502, from the backend's follow data.
        menuItem("取消关注").performClick();
        host.settle(1500);
        String follows = AppHost.backend.data.getAsJsonObject("more").getAsJsonObject("follow").toString();
        assertFalse(follows, follows.contains("10003"));
        a.findViewById(R.id.rightButton).performClick();
        // menuItem fails unless the reopened menu now offers 关注.
        menuItem("关注");
    }

    @Test
    public void otherUsersBlogPageListsOnlyHerBlogs() throws Exception {
        Activity a = open(MyBlogActivity.class, "userid", "10002", "userName", "小雨");
        String text = AppHost.text(a);
        assertTrue(text, text.contains("今天去海边看日出") && !text.contains("周末的音乐会很棒"));
        // The bar is hidden on another user's page.
        assertFalse(a.findViewById(R.id.layout_topshow).isShown()); // my own message bar is only on my page
    }

    @Test
    public void deletingOwnBlogRemovesItFromBackendAndPage() throws Exception {
        Activity a = open(MyBlogActivity.class, "userid", "10001", "userName", "阿明");
        View delete = inRow(a.getWindow().getDecorView(), "新买的自行车", R.id.tv_delete);
        assertNotNull(AppHost.text(a), delete);
        delete.performClick();
        // The delete tap opens a confirm dialog; its ok button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_dialog_button_ok).performClick();
        host.settle(2000);
        // Blog 503 is the one shown as 新买的自行车; blog() returns null once it is gone from the data.
        assertEquals(null, blog("503"));
        String text = AppHost.text(a);
        assertTrue(text, !text.contains("新买的自行车") && text.contains("晨跑五公里"));
    }

    @Test
    public void publishingBlogWithPhotoUploadsItAndOpensMyBlogs() throws Exception {
        // A 40x30 JPEG written to the cache folder gives the publish screen a real file to upload.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        FileOutputStream o = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        o.close();
        DragUserAlbumInfo info = new DragUserAlbumInfo();
        info.m_saveName = photo.getPath();
        UserPhotos photos = new UserPhotos();
        photos.setAlbumInfos(new ArrayList<DragUserAlbumInfo>(java.util.Collections.singletonList(info)));
        Activity a = host.open(new Intent(RuntimeEnvironment.getApplication(), Dynamic_PublicActivity.class)
                .putExtra("userPhotos", photos));
        ((EditText) a.findViewById(R.id.dynamic_publish_edit)).setText("海边的晚霞");
        // Publishing starts MyBlogActivity; follow takes it before the upload finishes, and settle
        // waits for the upload and the page load.
        a.findViewById(R.id.rightButton).performClick();
        Activity mine = host.follow();
        assertTrue(mine instanceof MyBlogActivity);
        host.settle(4000);
        // The picture goes to upload.php on blog.chatapp.example, and the text lands in the blogs
        // data.
        assertTrue(AppHost.backend.requests.contains("blog.chatapp.example /upload.php"));
        assertTrue(all("blogs"), all("blogs").contains("\"description\":\"海边的晚霞\""));
        assertTrue(AppHost.text(mine), AppHost.text(mine).contains("海边的晚霞"));
    }

    @Test
    public void deletingCommentFromItsMenuRemovesIt() throws Exception {
        Activity a = open(Dynamic_Details_Activity.class, "blogid", "504");
        // A long press on the comment's row opens the menu that holds 删除.
        inRow(a.getWindow().getDecorView(), "路线发我", R.id.comments_ll).performLongClick();
        menuItem("删除").performClick();
        host.settle(1500);
        assertFalse(all("comments"), all("comments").contains("路线发我"));
        assertFalse(AppHost.text(a), AppHost.text(a).contains("路线发我"));
    }

    @Test
    public void commentMessageListShowsCommentsOnMyBlogs() throws Exception {
        Activity list = commentMessages();
        String text = AppHost.text(list);
        // 加油 is a comment on one of my blogs; 风景真美 is on 小雨's blog and must not appear.
        assertTrue(text, text.contains("加油") && !text.contains("风景真美"));
    }

    @Test
    public void deletingFromMessageListMenuRemovesTheComment() throws Exception {
        Activity list = commentMessages();
        inRow(list.getWindow().getDecorView(), "好厉害", R.id.comments_ll).performLongClick();
        menuItem("删除").performClick();
        host.settle(1500);
        // The comment must go from both the backend data and the list.
        assertFalse(all("comments"), all("comments").contains("好厉害"));
        assertFalse(AppHost.text(list), AppHost.text(list).contains("好厉害"));
    }

    @Test
    public void replyFromMessageListMenuReachesTheCommentsBlog() throws Exception {
        Activity list = commentMessages();
        inRow(list.getWindow().getDecorView(), "加油", R.id.comments_ll).performLongClick();
        // 回复 sets the comment 加油 as reply target, so the next send names its author.
        menuItem("回复").performClick();
        ((EditText) list.findViewById(R.id.et_input_text)).setText("收到");
        list.findViewById(R.id.sendbutton).performClick();
        host.settle(1500);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // The reply lands on the comment's blog 504 and names 10003, the author of 加油.
        assertEquals(all("comments"), "504/10003", comment("收到").get("blog_id").getAsString() + "/"
                + comment("收到").get("replyto_userid").getAsString());
        // The next comment is sent to the blog, not as another reply.
        ((EditText) list.findViewById(R.id.et_input_text)).setText("再说一句");
        list.findViewById(R.id.sendbutton).performClick();
        host.settle(1500);
        // An empty replyto_userid shows that the reply target was dropped after one send.
        assertEquals("", comment("再说一句").get("replyto_userid").getAsString());
    }

    // The rules the jobs rest on: the server's lock and error content, push-driven reloads, replies, counts sent back
    // to the feed's rows.

    @Test
    public void lockedUserSeesServersLockMessageInsteadOfFeed() throws Exception {
        // The first user in the data is the logged-in one; the lock and its message come from the
        // server with the feed.
        JsonObject me = AppHost.backend.data.getAsJsonArray("users").get(0).getAsJsonObject();
        me.addProperty("blog_lock", "1");
        me.addProperty("blog_lock_msg", "你的动态功能已被锁定");
        try {
            String text = AppHost.text(feed());
            assertTrue(text, text.contains("你的动态功能已被锁定") && !text.contains("今天去海边看日出"));
        } finally {
            // Only the lock flag is removed, so later tests see the feed again.
            me.remove("blog_lock");
        }
    }

    @Test
    public void pullingUpAtFeedsEndLoadsTheNextPage() throws Exception {
        com.google.gson.JsonArray blogs = AppHost.backend.data.getAsJsonObject("dynamic").getAsJsonArray("blogs");
        int size = blogs.size();
        // Twenty copies of blog 502 with ids 600 to 619, so the list has more than one page.
        for (int i = 0; i < 20; i++) {
            JsonObject n = blog("502").deepCopy();
            n.addProperty("id", String.valueOf(600 + i));
            n.addProperty("description", "旧动态" + i);
            blogs.add(n);
        }
        try {
            Activity tab = feed();
            android.widget.ListView list = (android.widget.ListView) inRow(tab.getWindow().getDecorView(),
                    "今天去海边看日出", R.id.item_layout).getParent();
            // The first page holds 20 rows.
            assertEquals(20, list.getAdapter().getCount());
            // Selects the last loaded row so the list sits at its end before the drag.
            list.setSelection(19);
            host.settle(300);
            View ptr = (View) list.getParent();
            long t = android.os.SystemClock.uptimeMillis();
            // Down at y 800, move to 500, then up: a 300 pixel upward drag, sent to the list's
            // parent, which handles pull-up.
            for (int[] e : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 800}, {android.view.MotionEvent.ACTION_MOVE, 500},
                    {android.view.MotionEvent.ACTION_UP, 500}}) {
                ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
            }
            host.settle(2500);
            // After the second page all blogs are listed: the original count plus the 20 copies.
            assertEquals(size + 20, list.getAdapter().getCount());
        } finally {
            // Removes entries from the end back to the original size, so the copies are gone even
            // when an assertion failed.
            while (blogs.size() > size) {
                blogs.remove(size);
            }
        }
    }

    @Test
    public void commentOnVanishedBlogShowsServerError() throws Exception {
        // No blog has id 999, so the server answers the comment with an error whose text shows in
        // the toast.
        Activity a = open(Dynamic_Details_Activity.class, "blogid", "999");
        ((EditText) a.findViewById(R.id.et_input_text)).setText("还在吗");
        a.findViewById(R.id.sendbutton).performClick();
        host.settle(1500);
        assertEquals("发送失败:(动态不存在)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentPushReloadsOpenMessageList() throws Exception {
        Activity list = commentMessages();
        // A copy of the first comment with a new id, placed on blog 504, with text that no list
        // has shown yet.
        JsonObject c = AppHost.backend.data.getAsJsonObject("dynamic").getAsJsonArray("comments").get(0).getAsJsonObject().deepCopy();
        c.addProperty("id", "9010");
        c.addProperty("blog_id", "504");
        c.addProperty("content", "下次带上我");
        AppHost.backend.data.getAsJsonObject("dynamic").getAsJsonArray("comments").add(c);
        // A blog_comment push must make the open message list reload and show the new comment.
        AppHost.sip.sendMessage("8000", "10001", "{\"cmd\":\"new_tips\",\"errno\":0,\"data\":[{\"type\":\"blog_comment\"}]}");
        host.settle(2500);
        assertTrue(AppHost.text(list), AppHost.text(list).contains("下次带上我"));
    }

    @Test
    public void replyToCommentNamesItsTargetAndCountReachesFeedRow() throws Exception {
        Activity tab = feed();
        // Tapping the comment area of the 晨跑五公里 row opens its details, which follow picks up.
        inRow(tab.getWindow().getDecorView(), "晨跑五公里", R.id.layout_blog_comment).performClick();
        Activity a = host.follow();
        host.settle(2000);
        // Tapping comment 加油 makes it the reply target.
        inRow(a.getWindow().getDecorView(), "加油", R.id.comments_ll).performClick();
        ((EditText) a.findViewById(R.id.et_input_text)).setText("谢谢");
        a.findViewById(R.id.sendbutton).performClick();
        host.settle(1500);
        assertEquals(all("comments"), "10003", comment("谢谢").get("replyto_userid").getAsString());
        // The reply names 10003 in the data and shows with the prefix 回复@丽丽:, the name of that
        // user.
        assertTrue(AppHost.text(a), AppHost.text(a).contains("回复@丽丽:谢谢"));
        TextView count = (TextView) inRow(tab.getWindow().getDecorView(), "晨跑五公里", R.id.tv_comments);
        // After the send, the feed row must show blog 504's comment count as held in the backend.
        assertEquals(blog("504").get("comments").getAsString(), count.getText().toString());
    }

    @Test
    public void detailsOpenedFromMyBlogsLeaveOtherFeedRowsAlone() throws Exception {
        Activity tab = feed();
        View feedRoot = tab.getWindow().getDecorView();
        TextView first = (TextView) inRow(feedRoot, "今天去海边看日出", R.id.tv_comments);
        TextView second = (TextView) inRow(feedRoot, "周末的音乐会很棒", R.id.tv_comments);
        // The comment counts of two other rows, as "first/second" text, before the comment is
        // sent.
        String before = first.getText() + "/" + second.getText();
        Activity mine = open(MyBlogActivity.class, "userid", "10001", "userName", "阿明");
        // Details opened this time from my blog page, not from the feed.
        inRow(mine.getWindow().getDecorView(), "晨跑五公里", R.id.layout_blog_comment).performClick();
        Activity a = host.follow();
        host.settle(2000);
        ((EditText) a.findViewById(R.id.et_input_text)).setText("明天继续");
        a.findViewById(R.id.sendbutton).performClick();
        host.settle(1500);
        assertTrue(all("comments"), all("comments").contains("明天继续"));
        // Both rows still show the same counts after the comment on blog 504.
        assertEquals(before, first.getText() + "/" + second.getText());
    }

    /**
     * Idles the main looper so the menu dialog is showing, then finds the item by its text in the
     * latest dialog; fails with the text as message when it is absent.
     */
    private static View menuItem(String text) {
        ShadowLooper.idleMainLooper();
        View hit = AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, hit);
        return hit;
    }

    @Test
    public void twoPicturesPickedFromFeedPlusArePublished() throws Exception {
        // Two JPEGs listed by the media store, so the picker's grid has two cells.
        final String[] paths = {jpeg("a.jpg"), jpeg("b.jpg")};
        AppHost.mediaStore(paths);
        feed().findViewById(R.id.rightButton).performClick();
        Activity picker = host.follow();
        host.settle(1500);
        ViewGroup grid = (ViewGroup) picker.findViewById(R.id.id_gridView);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
        host.settle(1000);
        picker.findViewById(R.id.id_total_done).performClick();
        Activity publish = host.follow();
        assertTrue(publish instanceof Dynamic_PublicActivity);
        ((EditText) publish.findViewById(R.id.dynamic_publish_edit)).setText("两张照片");
        // Uploads logged before publishing; the count must rise by exactly two, one per picture.
        int uploads = java.util.Collections.frequency(AppHost.backend.requests, "blog.chatapp.example /upload.php");
        publish.findViewById(R.id.rightButton).performClick();
        host.follow();
        host.settle(4000);
        assertEquals(uploads + 2, java.util.Collections.frequency(AppHost.backend.requests, "blog.chatapp.example /upload.php"));
        assertTrue(all("blogs"), all("blogs").contains("\"description\":\"两张照片\""));
    }

    /** A small JPEG in the app's cache folder, as the media store lists it. */
    private static String jpeg(String name) throws Exception {
        // mkdirs also succeeds when the folder exists; the same name is overwritten on a later
        // call.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera");
        dir.mkdirs();
        FileOutputStream o = new FileOutputStream(new File(dir, name));
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        o.close();
        return new File(dir, name).getPath();
    }
}
