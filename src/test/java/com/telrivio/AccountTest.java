/*
 * Robolectric tests that drive registration, the me tab, settings, feedback, upgrade, album,
 * verification, deep-link and main-tab screens against servers AppHost starts once for the class
 * from Backend.DEFAULT_DATA. Each test logs in through an AppHost instance, clicks views, lets
 * queued work run with settle and moves to the next started screen with follow. Checks read the
 * backend's recorded requests and JSON data, toasts, preferences and started intents. The backend
 * data is static and shared, so some tests restore what they change in finally blocks and others
 * reset the fields they need first.
 */
package com.telrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvoria.ad.activity.WebAdDialogActivity;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.activity.DailyLoginRewardActivity;
import com.elvoria.common.activity.GuardDialogActivity;
import com.elvoria.common.activity.UserAccountErrorDialog;
import com.elvoria.common.activity.VersionUpgradeActivity;
import com.elvoria.dynamic.view.Dynamic_Multipic_Activity;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.dynamic.view.MyBlogActivity;
import com.elvoria.more.view.MoreSettingActivity;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.more.view.MyWalletActivity;
import com.elvoria.more.view.ShareUsActivity;
import com.elvoria.more.view.VipActivity;
import com.elvoria.view.Container_Activity;
import com.elvoria.view.activity.GetMedalListActivity;
import com.elvoria.view.activity.GuardListActivity;
import com.elvoria.view.activity.LoginActivity;
import com.elvoria.view.activity.MainTabActivity;
import com.elvoria.view.activity.MoreSetActivity;
import com.elvoria.view.activity.NewRecommendations;
import com.elvoria.view.activity.RegisterActivity;
import com.elvoria.view.activity.SetAboutActivity;
import com.elvoria.view.activity.SetFanngkActivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.elvoria.view.activity.SetMuteActivity;
import com.elvoria.view.activity.SetNotDisturbActivity;
import com.elvoria.view.activity.SetYourCarActivity;
import com.elvoria.view.activity.SetYourPhotoActivity;
import com.elvoria.view.activity.ShowYourCarActivity;
import com.elvoria.view.activity.ShowYourPhotoActivity;
import com.elvoria.view.activity.SystemSettingsActivity;
import com.elvoria.view.activity.UserBaseInfoActivity;
import com.elvoria.view.activity.UserDetailActivity;
import com.elvoria.view.photo.View_UserAlbumUpload;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrivio.server.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, the "me" tab and its settings screens, feedback, upgrade check, album, deep links, the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own host while the
     * servers stay shared.
     */
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the whole class, so every test sees the changes earlier tests made to the
        // backend data.
        AppHost.startStandIns(Backend.DEFAULT_DATA);
    }

    @AfterClass
    public static void stop() {
        AppHost.stopStandIns();
    }

    private Activity open(Class<?> c) throws Exception {
        // Builds an explicit intent on the application context and returns the screen host.open
        // yields for it.
        return host.open(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    private static JsonObject user(String mobile) {
        // A linear scan of the backend's users array; it returns null when no user has that
        // mobile.
        for (JsonElement e : AppHost.backend.data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String field(String mobile, String key) {
        // The mobile must exist, since has is called on the result of user.
        JsonObject u = user(mobile);
        // Gives null for a key the user lacks; getAsString also turns numeric values into their
        // text.
        return u.has(key) ? u.get(key).getAsString() : null;
    }

    /** The "me" tab of a logged-in user. */
    private MoreSetActivity meTab(String mobile, String password) throws Exception {
        MainTabActivity main = (MainTabActivity) host.login(mobile, password);
        // Index 4 is the fifth tab, the one the show.main.tab5 broadcast selects in
        // mainTabsSwitchOnShowMainTabBroadcasts.
        main.getTabHost().setCurrentTab(4);
        MoreSetActivity me = (MoreSetActivity) AppHost.openCurrentTab(main);
        // Lets the tab's startup loading finish before the caller clicks its rows.
        host.settle(1000);
        return me;
    }

    /** Runs the screen that parent started for a result; the test acts on it, then deliver() hands the result back. */
    private static ActivityController<? extends Activity> child(Activity parent) throws Exception {
        // peek leaves the request in the parent's queue so that deliver can take the same one off
        // later. Each parent has its own queue, so nested screens pair up as in the area test.
        ShadowActivity.IntentForResult r = shadowOf(parent).peekNextStartedActivityForResult();
        assertNotNull("no screen started for a result", r);
        @SuppressWarnings({"unchecked", "rawtypes"})
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class) Class.forName(r.intent.getComponent().getClassName()), r.intent).setup();
        return c;
    }

    private static void deliver(Activity parent, Activity child) {
        ShadowActivity.IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
        // The child must have finished itself, otherwise no result is ready to hand back.
        assertTrue(child.isFinishing());
        // Passes the child's result code and intent to the parent's onActivityResult for the
        // original request.
        shadowOf(parent).receiveResult(r.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A solid 64 by 64 JPEG in the cache directory.
        // photoVerificationSendsThePhotoTheCropScreenMade relies on this width differing from the
        // crop size.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        // An existing file with the same name is overwritten, so names such as crop.jpg can be
        // reused across tests.
        FileOutputStream o = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        o.close();
        return f;
    }


    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    // ---- jobs ----

    @Test
    public void registerWithSmsCodeThenCompleteProfileSavesThroughSetinfo() throws Exception {
        Activity reg = open(RegisterActivity.class);
        type(reg, R.id.user_register_number, "13900000077");
        // Submitting a new valid number leads, after the backend answers, to the login screen with
        // the number filled in.
        reg.findViewById(R.id.view_pay_privilege_info_button).performClick();
        host.settle(1200);
        Activity login = host.follow();
        assertTrue(login instanceof LoginActivity);
        assertEquals("13900000077", ((EditText) login.findViewById(R.id.login_mobile)).getText().toString());
        // The backend keeps each SMS code it sent, keyed by mobile; the code goes into the
        // password field.
        type(login, R.id.login_password, AppHost.backend.smsCodes.get("13900000077"));
        login.findViewById(R.id.login_button).performClick();
        // A longer settle, because this login runs several requests before the profile screen
        // opens.
        host.settle(4000);
        Activity detail = host.follow();
        assertTrue(detail instanceof UserDetailActivity);

        type(detail, R.id.et_nickname, "新朋友");
        detail.findViewById(R.id.et_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero: month 4 is May, so the stored birthday below reads
        // 1995-5-6.
        date.updateDate(1995, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This row click is what the gender value 2 checked below comes from.
        detail.findViewById(R.id.ll_women).performClick();
        // the avatar: the system picker, then the crop screen writing its output file
        detail.findViewById(R.id.imIcon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        // The picker returns a file Uri for a fresh picture; the screen then asks for a crop with
        // an output extra.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("pick.jpg"))));
        ShadowActivity.IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
        // No crop screen runs. A picture is written straight into the file the crop intent names,
        // and success is reported with an empty intent.
        assertTrue(picture("crop.jpg").renameTo(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath())));
        shadowOf(detail).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        host.settle(3000);
        // Recorded requests read host, a space, then the path.
        assertTrue(AppHost.backend.requests.contains("user.app.example /upimg.php"));

        detail.findViewById(R.id.next_button).performClick();
        host.settle(3000);
        // the main tabs, with the people the new user is offered to meet on top
        Activity recommend = host.follow();
        assertTrue(recommend instanceof NewRecommendations);
        assertTrue(AppHost.text(recommend), AppHost.text(recommend).contains("阿明") && AppHost.text(recommend).contains("小雨"));
        assertTrue(host.follow() instanceof MainTabActivity);
        assertEquals("新朋友", field("13900000077", "nickname"));
        assertEquals("2", field("13900000077", "gender"));
        assertEquals("1995-5-6", field("13900000077", "birthday"));
        // After next_button the stored isblank is 0, along with the nickname, gender and birthday
        // checked above.
        assertEquals("0", field("13900000077", "isblank"));
    }

    @Test
    public void mainTabsSwitchOnShowMainTabBroadcasts() throws Exception {
        MainTabActivity main = (MainTabActivity) host.login("13800000001", "secret1");
        // The broadcast number is one more than the tab index: tab5 selects index 4 and tab4
        // selects index 3.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.telrivio.show.main.tab5"));
        host.settle(200);
        assertEquals(4, main.getTabHost().getCurrentTab());
        Activity me = AppHost.openCurrentTab(main);
        host.settle(1500);
        assertTrue(me instanceof MoreSetActivity);
        // The me tab shows the logged-in user's nickname once its loading settles.
        assertTrue(AppHost.text(me), AppHost.text(me).contains("阿明"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.telrivio.show.main.tab4"));
        host.settle(200);
        assertEquals(3, main.getTabHost().getCurrentTab());
    }

    @Test
    public void mainTabsShowTheAdPageWhichClosesOnUiClose() throws Exception {
        host.login("13800000001", "secret1");
        // The main tabs react to this broadcast by starting the web ad screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.telrivio.view.main.action_main_tab_show_ad.action"));
        host.settle(1500);
        Activity ad = host.follow();
        assertTrue(ad instanceof WebAdDialogActivity);
        WebView web = (WebView) ad.findViewById(R.id.web_ad_webview);
        assertEquals("http://ad.example/spring.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ui://close"));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void newTipsAndUpgradeFromTheServerMarkTheMeTabAndTheAboutScreen() throws Exception {
        MainTabActivity main = (MainTabActivity) host.login("13800000001", "secret1");
        // Waits up to 40 rounds of 100 ms for 10001 to register with the SIP server, since the
        // messages below are addressed to that registration.
        for (int i = 0; i < 40 && !AppHost.sip.isRegistered("10001"); i++) {
            host.settle(100);
        }
        // Starting at 1 makes the change to 0 after the pushes observable.
        com.elvoria.control.config.SharedPrefs.setString("ranklist_control", "1");
        // the "me" tab was visited once, then the user went back to the first tab
        main.getTabHost().setCurrentTab(4);
        AppHost.openCurrentTab(main);
        main.getTabHost().setCurrentTab(0);
        // Two JSON pushes from 8000 to 10001: new_tips carrying two tip types, then upgrade with
        // upgrade set to 1.
        AppHost.sip.sendMessage("8000", "10001", "{\"cmd\":\"new_tips\",\"errno\":0,\"data\":[{\"type\":\"blog_praise\"},{\"type\":\"maintab_sip\"}]}");
        AppHost.sip.sendMessage("8000", "10001", "{\"cmd\":\"upgrade\",\"errno\":0,\"data\":{\"upgrade\":1,\"description\":\"新功能\"}}");
        host.settle(1200);
        assertEquals("0", com.elvoria.control.config.SharedPrefs.getString("ranklist_control", ""));
        // After the pushes, tab 2 is gone, the me tab at index 4 shows its dot, and the about
        // screen opened later shows its new-version mark.
        assertEquals(View.GONE, main.getTabHost().getTabWidget().getChildTabViewAt(2).getVisibility());
        assertEquals(View.VISIBLE, main.getTabHost().getTabWidget().getChildTabViewAt(4).findViewById(R.id.main_tab_dot).getVisibility());
        Activity about = open(SetAboutActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.imageview_set_about_new).getVisibility());
    }

    @Test
    public void dailyRewardFromTheServerIsClaimedAndCloses() throws Exception {
        host.login("13800000001", "secret1");
        for (int i = 0; i < 40 && !AppHost.sip.isRegistered("10001"); i++) {
            host.settle(100);
        }
        // The reward's date is built from today in yyyyMMdd form, so the push names the current
        // day.
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        AppHost.sip.sendMessage("8000", "10001", "{\"cmd\":\"everydayreward\",\"errno\":0,\"data\":{\"daily\":\"2\",\"date\":\"" + today + "\"}}");
        host.settle(1500);
        Activity reward = host.follow();
        assertTrue(reward instanceof DailyLoginRewardActivity);
        reward.findViewById(R.id.control_customize_dialog_button_ok_layout).performClick();
        // The confirm click does not close the screen at once; after another 1700 ms of settling
        // it has finished.
        assertFalse(reward.isFinishing());
        host.settle(1700);
        assertTrue(reward.isFinishing());
        // A default of x makes a missing daily key fail the check.
        assertEquals("", ApplicationBase.prefs.getString("daily", "x"));
    }

    @Test
    public void meTabRowsOpenTheirScreens() throws Exception {
        MoreSetActivity me = meTab("13800000001", "secret1");
        // Each row id is paired with the activity class its click must start.
        Object[][] rows = {{R.id.more_set_icon_rel, MyInfoActivity.class}, {R.id.recommend_layout, ShareUsActivity.class},
            {R.id.rl_my_wallet, MyWalletActivity.class}, {R.id.rl_my_vip, VipActivity.class},
            {R.id.rl_my_dynamic, MyBlogActivity.class}, {R.id.rl_scores_store, SetHelpActivity.class},
            {R.id.tableRow_set, MoreSettingActivity.class}};
        for (Object[] r : rows) {
            me.findViewById((Integer) r[0]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each loop sees the one its
            // own click produced.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(((Class<?>) r[1]).getName(), i.getComponent().getClassName());
            // Only the info and blog screens are checked for the logged-in user's id.
            if (r[1] == MyInfoActivity.class || r[1] == MyBlogActivity.class) {
                assertEquals("10001", i.getStringExtra("userid"));
            }
        }
    }

    @Test
    public void profileEditorSavesNicknameSignatureAreaAndAvatarThroughSetinfo() throws Exception {
        MoreSetActivity me = meTab("13800000002", "secret2");
        // This row opens the profile editor for a user whose profile is still unfinished.
        me.findViewById(R.id.more_not_finish_info).performClick();
        Activity edit = host.follow();
        assertTrue(edit instanceof UserBaseInfoActivity);

        edit.findViewById(R.id.base_info_nickname_layout).performClick();
        // Nickname, signature and area each open a screen for a result: child runs it, the test
        // fills it in, and deliver hands the result back to the editor.
        Activity nick = child(edit).get();
        type(nick, R.id.et_input, "小雨点");
        // button_left must finish the input screen, since deliver asserts that it is finishing.
        nick.findViewById(R.id.button_left).performClick();
        deliver(edit, nick);

        edit.findViewById(R.id.base_info_signature_layout).performClick();
        Activity sign = child(edit).get();
        type(sign, R.id.et_input, "周末去爬山");
        sign.findViewById(R.id.button_left).performClick();
        deliver(edit, sign);

        edit.findViewById(R.id.base_info_area_layout).performClick();
        Activity provinces = child(edit).get();
        ViewGroup list = (ViewGroup) provinces.findViewById(R.id.region_list);
        // The first province opens a city list for its own result. The city goes back to the
        // province screen first, then the province screen's result goes to the editor.
        list.getChildAt(0).performClick();
        Activity cities = child(provinces).get();
        ((ViewGroup) cities.findViewById(R.id.region_list)).getChildAt(0).performClick();
        deliver(provinces, cities);
        deliver(edit, provinces);
        String area = ((TextView) edit.findViewById(R.id.base_info_area)).getText().toString();
        assertFalse(area.isEmpty());

        edit.findViewById(R.id.base_info_avatar_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("pick2.jpg"))));
        // The same crop shortcut as in registration: a picture is written into the named output
        // file.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertTrue(picture("crop2.jpg").renameTo(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath())));
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        host.settle(1200);
        assertTrue(AppHost.backend.requests.contains("api.example /upimg.php"));

        // rightButton saves all edits in one request; the toast and the stored fields below
        // confirm it.
        edit.findViewById(R.id.rightButton).performClick();
        host.settle(1200);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小雨点", field("13800000002", "nickname"));
        assertEquals("周末去爬山", field("13800000002", "signtext"));
        // The stored avatar is matched by pattern rather than by exact text.
        assertTrue(field("13800000002", "avatar"), field("13800000002", "avatar").matches("http://file\\.example/\\d+/.*\\.jpg")); // the kept upload
        // The shown area text begins with the stored province.
        assertTrue(area.startsWith(field("13800000002", "province")));
    }

    @Test
    public void messageSettingsAndDoNotDisturbSaveThroughSetconfig() throws Exception {
        MoreSetActivity me = meTab("13800000003", "secret3");
        me.findViewById(R.id.tableRow_set).performClick();
        Activity settings = host.follow();
        assertTrue(settings instanceof MoreSettingActivity);

        settings.findViewById(R.id.rl_set_message).performClick();
        Activity messages = host.follow();
        assertTrue(messages instanceof SystemSettingsActivity);
        // One click on this row turns message receiving off, and the change is saved at once as
        // msgaccept 0.
        messages.findViewById(R.id.receive_message_layout).performClick();
        host.settle(1200);
        JsonObject saved = user("13800000003").getAsJsonObject("settings");
        assertNotNull("setconfig.php not reached", saved);
        assertEquals("0", saved.get("msgaccept").getAsString());

        // The do-not-disturb screen is opened directly, using the settings screen as its context.
        Activity dnd = host.open(new Intent(settings, SetNotDisturbActivity.class));
        dnd.findViewById(R.id.receive_not_disturb_sound_layout).performClick();
        dnd.findViewById(R.id.use_not_disturb_of_layout_time).performClick();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the end time to 7:05, which is stored below as 07:05 with a two-digit hour.
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dnd.findViewById(R.id.rl_object_layout).performClick();
        // Choosing everyone in the target dialog is what stores dndtype 1;
        // doNotDisturbSavedByTitleBarBackAndAPushStillShowsItsDialog sees 0 without this step.
        AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "所有人").performClick();
        // The start time is left unchanged and read from the screen, so the stored value can be
        // compared with what is shown.
        String start = ((TextView) dnd.findViewById(R.id.not_disturb_time_start_text)).getText().toString();
        // onKeyDown is called directly, as a hardware back press, and that press sends the
        // settings.
        dnd.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.settle(1200);
        saved = user("13800000003").getAsJsonObject("settings");
        assertEquals("1", saved.get("dndenable").getAsString());
        assertEquals("1", saved.get("dndtype").getAsString());
        assertEquals(start, saved.get("dndstarttime").getAsString());
        assertEquals("07:05", saved.get("dndendtime").getAsString());
    }

    @Test
    public void feedbackFromMeTabReachesFeedbackPhp() throws Exception {
        MoreSetActivity me = meTab("13800000001", "secret1");
        // This row opens the feedback screen.
        me.findViewById(R.id.tableRow_liaoba_fankuei).performClick();
        Activity fb = host.follow();
        assertTrue(fb instanceof SetFanngkActivity);
        type(fb, R.id.fanngk_content, "希望增加夜间模式");
        type(fb, R.id.fanngk_contact, "qq 12345");
        fb.findViewById(R.id.fanngk_submit).performClick();
        host.settle(1200);
        // Reads the first entry the backend stored under view.feedback.
        JsonObject sent = AppHost.backend.data.getAsJsonObject("view").getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("希望增加夜间模式", sent.get("content").getAsString());
        // The user id comes from the login, not from the form.
        assertEquals("10001", sent.get("userid").getAsString());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(fb.isFinishing());
    }

    @Test
    public void aboutChecksUpgradeAndDownloadsTheNewVersion() throws Exception {
        host.login("13800000001", "secret1");
        Activity about = open(SetAboutActivity.class);
        about.findViewById(R.id.set_about_updata_layout).performClick();
        host.settle(1200);
        // Clicking the update row queries the upgrade endpoint, and the upgrade flag in the data
        // brings up the offer screen.
        assertTrue(AppHost.backend.requests.contains("setting.datingapp.example /upgrade.php"));
        Activity offer = host.follow();
        assertTrue(offer instanceof VersionUpgradeActivity);
        assertTrue(AppHost.text(offer), AppHost.text(offer).contains("新版本 2.0") && AppHost.text(offer).contains("修复了一些问题"));
        offer.findViewById(R.id.version_upgrade_ok).performClick();
        host.settle(1200);
        // Accepting downloads the package and then starts an install intent carrying the APK MIME
        // type.
        assertTrue(AppHost.backend.requests.contains("dl.example /app.apk"));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void albumUploadShowsThePhotoWhichCanBeMadePrivateAndDeleted() throws Exception {
        host.login("13800000001", "secret1");
        Activity help = host.open(new Intent(RuntimeEnvironment.getApplication(), SetHelpActivity.class));
        WebView web = (WebView) help.findViewById(R.id.set_help_webview);
        // The myalbum deep link opens the album inside Container_Activity; for 10001 it starts
        // with no photos.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "telrivio://myalbum");
        Activity album = host.follow();
        assertTrue(album instanceof Container_Activity);
        host.settle(1000);
        AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.user_photo_gridview);
        assertEquals(0, grid.getAdapter().getCount());

        // the user's album holds 3 at most (max_pictrues, as his getinfo.php leaves it)
        com.dorrerel.tools.SharePreferenceHelp.getInstance(album).setStringValue("max_pictrues", "3");
        album.findViewById(R.id.btn_upload_picture).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Dynamic_Multipic_Activity.class.getName(), picker.getComponent().getClassName());
        // in the empty album three photos can be ticked; a fourth gets the room left
        AppHost.mediaStore(picture("p1.jpg").getPath(), picture("p2.jpg").getPath(), picture("p3.jpg").getPath(), picture("p4.jpg").getPath());
        Activity pick = host.open(picker);
        host.settle(1500);
        // Clicks the second child view of each of the first four tiles.
        for (int k = 0; k < 4; k++) {
            ((ViewGroup) ((ViewGroup) pick.findViewById(R.id.id_gridView)).getChildAt(k)).getChildAt(1).performClick();
        }
        assertEquals("下一步(3)", ((TextView) pick.findViewById(R.id.id_total_done)).getText().toString());
        assertNotNull(AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册已有0张照片，还能再选3张"));
        // what the photo picker hands the upload screen
        DragUserAlbumInfo picked = new DragUserAlbumInfo();
        picked.m_saveName = picture("album.jpg").getPath();
        ArrayList<DragUserAlbumInfo> photos = new ArrayList<DragUserAlbumInfo>();
        photos.add(picked);
        // The photo's flag is not 2, so the upload screen sets it to 1 and sends it.
        Activity upload = host.open(new Intent(RuntimeEnvironment.getApplication(), View_UserAlbumUpload.class)
                .putExtra("selectPhotos", photos));
        host.settle(3000);
        // With no failure, message 2 finishes the screen, the server album holds one photo, and
        // the grid shows it.
        assertTrue(upload.isFinishing());
        assertEquals(1, AppHost.backend.data.getAsJsonObject("view").getAsJsonObject("albums").getAsJsonArray("10001").size());
        assertEquals(1, grid.getAdapter().getCount());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // Making the photo private is stored on the server as status 4.
        AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设为私照").performClick();
        host.settle(1500);
        JsonObject stored = AppHost.backend.data.getAsJsonObject("view").getAsJsonObject("albums").getAsJsonArray("10001").get(0).getAsJsonObject();
        assertEquals("4", stored.get("status").getAsString());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu now offers to undo the private setting, so the local state changed as well.
        assertNotNull(AppHost.findText(menu.getWindow().getDecorView(), "取消私照"));
        AppHost.findText(menu.getWindow().getDecorView(), "删除照片").performClick();
        // Deleting asks for confirmation, and both the grid and the server album end up empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_dialog_button_ok).performClick();
        host.settle(1200);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, AppHost.backend.data.getAsJsonObject("view").getAsJsonObject("albums").getAsJsonArray("10001").size());
    }

    @Test
    public void profileAlbumTileCountsTheStoredPhotosAndTheOwnerSeesHisPrivatePhotoAsPrivate() throws Exception {
        // 10001's album: 2 of 3, the second private
        com.google.gson.JsonArray mine = AppHost.backend.data.getAsJsonObject("view").getAsJsonObject("albums").getAsJsonArray("10002").deepCopy();
        // Copies 10002's album as 10001's and gives the two entries the ids 801 and 802, which the
        // finally block deletes from the local album store.
        mine.get(0).getAsJsonObject().addProperty("id", 801);
        mine.get(1).getAsJsonObject().addProperty("id", 802);
        AppHost.backend.data.getAsJsonObject("view").getAsJsonObject("albums").add("10001", mine);
        try {
            host.login("13800000001", "secret1");
            Activity me = host.open(new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class).putExtra("userid", "10001"));
            host.settle(2500);
            // Sets the limit to 3, so with 2 stored only one more photo can be picked.
            com.dorrerel.tools.SharePreferenceHelp.getInstance(me).setStringValue("max_pictrues", "3");
            ((ViewGroup) ((ViewGroup) me.findViewById(R.id.view_lookfriend_album)).getChildAt(0)).getChildAt(0).performClick();
            Activity album = host.follow();
            host.settle(1000);
            AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.user_photo_gridview);
            // Item 1, the private photo, shows its status marker to its owner.
            assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.user_photot_gridviet_item_statue).getVisibility());
            grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
            assertNotNull(AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消私照"));
            AppHost.mediaStore(picture("p1.jpg").getPath(), picture("p2.jpg").getPath());
            Activity pick;
            // Follows started screens until the picker appears, passing over any other screen
            // started before it.
            do { // the main tabs' ad page may come first
                pick = host.follow();
            } while (pick != null && !(pick instanceof Dynamic_Multipic_Activity));
            host.settle(1500);
            for (int k = 0; k < 2; k++) {
                ((ViewGroup) ((ViewGroup) pick.findViewById(R.id.id_gridView)).getChildAt(k)).getChildAt(1).performClick();
            }
            // With 2 of 3 stored, the second tick is refused and the count stops at 1.
            assertEquals("下一步(1)", ((TextView) pick.findViewById(R.id.id_total_done)).getText().toString());
        } finally { // the local album store outlives the test: leave no photos of 10001
            // Runs even when an assertion fails, so later tests see 10001 without these photos on
            // the server or in the local store.
            AppHost.backend.data.getAsJsonObject("view").getAsJsonObject("albums").remove("10001");
            com.elvoria.model.db.AlbumDao.deleteAlbum(801);
            com.elvoria.model.db.AlbumDao.deleteAlbum(802);
        }
    }

    @Test
    public void deepLinksFromWebPagesOpenTheirScreens() throws Exception {
        host.login("13800000001", "secret1");
        Activity help = host.open(new Intent(RuntimeEnvironment.getApplication(), SetHelpActivity.class));
        WebView web = (WebView) help.findViewById(R.id.set_help_webview);
        // Each link must be consumed by the help page's WebViewClient and start the named screen.
        String[][] links = {{"telrivio://feedback", SetFanngkActivity.class.getName()},
            {"telrivio://noalarm", SetNotDisturbActivity.class.getName()},
            {"telrivio://settings", MoreSettingActivity.class.getName()},
            {"telrivio://check_upgrade", SetAboutActivity.class.getName()},
            {"telrivio://setinfo", UserBaseInfoActivity.class.getName()}};
        for (String[] l : links) {
            assertTrue(l[0], shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, l[0]));
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(l[0], l[1], i.getComponent().getClassName());
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "telrivio://my");
        boolean tab5 = false;
        // Scans every broadcast sent so far in the test run.
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            tab5 |= "com.telrivio.show.main.tab5".equals(b.getAction());
        }
        assertTrue(tab5);
    }

    /** The system's media scanner, which Android asks to turn a camera's file:// output into a content Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers any call by wrapping the arg path as a file Uri under EXTRA_STREAM; the
            // other operations return null, 0 or true.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The camera, then the crop screen, as the verification screens call them; returns the confirm screen. */
    private Activity photograph(Activity set) throws Exception {
        // Registers MediaScanner under the media store authority before the camera is opened.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        set.findViewById(R.id.btn_Auth_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(set).getNextStartedActivityForResult();
        // A picture is written into the camera's EXTRA_OUTPUT file, and success is reported with
        // no data intent.
        picture("camera.jpg").renameTo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(set).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(set).getNextStartedActivityForResult();
        // The crop output file gets a picture of its own before success is reported.
        picture("crop.jpg").renameTo(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(set).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The confirm screen is the next screen the verification screen starts.
        return host.follow();
    }

    @Test
    public void photoVerificationFromMeTabReachesAvatarVerify() throws Exception {
        MoreSetActivity me = meTab("13800000002", "secret2");
        me.findViewById(R.id.rl_yourself_photo).performClick();
        Activity set = host.follow();
        assertTrue(set instanceof SetYourPhotoActivity);
        Activity show = photograph(set);
        assertTrue(show instanceof ShowYourPhotoActivity);
        show.findViewById(R.id.btn_Auth_photo).performClick();
        host.settle(1200);
        // Submitting reaches avatar_verify, and the same value 3 is stored on the server and in
        // ApplicationBase.userInfo.
        assertTrue(AppHost.backend.requests.contains("api.example /avatar_verify.php"));
        assertEquals("3", field("13800000002", "avatar_verify"));
        assertTrue(show.isFinishing());
        assertEquals("3", ApplicationBase.userInfo.getAvatar_verify());
    }

    @Test
    public void carVerificationNeedsTheModelAndReachesCarVerify() throws Exception {
        MoreSetActivity me = meTab("13800000003", "secret3");
        me.findViewById(R.id.rl_yourself_car).performClick();
        Activity set = host.follow();
        assertTrue(set instanceof SetYourCarActivity);
        Activity show = photograph(set);
        assertTrue(show instanceof ShowYourCarActivity);
        show.findViewById(R.id.btn_Auth_photo).performClick();
        host.settle(500);
        // Without a car model the submit sends no request; after the model is typed it reaches
        // car_verify.
        assertFalse(AppHost.backend.requests.contains("api.example /car_verify.php"));
        type(show, R.id.edit_Auth_photo, "奥迪 A4");
        show.findViewById(R.id.btn_Auth_photo).performClick();
        host.settle(1200);
        assertEquals("3", field("13800000003", "car_verify"));
        assertEquals("已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(show.isFinishing());
    }

    @Test
    public void guardListShowsTheGuardsOfAUser() throws Exception {
        host.login("13800000002", "secret2");
        com.elvoria.user.model.UserInfo target = new com.elvoria.user.model.UserInfo();
        target.setUserid("10001");
        target.setNickname("阿明");
        Activity guards = host.open(new Intent(RuntimeEnvironment.getApplication(), GuardListActivity.class).putExtra("UserInfo", target));
        host.settle(2000);
        String text = AppHost.text(guards);
        // The guards stored for 10001 under more.watchme; there must be at least one.
        com.google.gson.JsonArray held = AppHost.backend.data.getAsJsonObject("more").getAsJsonObject("watchme").getAsJsonArray("10001");
        assertTrue(held.size() > 0);
        for (JsonElement g : held) {
            assertTrue(text, text.contains(g.getAsJsonObject().get("nickname").getAsString()));
        }
        // The title must carry the guard count through the dynampic_watch_title_nums format.
        assertTrue(text, text.contains(RuntimeEnvironment.getApplication().getString(R.string.dynampic_watch_title_nums, String.valueOf(held.size()))));
    }

    @Test
    public void guardDialogLetsTheGuardStepDown() throws Exception {
        host.login("13800000003", "secret3");
        com.elvoria.user.model.UserInfo target = new com.elvoria.user.model.UserInfo();
        target.setUserid("10001");
        target.setNickname("阿明");
        target.setGender("1");
        // The guard is 10003, the logged-in user, so the dialog offers to step down.
        com.elvoria.user.model.UserGuardInfo guard = new Gson().fromJson(
                "{\"userid\":\"10003\",\"nickname\":\"丽丽\",\"gender\":\"2\"}", com.elvoria.user.model.UserGuardInfo.class);
        Activity dialog = host.open(new Intent(RuntimeEnvironment.getApplication(), GuardDialogActivity.class)
                .putExtra("userinfo", target).putExtra("guardInfo", guard));
        assertEquals("解除守护", ((TextView) dialog.findViewById(R.id.txt_gurad_btn_1_2)).getText().toString());
        dialog.findViewById(R.id.layout_btn_1_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_dialog_button_ok).performClick();
        host.settle(1200);
        String left = AppHost.backend.data.getAsJsonObject("more").getAsJsonObject("watchme").getAsJsonArray("10001").toString();
        // After confirming, 10003 is gone from 10001's watch list, and the dialog has finished.
        assertFalse(left, left.contains("\"10003\""));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void medalListLinkShowsTheUsersMedals() throws Exception {
        host.login("13800000001", "secret1");
        Activity help = host.open(new Intent(RuntimeEnvironment.getApplication(), SetHelpActivity.class));
        WebView web = (WebView) help.findViewById(R.id.set_help_webview);
        // The modellist deep link opens the medal list screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "telrivio://modellist");
        Activity medals = host.follow();
        assertTrue(medals instanceof GetMedalListActivity);
        host.settle(1500);
        // The medal grid holds two entries once loading settles.
        assertEquals(2, ((AdapterView<?>) medals.findViewById(R.id.medal_grid)).getAdapter().getCount());
    }

    @Test
    public void verificationPromptRemembersNoMoreAskAndOpensPhotoVerification() throws Exception {
        host.login("13800000001", "secret1");
        // The extras type 1 and from dynamicauth give the prompt with a do-not-ask-again check box
        // and the given texts.
        Activity ask = host.open(new Intent(RuntimeEnvironment.getApplication(), AlertDialogActivity.class)
                .putExtra("type", 1).putExtra("from", "dynamicauth").putExtra("content", "认证后发布更可信")
                .putExtra("ok_text", "真人认证").putExtra("cancel_text", "继续发布"));
        assertTrue(AppHost.text(ask), AppHost.text(ask).contains("认证后发布更可信"));
        ((android.widget.CheckBox) ask.findViewById(R.id.confirm_cb)).setChecked(true);
        ask.findViewById(R.id.control_customize_dialog_button_ok).performClick();
        assertTrue(host.follow() instanceof SetYourPhotoActivity);
        // Ticking the box and confirming stores show_dynamic_auth_no_dialog and opens photo
        // verification.
        assertTrue(com.dorrerel.tools.SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication())
                .getBooleanValue("show_dynamic_auth_no_dialog"));
    }

    @Test
    public void muteHoursAreKeptAndShownAgain() throws Exception {
        host.login("13800000001", "secret1");
        Activity messages = open(SystemSettingsActivity.class);
        messages.findViewById(R.id.use_sound_of_layout).performClick();
        Activity mute = host.follow();
        assertTrue(mute instanceof SetMuteActivity);
        // Turning mute on keeps the default end time, which is read here for comparison after
        // reopening.
        mute.findViewById(R.id.receive_mute_sound_layout).performClick();
        String end = ((TextView) mute.findViewById(R.id.mute_sound_time_end_text)).getText().toString();
        mute.findViewById(R.id.mute_sound_time_start_text).performClick();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A fresh SetMuteActivity reads the kept values: the box checked, start 23:05 and the end
        // unchanged.
        Activity again = open(SetMuteActivity.class);
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.receive_mute_sound_checkbox)).isChecked());
        assertEquals("23:05", ((TextView) again.findViewById(R.id.mute_sound_time_start_text)).getText().toString());
        assertEquals(end, ((TextView) again.findViewById(R.id.mute_sound_time_end_text)).getText().toString());
    }

    @Test
    public void helpPagesLoadWithTheUsersHeadersAndLogin() throws Exception {
        host.login("13800000001", "secret1");
        // helpName PointsMall loads the mall page with the user id in the query and the id and
        // token as extra headers.
        Activity help = host.open(new Intent(RuntimeEnvironment.getApplication(), SetHelpActivity.class).putExtra("helpName", "PointsMall"));
        WebView web = (WebView) help.findViewById(R.id.set_help_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://mall.appservice.example/index.php?userid=10001"));
        assertEquals("10001", shadowOf(web).getLastAdditionalHttpHeaders().get("X-API-USERID"));
        assertEquals("tok-10001", shadowOf(web).getLastAdditionalHttpHeaders().get("X-API-TOKEN"));
        // a page that needs the login gets the user's login parameters
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pay.example/weblogin.php?go=mall"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("userid=10001") && url.contains("go=mall"));
    }

    // ---- rules and error paths ----

    @Test
    public void registerRejectsBadNumbersAndSendsRegisteredOnesToLogin() throws Exception {
        Activity reg = open(RegisterActivity.class);
        // Counts the requests before the click so that only later ones are checked.
        int sent = AppHost.backend.requests.size();
        // A ten-digit number starting with 2 is refused with a toast and sends no verifycode
        // request.
        type(reg, R.id.user_register_number, "2380000000");
        reg.findViewById(R.id.view_pay_privilege_info_button).performClick();
        host.settle(500);
        assertEquals("请输入有效号码", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.backend.requests.subList(sent, AppHost.backend.requests.size()).contains("user.service.example /verifycode.php"));
        assertNull(host.follow());

        // An already registered number goes straight to login with the number filled in.
        type(reg, R.id.user_register_number, "13800000002");
        reg.findViewById(R.id.view_pay_privilege_info_button).performClick();
        host.settle(1200);
        Activity login = host.follow();
        assertTrue(login instanceof LoginActivity);
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.login_mobile)).getText().toString());

        // another country: any number of 5 or more characters
        reg = open(RegisterActivity.class);
        reg.findViewById(R.id.user_input_country_layout).performClick();
        Activity countries = child(reg).get();
        AdapterView<?> list = (AdapterView<?>) countries.findViewById(R.id.country_list);
        // Item 1 of the country list is +852, and deliver returns it to the register screen.
        list.performItemClick(null, 1, 1);
        deliver(reg, countries);
        assertEquals("+852", ((TextView) reg.findViewById(R.id.tv_select_country)).getText().toString());
        type(reg, R.id.user_register_number, "61234567");
        reg.findViewById(R.id.view_pay_privilege_info_button).performClick();
        host.settle(1200);
        Activity login852 = host.follow();
        assertEquals("中国香港", ((TextView) login852.findViewById(R.id.login_country_name)).getText().toString());
        // The stored area code carries a 00 prefix: +852 becomes 00852.
        assertEquals("00852", field("61234567", "areacode"));

        // back leads where the screen was opened from: the login screen's register link
        Activity login2 = open(LoginActivity.class);
        login2.findViewById(R.id.login_register_text).performClick();
        reg = host.follow();
        assertTrue(reg instanceof RegisterActivity);
        reg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.follow() instanceof LoginActivity);
    }

    @Test
    public void profileRulesNeedAnAvatarLimitTheNicknameAndShowTheServersRefusal() throws Exception {
        // isblank is 1 only while this login runs, so the login lands on profile completion; it is
        // set back to 0 at once.
        user("13800000003").addProperty("isblank", "1");
        Activity detail = host.login("13800000003", "secret3");
        user("13800000003").addProperty("isblank", "0");
        assertTrue(detail instanceof UserDetailActivity);
        type(detail, R.id.et_nickname, "丽丽");
        detail.findViewById(R.id.et_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        detail.findViewById(R.id.ll_women).performClick();
        detail.findViewById(R.id.next_button).performClick();
        host.settle(500);
        // Without an avatar the next step is refused.
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

        Activity edit = host.open(new Intent(RuntimeEnvironment.getApplication(), UserBaseInfoActivity.class));
        edit.findViewById(R.id.base_info_nickname_layout).performClick();
        Activity nick = child(edit).get();
        // An eleven-character nickname is rejected by the input field, which stays empty.
        type(nick, R.id.et_input, "一二三四五六七八九十一");
        assertEquals("", ((EditText) nick.findViewById(R.id.et_input)).getText().toString());
        type(nick, R.id.et_input, "管理员");
        nick.findViewById(R.id.button_left).performClick();
        deliver(edit, nick);
        edit.findViewById(R.id.rightButton).performClick();
        host.settle(1200);
        // The server refuses this nickname, so the editor stays open and the stored nickname is
        // unchanged.
        assertEquals("昵称含有不允许的词", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("丽丽", field("13800000003", "nickname"));
    }

    @Test
    public void feedbackNeedsTextAndAboutSaysWhenThereIsNoNewVersion() throws Exception {
        host.login("13800000002", "secret2");
        Activity fb = open(SetFanngkActivity.class);
        // Empty content is refused before any request is made.
        fb.findViewById(R.id.fanngk_submit).performClick();
        host.settle(300);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.backend.requests.contains("setting.app-service.example /feedback.php"));

        JsonObject upgrade = AppHost.backend.data.getAsJsonObject("view").getAsJsonObject("upgrade");
        // Sets the backend's upgrade flag to 0 for this check and puts back 1 in finally, since
        // the data is shared.
        upgrade.addProperty("upgrade", 0);
        try {
            Activity about = open(SetAboutActivity.class);
            about.findViewById(R.id.set_about_updata_layout).performClick();
            host.settle(1200);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.settingtop_checkupload_success),
                    ShadowToast.getTextOfLatestToast());
            assertNull(host.follow());
        } finally {
            upgrade.addProperty("upgrade", 1);
        }
    }

    @Test
    public void mainTabsOpenMessagesForNewMessageKeepAHiddenRankTabAndCloseOnAccountError() throws Exception {
        host.login("13800000001", "secret1");
        // The newMessage extra opens the main tabs on index 3.
        MainTabActivity main = (MainTabActivity) host.open(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra("newMessage", true));
        assertEquals(3, main.getTabHost().getCurrentTab());
        com.elvoria.control.config.SharedPrefs.setString("ranklist_control", "0");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.telrivio.main_tab_close_rank.cation"));
        // With rank control 0 and the close-rank broadcast sent, the tab3 broadcast, which would
        // select index 2, leaves the current tab at 3.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.telrivio.show.main.tab3"));
        host.settle(200);
        assertEquals(3, main.getTabHost().getCurrentTab());

        // close.maintab finishes the tabs and opens the account error dialog showing the
        // erronContact text.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.telrivio.close.maintab").putExtra("erronContact", "账号在别处登录"));
        host.settle(200);
        assertTrue(main.isFinishing());
        Activity error = host.follow();
        assertTrue(error instanceof UserAccountErrorDialog);
        assertTrue(AppHost.text(error), AppHost.text(error).contains("账号在别处登录"));
    }

    @Test
    public void photoVerificationSendsThePhotoTheCropScreenMade() throws Exception {
        user("13800000002").remove("avatar_verify"); // not yet verified, whatever the other tests did
        MoreSetActivity me = meTab("13800000002", "secret2");
        me.findViewById(R.id.rl_yourself_photo).performClick();
        Activity set = host.follow();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        set.findViewById(R.id.btn_Auth_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(set).getNextStartedActivityForResult();
        picture("camera.jpg").renameTo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Here the camera result leads to a crop screen inside the app instead of a system crop
        // request.
        shadowOf(set).receiveResult(camera.intent, Activity.RESULT_OK, null);
        deliver(set, child(set).get()); // the app's own crop screen
        Activity show = host.follow();
        assertTrue(show instanceof ShowYourPhotoActivity);
        // The confirm screen gets the crop's file through its path extra.
        Bitmap sent = android.graphics.BitmapFactory.decodeFile(show.getIntent().getStringExtra("path"));
        assertEquals(ApplicationBase.getImageSize(), sent.getWidth()); // the crop's square, not the camera's 64px
        show.findViewById(R.id.btn_Auth_photo).performClick();
        host.settle(1200);
        assertEquals("3", field("13800000002", "avatar_verify"));
    }

    @Test
    public void doNotDisturbSavedByTitleBarBackAndAPushStillShowsItsDialog() throws Exception {
        host.login("13800000002", "secret2");
        for (int i = 0; i < 40 && !AppHost.sip.isRegistered("10002"); i++) {
            host.settle(100);
        }
        Activity dnd = open(SetNotDisturbActivity.class);
        dnd.findViewById(R.id.receive_not_disturb_sound_layout).performClick(); // on, for strangers
        // The title bar's left button also saves before finishing.
        dnd.findViewById(R.id.leftButton).performClick();
        host.settle(1200);
        assertTrue(dnd.isFinishing());
        JsonObject saved = user("13800000002").getAsJsonObject("settings");
        assertEquals("1", saved.get("dndenable").getAsString());
        assertEquals("0", saved.get("dndtype").getAsString());

        // A userlevel push from the server still starts UserUpgradeActivity after the settings
        // change.
        AppHost.sip.sendMessage("8000", "10002", "{\"cmd\":\"userlevel\",\"errno\":0,\"data\":{\"level\":\"5\"}}");
        host.settle(1200);
        assertTrue(host.follow() instanceof com.elvoria.common.activity.UserUpgradeActivity);
    }

    @Test
    public void debugServerRowOpensTheServerScreenWhoseAddressTheSipLoginUses() throws Exception {
        // A second SIP server on the same data; the debug row points the app at it.
        com.telrivio.server.sip.SipPeer other = com.telrivio.server.sip.SipPeer.start(AppHost.backend.data);
        boolean debuggable = com.elvoria.control.config.AppState.debuggable;
        // Forces AppState.debuggable on for this test and restores the earlier value in finally.
        com.elvoria.control.config.AppState.debuggable = true;
        try {
            MoreSetActivity me = meTab("13800000001", "secret1");
            me.findViewById(R.id.layout_chage_ip).performClick();
            Activity setIp = host.follow();
            assertTrue(setIp instanceof com.elvoria.more.view.SetIpActivity);
            // The new server's host and port are typed in, and submitting makes the app register
            // there.
            type(setIp, R.id.setIp, other.getHost());
            type(setIp, R.id.setIpPort, String.valueOf(other.getPort()));
            setIp.findViewById(R.id.btn_sub).performClick();
            host.settle(1500);
            // Success means 10001 registered with the second server.
            assertTrue(other.isRegistered("10001"));
        } finally {
            com.elvoria.control.config.AppState.debuggable = debuggable;
            other.stop();
        }
    }

    @Test
    public void signsoundLinkRecordsTheVoiceSignatureAndTheNicknameClearEmptiesIt() throws Exception {
        host.login("13800000001", "secret1");
        Activity help = open(SetHelpActivity.class);
        WebView web = (WebView) help.findViewById(R.id.set_help_webview);
        // The signsound link opens the editor, which shows a record dialog by itself after
        // loading.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "telrivio://signsound");
        Activity edit = host.follow();
        assertTrue(edit instanceof UserBaseInfoActivity);
        host.settle(2000);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1200);
        // Confirming the dialog records; the row then shows the length, and the stored signsound
        // is an uploaded .amr URL.
        assertEquals("2秒", ((TextView) edit.findViewById(R.id.base_info_signsound)).getText().toString());
        String sound = field("13800000001", "signsound");
        assertTrue(sound, sound.startsWith("http://file.example/") && sound.endsWith(".amr")); // the kept upload
        // the editor's own 语音签名 row records too
        Dialog recorded = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.base_info_signsound_layout).performClick();
        // Clicking the row opens a new, showing dialog that differs from the one confirmed above.
        assertTrue(ShadowDialog.getLatestDialog() != recorded && ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        edit.findViewById(R.id.base_info_nickname_layout).performClick();
        Activity nick = child(edit).get();
        // The clear image empties the nickname input.
        nick.findViewById(R.id.clearNumberImageView).performClick();
        assertEquals("", ((EditText) nick.findViewById(R.id.et_input)).getText().toString());
    }
}
