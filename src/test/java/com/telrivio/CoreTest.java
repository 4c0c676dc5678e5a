/*
 * Robolectric tests that drive the app's core against the backend AppHost starts from
 * Backend.DEFAULT_DATA, and check each effect where it lands: saved login values in prefs and the
 * per-user database, HTTP results, broadcasts recorded by the shadow application, callbacks and
 * the thread they ran on, and DAO reads. Most tests start work that finishes off the calling
 * thread and then call host.settle with a wait in milliseconds before asserting. Login, the user
 * database and the foreground broadcasts read and write state that lives past one call:
 * SharePreferenceHelp, ApplicationBase statics, IICallService.foregroundState and the
 * BaseActivity.startedScreens counter.
 */
package com.telrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.common.asynctask.BaseAsyncTask;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp.DialogPick;
import com.elvoria.common.dialog.CustomzieHelp.DialogType;
import com.elvoria.common.dialog.CustomizeDialog.DialogButtonListener;
import com.elvoria.common.service.GetRtpListIntentService;
import com.elvoria.control.event.EventBus;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.reciver.AppReceiver;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.db.AlbumDao;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.entity.UserAlbumInfo;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.service.IICallService;
import com.elvoria.nearby.entity.UserMakeCall;
import com.elvoria.user.account.UserAccount;
import com.elvoria.user.dao.RelationDao;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.elvoria.user.model.UserLoginInfo;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.SetAboutActivity;
import com.elvoria.view.activity.SetMuteActivity;
import com.telrivio.server.Backend;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The core the jobs rest on: HTTP, login persistence, tasks and events, the user database, screens and start. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * JUnit builds a new CoreTest for each test method, so each test gets its own AppHost for
     * settle, open, follow and login.
     */
    private final AppHost host = new AppHost();

    /**
     * JUnit runs this once, before the first test of the class, which is why it must be static;
     * every test then talks to the same backend.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        AppHost.startStandIns(Backend.DEFAULT_DATA);
    }

    @AfterClass
    public static void stop() {
        // Runs once after the last test of the class and stops what standIns started.
        AppHost.stopStandIns();
    }

    /**
     * The Robolectric application of the running test; the login, broadcast and service checks all
     * read it.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the action of every broadcast sent so far in this test, in send order, so counts
     * include broadcasts sent during app start and earlier steps.
     */
    private static List<String> broadcasts() {
        List<String> l = new ArrayList<String>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            l.add(i.getAction());
        }
        return l;
    }

    /**
     * Requires an empty saved login at the start: both the prefs userid and the value read back by
     * getSavedLoginInfo must be empty.
     */
    @Test
    public void loginIsSavedAndReadBackOnTheNextStart() throws Exception {
        SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(app());
        assertEquals("", prefs.getStringValue("userid"));
        assertEquals("", new UserAccount().getSavedLoginInfo().getUserid());
        host.settle(200); // the call service the app started listens for the login

        // A wrong password comes back as errno 101 and must leave the token pref empty, so a
        // failed login saves nothing.
        UserLoginInfo wrong = new UserAccount().loginAccount("86", "13800000001", "nope", true);
        assertEquals(101, wrong.errno);
        assertEquals("", prefs.getStringValue("token"));

        // Logs in twice with the same account; the second call must still succeed, and the row
        // count below shows the repeat does not add a second row to tab_user_login.
        new UserAccount().loginAccount("86", "13800000001", "secret1", true);
        UserLoginInfo info = new UserAccount().loginAccount("86", "13800000001", "secret1", true);
        assertEquals(0, info.errno);
        assertEquals("10001", prefs.getStringValue("userid"));
        assertEquals("tok-10001", prefs.getStringValue("token"));
        assertEquals("13800000001", prefs.getStringValue("PhoneNum"));
        // The database checked is the one opened for userid 10001, the id this login saved.
        assertEquals(1, countRows("10001", "tab_user_login"));
        host.settle(1500); // it loads the user's own profile into the user database
        // The nickname comes from the backend's profile for 10001, so this only passes once the
        // background profile load has written the user database.
        assertEquals("阿明", UserManager.getUserInfo("10001").getNickname());

        // the next start: nothing in memory, the saved login comes back from prefs and tab_user_login
        ApplicationBase.loginInfo = new UserLoginInfo();
        // With the in-memory login info cleared, the id can only come from what was saved, so this
        // checks that the read falls back to stored state.
        assertEquals("10001", ApplicationBase.getLoginUserId());
        UserLoginInfo saved = new UserAccount().getSavedLoginInfo();
        assertEquals("tok-10001", saved.getToken());
        assertEquals("13800000001", saved.getLoginUserName());
        assertEquals("secret1", saved.getUserPassword());
        assertEquals("86", saved.getUserCountry());
    }

    /**
     * Opens the database of the given userid through UserDatabaseManager and reads the single
     * count(*) row; the table name is joined into the SQL, so callers pass fixed names only.
     */
    private static int countRows(String user, String table) {
        android.database.Cursor c = com.elvoria.common.database2.UserDatabaseManager.getInstance().getDatabase(user)
                .rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Logs in as 10002 first, so the requests below go out as that user.
     */
    @Test
    public void httpHelperReachesTheBackendAsTheLoggedInUserAndFailsOnAnUnreachableHost() throws Exception {
        new UserAccount().loginAccount("86", "13800000002", "secret2", true);
        // the backend leaves the caller (X-API-USERID) out of the nearby list
        HttpHelper.HttpResult get = new HttpHelper().get("http://friend.datingapp.example/nearlist?gender=2");
        // A reachable host gives success true and the HTTP status; the unreachable case below
        // shows the contrasting values.
        assertTrue(get.success);
        assertEquals(200, get.statusCode);
        assertTrue(get.body, get.body.contains("10003") && !get.body.contains("10002"));
        // BaseResponse.parse reads the errno field from the same body text, 0 for a normal reply.
        assertEquals(0, HttpHelper.BaseResponse.parse(get.body).errno);

        // The POST form params reach the backend: gender 1 with limit 5 yields 阿明's entry and
        // leaves 10003 out.
        HttpHelper.HttpResult post = new HttpHelper().post("http://friend.datingapp.example/nearlist",
                new HttpHelper.PostParams().addParam("gender", "1").addParam("limit", "5"));
        assertTrue(post.body, post.success && post.body.contains("阿明") && !post.body.contains("10003"));

        // Port 1 on the loopback address refuses the connection; HttpHelper must report this as
        // success false with status -1 rather than throw.
        HttpHelper.HttpResult down = new HttpHelper().get("https://127.0.0.1:1/nearlist");
        assertFalse(down.success);
        assertEquals(-1, down.statusCode);
    }

    /**
     * Expected trace, five entries: the first listener runs off the main thread and sees success
     * false, then posts "done" and calls complete; the second listener runs on the main thread
     * with success true and data "done".
     */
    @Test
    public void eventBusRunsTheJobInTheBackgroundAndDeliversThePostedResultOnTheMainThread() throws Exception {
        final List<Object> seen = new ArrayList<Object>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(EventObject e) {
                seen.add(Thread.currentThread());
                seen.add(e.success);
                if (!e.success) {
                    e.getEventBus().post(new EventObject(false, "done"));
                    e.getEventBus().complete();
                } else {
                    seen.add(e.getData());
                }
            }
        };
        EventBus bus = new EventBus();
        // This event is queued before listeners are set and before execute; the first listener
        // receives it with success false.
        bus.post(new EventObject(Integer.valueOf(1)));
        bus.setListeners(listener, listener);
        bus.execute();
        // Waits for both the background run and the delivery posted to the main thread.
        host.settle(500);
        assertEquals(5, seen.size());
        assertFalse(seen.get(0) == Looper.getMainLooper().getThread());
        assertEquals(false, seen.get(1));
        assertSame(Looper.getMainLooper().getThread(), seen.get(2));
        assertEquals(true, seen.get(3));
        assertEquals("done", seen.get(4));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void asyncTasksGetTheTypedArraysTheirSubclassesCastTo() throws Exception {
        final List<Object> results = new ArrayList<Object>();
        // written as the app's tasks are: raw AsyncTask, Object... cast to String[] / Integer[]
        AsyncTask strings = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                String[] args = (String[]) params;
                return args[0] + args[1];
            }

            @Override
            protected void onPostExecute(Object result) {
                results.add(result);
                // true only when onPostExecute runs on the main looper.
                results.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        strings.execute("q", "a");
        AsyncTask ints = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                // Worked value: the array is {1}, so the result is 1 + 1 = 2.
                return ((Integer[]) params)[0] + 1;
            }

            @Override
            protected void onPostExecute(Object result) {
                results.add(result);
            }
        };
        // Passed as an Integer[] directly, so no Object[] is built for this call.
        ints.execute(new Integer[] {1});
        BaseAsyncTask base = new BaseAsyncTask() {
            @Override
            protected Object processing(Object... params) {
                // Three arguments give length 3, which comes back through the callback as "n=3".
                return ((String[]) params).length;
            }
        };
        base.setCallback(new BaseAsyncTask.SimpleAsyncTask<Object, Object>() {
            @Override
            protected void onResult(Object result) {
                results.add("n=" + result);
            }
        });
        base.execute("x", "y", "z");
        host.settle(800);
        // Checks membership, not order, because the three tasks may finish in any order.
        assertTrue(results.toString(), results.contains("qa") && results.contains(true) && results.contains(2)
                && results.contains("n=3"));
    }

    /**
     * The first download runs synchronously through download() with no callback; the second runs
     * through start() with a callback and must fire onFinished on the main thread with the save
     * path.
     */
    @Test
    public void downloaderSavesTheFileOnceAndReportsOnTheMainThread() throws Exception {
        final List<Object> seen = new ArrayList<Object>();
        ApkDownloader.DownloadCallback cb = new ApkDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinished(String savePath) {
                seen.add(savePath);
                seen.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onFailed() {
                seen.add("failed");
                seen.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        File file = new File(app().getCacheDir(), "voice.amr");
        ApkDownloader again = new ApkDownloader("http://img.example/avatar/10002.jpg", null);
        again.setSavePath(file.getPath());
        assertTrue(again.download());
        // Length after the first download; the second must leave exactly this length, so its run
        // does not add to the file.
        long once = file.length();
        ApkDownloader d = new ApkDownloader("http://img.example/avatar/10002.jpg", cb, true);
        d.setSavePath(file.getPath());
        d.start();
        host.settle(500);
        assertEquals("[" + file.getPath() + ", true]", seen.toString());
        assertTrue(once > 0);
        assertEquals(once, file.length());

        seen.clear();
        // An unreachable host must end in onFailed, also on the main thread, giving "[failed,
        // true]".
        ApkDownloader down = new ApkDownloader("https://127.0.0.1:1/voice.amr", cb, true);
        down.setSavePath(file.getPath());
        down.start();
        host.settle(500);
        assertEquals("[failed, true]", seen.toString());
    }

    /**
     * Setting userid in prefs to 29001 makes UserManager, the DAOs and countRows work in that
     * user's database.
     */
    @Test
    public void userDatabaseKeepsDetailsFollowsBlacklistAlbumsAndSettings() throws Exception {
        String me = "29001";
        SharePreferenceHelp.getInstance(app()).setStringValue("userid", me);
        UserInfo u = new UserInfo();
        u.setUserid("10002");
        u.setUsername("xiaoyu");
        u.setNickname("小雨");
        u.setMake_call(new UserMakeCall("1", "可以通话", null));
        ArrayList<String> medals = new ArrayList<String>();
        medals.add("m1.png");
        u.setMedal_id(medals);
        UserManager.saveUserInfo(u);
        // The second save sets only nickname and signtext; the reads below require the earlier
        // username "xiaoyu" to survive, so a save merges into the existing row, and the table
        // still holds one row.
        UserInfo changed = new UserInfo();
        changed.setUserid("10002");
        changed.setNickname("小雨2");
        changed.setSigntext("新签名");
        UserManager.saveUserInfo(changed);
        UserInfo back = UserManager.getUserInfo("10002");
        assertEquals("小雨2", back.getNickname());
        assertEquals("xiaoyu", back.getUsername());
        assertEquals("新签名", back.getSigntext());
        assertEquals(1, countRows(me, "tab_user_detial"));

        // Follow state "1" gives relation 1 and lists the user under type "1"; state "0" gives
        // relation 0; a user never recorded gives -1.
        UserManager.updateFollowState("10002", "1", "2026-01-01");
        assertEquals(1, RelationDao.getInstance(me).getRelation("10002"));
        assertEquals("小雨2", UserManager.getUsersByType("1").get(0).getNickname());
        UserManager.updateFollowState("10002", "0", "2026-01-02");
        assertEquals(0, RelationDao.getInstance(me).getRelation("10002"));
        assertEquals(-1, RelationDao.getInstance(me).getRelation("10003"));

        // Blacklisting the same user twice keeps one entry, and removing it leaves the list empty.
        UserManager.saveBlackUser("10003", "2026-01-01");
        UserManager.saveBlackUser("10003", "2026-01-02");
        assertEquals(1, UserManager.loadBlackList().size());
        UserManager.removeBlackUser("10003");
        assertEquals(0, UserManager.loadBlackList().size());

        // Two photos for 10002 with ids 5 and 6; the third save reuses id 5 with price "10", and
        // the reads below show it replaces the first entry instead of adding one.
        AlbumDao.saveAlbum(photo(5, 2, "0"));
        AlbumDao.saveAlbum(photo(6, 1, "0"));
        AlbumDao.saveAlbum(photo(5, 2, "10"));
        List<UserAlbumInfo> photos = AlbumDao.queryAlbums("10002");
        assertEquals(2, photos.size());
        // Id 6 must come first; it has m_ord 1 against id 5's 2.
        assertEquals(6, photos.get(0).m_id);
        assertEquals("10", photos.get(1).price);
        // The count for 10002 drops from 2 to 1 after this call.
        AlbumDao.removeStaleAlbums("10002", "6");
        assertEquals(1, AlbumDao.queryAlbums("10002").size());

        // Written to the settings of 29001, the userid set at the start of this test.
        UserSetDao.updateNotDisturb(1, 1, "23:00", "07:00");
        assertEquals(1, UserSetDao.getUserSet(me).Not_Disturb_Start_Boolean);
        assertEquals("23:00", UserSetDao.getUserSet(me).m_not_disturb_start);
    }

    /**
     * Builds an album entry owned by 10002 through m_ailiaoName, with the given id, order and
     * price.
     */
    private static DragUserAlbumInfo photo(long id, int ord, String price) {
        DragUserAlbumInfo p = new DragUserAlbumInfo();
        p.m_id = id;
        p.m_ord = ord;
        p.m_ailiaoName = "10002";
        p.price = price;
        return p;
    }

    @Test
    public void screensSendForegroundAndBackgroundBroadcastsThatTheCallServiceFollows() throws Exception {
        // other tests in this JVM leave screens started: count from none
        Field f = BaseActivity.class.getDeclaredField("startedScreens");
        f.setAccessible(true);
        // Trace with the counter at 0: starting the first screen (0 to 1) sends on.action once;
        // stopping a (2 to 1) sends nothing; stopping b (1 to 0) sends off.action; starting b
        // again (0 to 1) sends the second on.action.
        f.setInt(null, 0);
        host.settle(300); // IICallService runs and listens
        ActivityController<SetAboutActivity> a = Robolectric.buildActivity(SetAboutActivity.class).setup();
        ActivityController<SetMuteActivity> b = Robolectric.buildActivity(SetMuteActivity.class).setup();
        a.pause().stop();
        // This single on.action was sent when the first screen started, not by the stop of a.
        assertEquals(1, count(broadcasts(), "com.telrivio.start.backgroud.on.action"));
        assertEquals(0, count(broadcasts(), "com.telrivio.start.backgroud.off.action"));
        b.pause().stop();
        host.settle(200);
        assertEquals(1, count(broadcasts(), "com.telrivio.start.backgroud.off.action"));
        // After the off broadcast the call service reports 0 and the gotoBackGroud pref is set to
        // true.
        assertEquals(0, IICallService.foregroundState);
        assertTrue(ApplicationBase.prefs.getBoolean("gotoBackGroud", false));
        b.start();
        host.settle(200);
        // Cumulative count: the start-up broadcast plus the one from restarting b.
        assertEquals(2, count(broadcasts(), "com.telrivio.start.backgroud.on.action"));
        assertEquals(1, IICallService.foregroundState);
        // the title bar's back button closes the screen
        a.get().findViewById(R.id.leftButton).performClick();
        assertTrue(a.get().isFinishing());
    }

    /**
     * Counts entries exactly equal to s; s.equals tolerates a null action in the list.
     */
    private static int count(List<String> l, String s) {
        int n = 0;
        for (String x : l) {
            if (s.equals(x)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void customizeDialogButtonsTellTheListenerWhichWasPicked() throws Exception {
        // A started activity gives the dialog a window to attach to.
        Activity a = host.open(new Intent(app(), SetAboutActivity.class));
        final List<Object> picks = new ArrayList<Object>();
        DialogButtonListener listener = new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogPick pick, CustomizeDialog d, Object tagA, Object tagB) {
                picks.add(pick);
                picks.add(tagA);
            }
        };
        CustomizeDialog d = new CustomizeDialog(a);
        // The listener must receive this tag as tagA for every button, including retry and cancel.
        d.setOkTag("tag");
        int[] ids = {R.id.control_customize_dialog_button_ok, R.id.control_customize_dialog_button_reply,
                R.id.control_customize_dialog_button_cancel};
        // Buttons and show are set again on each pass because each click must close the dialog.
        for (int id : ids) {
            d.setButtons(DialogType.ok_cancel_retry, listener);
            d.show();
            assertTrue(d.isShowing());
            d.findViewById(id).performClick();
            assertFalse(d.isShowing());
        }
        // back key with the cancel listener enabled reports cancel too
        d.setButtons(DialogType.ok_cancel, listener);
        // Without enableCancelListener, a back-key cancel would not reach the listener; with it,
        // the listener is told cancel.
        d.enableCancelListener();
        d.show();
        d.cancel();
        // Dialog.cancel delivers its cancel message through the main looper, so the looper is
        // idled before the picks are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ok, tag, retry, tag, cancel, tag, cancel, tag]", picks.toString());
    }

    @Test
    public void applicationStartStartsTheServicesAndListensForScreenNetworkAndSipBroadcasts() throws Exception {
        // With no location set, getLocation returns 0.0 for latitude.
        Double[] none = ApplicationBase.getLocation();
        assertEquals(0.0, none[0], 0);
        ApplicationBase.setLocation(31.23, 121.47);
        // Clearing the public field shows that getLocation still returns the value given to
        // setLocation, so it does not rest on that field alone.
        ApplicationBase.latitude = 0.0;
        Double[] here = ApplicationBase.getLocation();
        assertEquals(31.23, here[0], 1e-9);
        assertEquals(121.47, here[1], 1e-9);
        // By this point the app has sent the upload-location broadcast.
        assertTrue(broadcasts().contains("com.telrivio.check.uploadlocation.action"));
        List<String> started = new ArrayList<String>();
        Intent i;
        // getNextStartedService removes each recorded start, so the loop ends on null and lists
        // every service started so far.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(IICallService.class.getName())
                && started.contains(GetRtpListIntentService.class.getName()));
        // The intent carries a file: URI so that it can match a receiver filter that declares that
        // data scheme.
        assertFalse(shadowOf(app()).getReceiversForIntent(
                new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"))).isEmpty());

        // Each broadcast is delivered on the main looper, so it is idled before screenState is
        // read: 1 after screen off, 0 after screen on.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppReceiver.screenState);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppReceiver.screenState);

        // network gone: the app tells its parts the network changed
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection when the change broadcast arrives.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // SIP login failed: the web login is retried
        app().sendBroadcast(new Intent("com.telrivio.login.sip.failed.action"));
        shadowOf(Looper.getMainLooper()).idle();
        // Both reactions are broadcasts: a network-change notice and a retry of the web login.
        assertTrue(broadcasts().toString(), broadcasts().contains("com.telrivio.net.change.action")
                && broadcasts().contains("com.telrivio.login.web.action"));
    }

    @Test
    public void splashLeadsToTheMainTabs() throws Exception {
        // The splash screen needs a saved login to lead to the main tabs.
        host.login("13800000001", "secret1");
        host.open(new Intent(app(), com.elvoria.view.activity.LoadindActivity.class));
        // Waits out the splash screen's delay before its next screen is taken.
        host.settle(2500);
        Activity next = host.follow();
        if (next instanceof com.elvoria.ad.activity.WebAdDialogActivity) {
            next = host.follow(); // the main tabs' ad came first
        }
        assertTrue(next instanceof com.elvoria.view.activity.MainTabActivity);
    }
}
