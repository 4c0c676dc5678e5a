/*
 * Exercises the app's chat features under Robolectric as user 10001, driving real screens and
 * checking what reached three places: the requests and JSON data held by AppHost.backend, the SIP
 * messages recorded by AppHost.sip, and the rows kept through ChatMessageDao and ChatDao. The
 * backend and SIP peer start once for the class, and their "chat" and "more" sections are
 * snapshotted then. Before each test those sections are restored from the snapshot, static chat
 * and SIP state is reset, and login must finish SIP registration. Helpers find shown text in view
 * trees, tap list rows or dialog entries, and count sent SIP messages by type.
 */
package com.telrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevik.sip.SipManager;
import com.dorrerel.contants.Constants;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.chat.activity.GiftDetailActivity;
import com.elvoria.chat.activity.GiftShopActivity;
import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.receiver.SipMessageReceiver;
import com.elvoria.view.activity.MainTabActivity;
import com.google.gson.JsonObject;
import com.telrivio.server.Backend;
import com.telrivio.server.ChatEndpoints;
import com.telrivio.server.sip.SipPeer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat: the recent-chat tab, gifts, photo messages, the message and chat menus, and call states across chat screens. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * A fresh AppHost per test instance; the backend and SIP peer it talks to are static on
     * AppHost and shared by every test.
     */
    private final AppHost host = new AppHost();
    /**
     * Snapshots taken right after start-up; tests change these sections (sent gifts, coins,
     * invites, the block list), so fresh() puts the snapshot back before each test.
     */
    private static JsonObject chatData, moreData;

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the whole class, so every test shares one backend and one SIP peer.
        AppHost.startStandIns(Backend.DEFAULT_DATA);
        // deepCopy detaches the snapshot, so later edits to the live data can't reach it.
        chatData = AppHost.backend.data.getAsJsonObject("chat").deepCopy();
        moreData = AppHost.backend.data.getAsJsonObject("more").deepCopy();
    }

    @AfterClass
    public static void stop() {
        // Shuts down what standIns() started, after the last test of the class.
        AppHost.stopStandIns();
    }

    @Before
    public void fresh() throws Exception {
        // Copies again rather than adding the snapshot itself, so a test's edits never reach the
        // copy the next test restores from.
        AppHost.backend.data.add("chat", chatData.deepCopy());
        AppHost.backend.data.add("more", moreData.deepCopy());
        // Drops the SIP account left by an earlier test's login, so the login below has to
        // register again.
        if (Constants.m_pjSipHelper != null) {
            Constants.m_pjSipHelper.userDelQuietly();
        }
        // Set to -1 so the wait loop below can only end on a 1 set by this test's own login.
        SipManager.isLogin = -1;
        NewChatActivity.instance = null;
        NewChatActivity.callHolder = null;
        // These statics outlive screens, so a call or chat screen from an earlier test would
        // otherwise still be seen by the app.
        NewChatActivity.callingUserId = "";
        // Receivers registered by earlier screens would otherwise also get this test's SIP
        // messages.
        SipMessageReceiver.listeners.clear();
        // sent() and last() read this list, so clearing it makes their counts start at zero for
        // each test.
        AppHost.sip.messages.clear();
        // Both peers the tests talk to lose their history and conversation record, so lists and
        // counts start empty.
        for (String peer : new String[] {"10002", "10003"}) {
            ChatMessageDao.getInstance("10001").deleteMessages(peer);
            ChatDao.getInstance("10001").deleteRecord(peer);
        }
        host.login("13800000001", "secret1");
        // Polls at most 40 times 100 ms, four seconds of settled time, for SIP registration; the
        // assert after it fails if login never got there.
        for (int i = 0; i < 40 && SipManager.isLogin != 1; i++) {
            host.settle(100);
        }
        assertEquals(1, SipManager.isLogin);
    }

    /**
     * Opens the chat with the given user id and lets one second of work run, so history and layout
     * are in place before the caller looks at views.
     */
    private NewChatActivity openChat(String userid) throws Exception {
        Activity chat = host.open(new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class).putExtra("userid", userid));
        host.settle(1000);
        return (NewChatActivity) chat;
    }

    /** The SIP messages the app sent of this type. */
    private static int sent(String type, String to) {
        // Counts only messages sent by 10001 to the given peer; incoming messages in the same list
        // are skipped.
        int n = 0;
        // Iterates over an array copy of the recorded list rather than the list itself.
        for (SipPeer.Message m : AppHost.sip.messages.toArray(new SipPeer.Message[0])) {
            n += m.type.equals(type) && m.from.equals("10001") && m.to.equals(to) ? 1 : 0;
        }
        return n;
    }

    /**
     * The most recently recorded SIP message in either direction, so callers read it right after
     * the step that sends.
     */
    private static SipPeer.Message last() {
        return AppHost.sip.messages.get(AppHost.sip.messages.size() - 1);
    }

    /**
     * Depth-first search for the first TextView whose text contains the given part and which
     * isShown(), meaning it and all its ancestors are visible, so views in hidden panels never
     * match; returns null when none does.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the shown text in the latest dialog. */
    private void clickInDialog(String text) throws Exception {
        // Only the most recently shown dialog is searched, so a step that opens a new dialog must
        // come before looking for its entries.
        Dialog d = ShadowDialog.getLatestDialog();
        View v = findText(d.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in the dialog", v);
        // The matched label is often a plain TextView; climbing to the first clickable ancestor
        // reaches the row or button that holds the click listener.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Settles 1.5 s so whatever the tap starts (a database delete, a request, a new dialog)
        // has finished before the caller checks.
        host.settle(1500);
    }

    /** Taps the list/grid row (an AdapterView item) that shows the text. */
    private static void tapRow(AbsListView list, String text, boolean longPress) {
        // Only rows currently laid out as children are scanned, so the wanted row must be on
        // screen.
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            if (findText(row, text) != null) {
                if (longPress) {
                    // A long press goes to the row's chat_item_row view, where the chat's message
                    // menu is attached, not to the list's long-click listener.
                    row.findViewById(R.id.chat_item_row).performLongClick();
                } else {
                    // Adapter position is the first visible position plus the child index, e.g.
                    // first visible 3 and child 2 give position 5.
                    int pos = list.getFirstVisiblePosition() + k;
                    list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                }
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + list);
    }

    @Test
    public void recentChatTabListsTheConversationAndTapOpensItsChatWithAReadReceipt() throws Exception {
        // The peer's text arrives over SIP while no chat screen is open; the loop waits up to 3 s
        // of settled time for it to be stored.
        AppHost.sip.sendMessage("10002", "10001",
                "{\"cmd\":\"ClientMsg\",\"Type\":\"LongText\",\"MsgID\":\"m-recent-1\",\"CommType\":7,\"Body\":\"周末有空吗\",\"ShowName\":\"小雨\"}");
        for (int i = 0; i < 30 && ChatMessageDao.getInstance("10001").getMessage("m-recent-1") == null; i++) {
            host.settle(100);
        }
        // Logging in again yields the main tab screen, whose message tab holds the recent-chat
        // list.
        MainTabActivity main = (MainTabActivity) host.login("13800000001", "secret1");
        main.getTabHost().setCurrentTabByTag("message");
        Activity tab = AppHost.openCurrentTab(main);
        host.settle(1500);
        String text = AppHost.text(tab);
        assertTrue(text, text.contains("小雨") && text.contains("周末有空吗"));

        // Read receipts already sent to 10002 are counted first, so the check below only passes if
        // the tap itself sent one.
        int receipts = sent("ReadMsg", "10002");
        tapRow((ListView) tab.findViewById(R.id.plv_datalist), "周末有空吗", false);
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("10002", open.getStringExtra("userid"));
        host.settle(1000);
        // The receipt and the zeroed unread count come from tapping the row, before the chat
        // screen it asked for is opened.
        assertTrue(sent("ReadMsg", "10002") > receipts);
        assertEquals(0, ChatDao.getInstance("10001").getUnreadCount("10002"));
        // The started intent is opened by hand, since Robolectric only records it.
        Activity chat = host.open(open);
        host.settle(1000);
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains("周末有空吗"));

        // A long press on the conversation deletes it with its messages.
        ListView rows = (ListView) tab.findViewById(R.id.plv_datalist);
        // The list's own item long-click listener is called directly with the row's position, the
        // same position arithmetic as tapRow, because the conversation menu hangs there rather
        // than on the row's inner view.
        for (int k = 0; k < rows.getChildCount(); k++) {
            if (findText(rows.getChildAt(k), "周末有空吗") != null) {
                int pos = rows.getFirstVisiblePosition() + k;
                rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(k), pos, rows.getItemIdAtPosition(pos));
            }
        }
        // The dialog entry removes the conversation together with its stored messages, which the
        // next two asserts check.
        clickInDialog("删除该消息");
        assertNull(ChatMessageDao.getInstance("10001").getMessage("m-recent-1"));
        assertTrue(AppHost.text(tab), !AppHost.text(tab).contains("周末有空吗"));
    }

    /** From the chat's gift icon to the shop, the gift's page and its send button; returns the chat. */
    private NewChatActivity sendGift(String name) throws Exception {
        // The gift flow always starts from the chat with 10002, so every gift in these tests goes
        // to that peer.
        NewChatActivity chat = openChat("10002");
        chat.findViewById(R.id.giftICO).performClick();
        // follow() returns the screen the tap started; the assert shows which screen came up if it
        // isn't the shop.
        Activity shop = host.follow();
        assertTrue(String.valueOf(shop), shop instanceof GiftShopActivity);
        host.settle(2000);
        // A gift missing from the shop's first page is looked for on the pager's second page
        // (index 1).
        if (findText(shop.getWindow().getDecorView(), name) == null) {
            ((android.support.v4.view.ViewPager) shop.findViewById(R.id.pager)).setCurrentItem(1);
            host.settle(500);
        }
        View cell = findText(shop.getWindow().getDecorView(), name);
        // Climbs from the gift's label to its enclosing GridView, so tapRow can tap the cell by
        // adapter position.
        while (!(cell instanceof GridView)) {
            cell = (View) cell.getParent();
        }
        GridView grid = (GridView) cell;
        tapRow(grid, name, false);
        Activity detail = host.follow();
        assertTrue(String.valueOf(detail), detail instanceof GiftDetailActivity);
        host.settle(500);
        // A typed count past an int's range is ignored.
        ((EditText) detail.findViewById(R.id.editText)).setText("99999999999");
        // The count is confirmed before the send button, so the bad count has already been
        // rejected when the gift is sent.
        detail.findViewById(R.id.confirmButton).performClick();
        detail.findViewById(R.id.gift_btn).performClick();
        // Two seconds let the payment request and the SIP send finish before the caller checks.
        host.settle(2000);
        return chat;
    }

    @Test
    public void giftShopListsTheBackendsGiftsAndASentGiftIsPaidAndReachesThePeerAndTheChat() throws Exception {
        // This gift is paid for, sent over SIP and stored as a chat message; each of these is
        // checked below.
        sendGift("巧克力");
        assertTrue(AppHost.backend.requests.contains("gift.app-service.example /gift_list"));
        // The backend's "sent" array only gets this entry from the app's payment request, and
        // fresh() restored it empty.
        JsonObject sentGift = AppHost.backend.data.getAsJsonObject("chat").getAsJsonArray("sent").get(0).getAsJsonObject();
        assertEquals("2", sentGift.get("id").getAsString());
        assertEquals("10002", sentGift.get("userid").getAsString());
        // The count is read from what the backend recorded, since the app may have replaced the
        // typed out-of-range value.
        int num = sentGift.get("num").getAsInt();
        // Coins after payment follow 120 - 20 × num, e.g. num 1 leaves "100" and num 2 leaves
        // "80".
        assertEquals(String.valueOf(120 - 20 * num), AppHost.backend.data.getAsJsonObject("more").getAsJsonObject("credit")
                .getAsJsonObject("10001").get("goldcoin").getAsString());
        assertEquals(1, sent("gift", "10002"));
        assertTrue(last().body, last().body.contains("巧克力"));
        List<ChatMessage> stored = ChatMessageDao.getInstance("10001").getMessages("10002");
        // The newest stored message must be the gift, with CommType 6.
        assertEquals(6, stored.get(stored.size() - 1).getCommType());

        // In the chat the gift's row opens its page as a sent gift.
        NewChatActivity chat = openChat("10002");
        ListView list = (ListView) chat.findViewById(R.id.list);
        // Every row that holds a ChatMessage gets a click; the gift is the only message in this
        // chat, so only its page is started.
        for (int k = 0; k < list.getChildCount(); k++) {
            if (list.getItemAtPosition(list.getFirstVisiblePosition() + k) instanceof ChatMessage) {
                list.getChildAt(k).findViewById(R.id.chat_item_row).performClick();
            }
        }
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(GiftDetailActivity.class.getName(), page.getComponent().getClassName());
        // Type 2 marks the page as opened for a gift this user sent, in contrast with the 3 used
        // for a received gift below.
        assertEquals(2, page.getIntExtra("type", 0));
    }

    @Test
    public void giftTheCoinsDoNotPayOpensTheRechargeNoticeAndAWithdrawnGiftShowsUnavailable() throws Exception {
        // This gift costs more coins than 10001 has, so instead of paying, the app starts a notice
        // with a recharge button.
        sendGift("跑车");
        // The notice is started from the application context, so it is looked for on the
        // application's shadow, not the chat's.
        Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("去充值", notice.getStringExtra("ok_text"));

        // The shop still lists 玫瑰 from its cache when the backend has withdrawn it.
        AppHost.backend.data.getAsJsonObject("chat").getAsJsonObject("gifts").getAsJsonArray("hot").remove(0);
        sendGift("玫瑰");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gift_unavailable), ShadowToast.getTextOfLatestToast());
        // Nothing was paid and no gift message went out: the "sent" array stays empty and no gift
        // was sent over SIP.
        assertEquals(0, AppHost.backend.data.getAsJsonObject("chat").getAsJsonArray("sent").size());
        assertEquals(0, sent("gift", "10002"));
    }

    @Test
    public void photoFromTheMorePanelIsUploadedAndSentAsAnImageMessage() throws Exception {
        NewChatActivity chat = openChat("10002");
        ((android.widget.CheckBox) chat.findViewById(R.id.plusCheckBox)).setChecked(true);
        host.settle(500);
        tapRow((AbsListView) chat.findViewById(R.id.more_grid), "图片", false);
        clickInDialog("本地图片");
        ShadowActivity sa = shadowOf(chat);
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        // Request code 2 is the gallery pick; the cropper that follows uses request code 3.
        assertEquals(2, pick.requestCode);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        writeJpg(photo);
        // Feeding the pick result with a file Uri makes the chat start the crop step, which is
        // checked next.
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        // The crop screen writes the cropped image where the chat asked and returns.
        writeJpg(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
        sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // 2.5 s let the upload and the SIP send that follows it complete.
        host.settle(2500);

        assertTrue(AppHost.backend.requests.contains("message.app-service.example /upload.php"));
        assertEquals(1, sent("Image", "10002"));
        // The Image message's Body carries the upload's id, which the backend keeps in its
        // "uploads" map from id to stored file name.
        String mid = new org.json.JSONObject(last().body).getString("Body");
        assertTrue(mid, AppHost.backend.data.getAsJsonObject("uploads").get(mid).getAsString().endsWith(".jpg")); // kept as sent
        List<ChatMessage> stored = ChatMessageDao.getInstance("10001").getMessages("10002");
        // The stored message is an image message, CommType 1.
        assertEquals(1, stored.get(stored.size() - 1).getCommType());
    }

    /**
     * Writes a real 40×40 JPEG at quality 90 so code that decodes or crops the file gets a valid
     * image; parent folders are made first since the crop's output path may point into one that
     * doesn't exist yet.
     */
    private static void writeJpg(File f) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream o = new FileOutputStream(f);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        o.close();
    }

    @Test
    public void holdingTheRecordButtonRecordsAVoiceMessageThatIsUploadedAndSentAsSound() throws Exception {
        NewChatActivity chat = openChat("10002");
        View record = chat.findViewById(R.id.btn_record);
        // Both touch events share the down time t; the up event's time of t + 2000 marks a
        // two-second hold.
        long t = android.os.SystemClock.uptimeMillis();
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Settling between down and up lets the recorder run for the held time.
        host.settle(2000);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        host.settle(2500);
        assertTrue(AppHost.backend.requests.contains("message.app-service.example /upload.php"));
        // The recording is uploaded and then sent over SIP as one Sound message.
        assertEquals(1, sent("Sound", "10002"));
        List<ChatMessage> stored = ChatMessageDao.getInstance("10001").getMessages("10002");
        assertEquals(2, stored.get(stored.size() - 1).getCommType());
        assertEquals("delivered, as the chat shows it when opened again", 2, stored.get(stored.size() - 1).getState());
    }

    @Test
    public void voiceFromThePeerIsDownloadedAndTappingItPlaysItAndSendsAReadReceipt() throws Exception {
        NewChatActivity chat = openChat("10002");
        // keep() stores the bytes on the backend and returns their URL.
        String url = AppHost.backend.keep("v1.amr", "#!AMR\n".getBytes("UTF-8")); // 10002's upload of her voice
        AppHost.sip.sendMessage("10002", "10001", "{\"cmd\":\"ClientMsg\",\"Type\":\"Sound\",\"MsgID\":\"m-voice-1\",\"CommType\":2,\"Body\":\""
                + url.split("/")[3] + "\",\"ShowName\":\"小雨\",\"FileLength\":3}");
        ChatMessage m = null;
        // Polls up to 3 s of settled time until the message reaches state 5; the file check below
        // expects the download to be done by then.
        for (int i = 0; i < 30 && (m == null || m.getState() != 5); i++) {
            host.settle(100);
            m = ChatMessageDao.getInstance("10001").getMessage("m-voice-1");
        }
        assertEquals(5, m.getState());
        assertTrue(AppHost.backend.requests.contains("message.app-service.example /geturl.php"));
        // The local file must hold exactly the bytes given to keep().
        assertEquals("#!AMR\n", new String(java.nio.file.Files.readAllBytes(new File(m.getLocalFileName()).toPath()), "UTF-8"));

        ListView list = (ListView) chat.findViewById(R.id.list);
        View row = null;
        for (int k = 0; k < list.getChildCount(); k++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + k);
            // Finds the row by message id; if no row matches, row stays null and the click below
            // fails.
            if (item instanceof ChatMessage && ((ChatMessage) item).getMsgID().equals("m-voice-1")) {
                row = list.getChildAt(k).findViewById(R.id.chat_item_row);
            }
        }
        row.performClick();
        host.settle(1500);
        // Playing moves the message to state 6, and the read receipt sent for it names its id.
        assertEquals(6, ChatMessageDao.getInstance("10001").getMessage("m-voice-1").getState());
        assertTrue(last().type + " " + last().body, last().type.equals("ReadMsg") && last().body.contains("m-voice-1"));
    }

    @Test
    public void backLeavesTheChatKeepingTheTypedTextAsADraftForTheListAndTheNextVisit() throws Exception {
        NewChatActivity chat = openChat("10002");
        ((EditText) chat.findViewById(R.id.editText)).setText("下次再聊");
        // The back key goes through onKeyDown so the chat's own back handling runs, which finishes
        // the screen.
        chat.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(chat.isFinishing());
        chat = openChat("10002");
        // The conversation record is turned into a draft, CommType 4, holding the typed text, and
        // the reopened chat puts the text back in the box.
        assertEquals(4, ChatDao.getInstance("10001").getRecord("10002").getCommType());
        assertEquals("下次再聊", ChatDao.getInstance("10001").getRecord("10002").getBody());
        assertEquals("下次再聊", ((EditText) chat.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void expressionPanelInsertsAFaceItsDeleteKeyRemovesOneAndTheTextGoesOutWithTheFace() throws Exception {
        NewChatActivity chat = openChat("10002");
        EditText edit = (EditText) chat.findViewById(R.id.editText);
        ((android.widget.CheckBox) chat.findViewById(R.id.expressCheckBox)).setChecked(true);
        host.settle(500);
        GridView faces = (GridView) chat.findViewById(R.id.expression_grid);
        assertTrue(faces.isShown());
        // Two faces are inserted, so deleting one must leave a non-empty text.
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        faces.performItemClick(faces.getChildAt(1), 1, 1);
        String face = edit.getText().toString();
        // The grid's last item is the delete key; it is clicked by position alone, with a null
        // view.
        faces.performItemClick(null, faces.getCount() - 1, faces.getCount() - 1);
        // The text after delete must be a proper prefix of the two-face text, shorter but not
        // empty, so exactly the last face was removed.
        assertTrue(face + " > " + edit.getText(), face.startsWith(edit.getText().toString()) && edit.getText().length() > 0
                && edit.getText().length() < face.length());
        String kept = edit.getText().toString();
        chat.findViewById(R.id.sendButton).performClick();
        host.settle(1000);
        assertTrue(last().body, last().type.equals("LongText") && last().body.contains(kept));
    }

    @Test
    public void longPressOnAMessageCopiesItsTextAndDeletesIt() throws Exception {
        NewChatActivity chat = openChat("10002");
        ((EditText) chat.findViewById(R.id.editText)).setText("明天见");
        chat.findViewById(R.id.sendButton).performClick();
        host.settle(1000);
        // The sent message's id is taken from its SIP body, so its stored copy can be checked
        // after deletion.
        String msgId = new org.json.JSONObject(last().body).getString("MsgID");
        ListView list = (ListView) chat.findViewById(R.id.list);

        // The first long press opens the message menu for copying; a second long press opens it
        // again for deleting.
        tapRow(list, "明天见", true);
        clickInDialog("复制");
        ClipboardManager cb = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the plain message text.
        assertEquals("明天见", cb.getText().toString());

        tapRow(list, "明天见", true);
        clickInDialog("删除该消息");
        assertNull(ChatMessageDao.getInstance("10001").getMessage(msgId));
        assertTrue(AppHost.text(chat), !AppHost.text(chat).contains("明天见"));
    }

    @Test
    public void chatMenuClearsTheHistoryReportsTheUserInvitesHimToVerifyAndBlocksHim() throws Exception {
        NewChatActivity chat = openChat("10002");
        ((EditText) chat.findViewById(R.id.editText)).setText("在吗");
        chat.findViewById(R.id.sendButton).performClick();
        host.settle(1000);
        // Each menu action starts from a fresh tap on the top-right image, since choosing an entry
        // closes the menu.
        chat.findViewById(R.id.rightImage).performClick();
        clickInDialog("清空聊天记录");
        // Clearing removes every stored message with 10002 and the shown rows.
        assertEquals(0, ChatMessageDao.getInstance("10001").getMessages("10002").size());
        assertTrue(AppHost.text(chat), !AppHost.text(chat).contains("在吗"));

        chat.findViewById(R.id.rightImage).performClick();
        clickInDialog("举报");
        // Reporting needs a category from a second dialog before the request goes out.
        clickInDialog("色情信息");
        assertTrue(AppHost.backend.requests.contains("friend.datingapp.example /report.php"));

        chat.findViewById(R.id.rightImage).performClick();
        clickInDialog("邀请对方认证");
        host.settle(1000);
        // The backend records the invite as "from>to".
        assertTrue(AppHost.backend.data.getAsJsonObject("chat").getAsJsonArray("invites").toString().contains("10001>10002"));

        chat.findViewById(R.id.rightImage).performClick();
        clickInDialog("拉黑");
        // Blocking asks for confirmation in a custom dialog; the OK button is pressed directly by
        // id.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_dialog_button_ok).performClick();
        host.settle(1500);
        assertTrue(AppHost.backend.data.getAsJsonObject("more").getAsJsonObject("black").toString().contains("10002"));
        // After blocking, the chat screen finishes itself.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void textToAUserWhoTakesMessagesOnlyFromVipsOpensTheVipNoticeAndSendsNothing() throws Exception {
        // The SIP peer answers 10003's send_message with status 502 and this content, refusing the
        // message.
        JsonObject gate = new JsonObject();
        gate.addProperty("status", "502");
        gate.addProperty("content", "对方只接收VIP会员的消息");
        AppHost.sip.user("10003").add("send_message", gate);
        // The override is removed in finally, so a failing assert can't leave 10003 refusing
        // messages for later tests.
        try {
            NewChatActivity chat = openChat("10003");
            // The number of recorded messages before sending; it must not grow.
            int kept = AppHost.sip.messages.size();
            ((EditText) chat.findViewById(R.id.editText)).setText("你好");
            chat.findViewById(R.id.sendButton).performClick();
            host.settle(1000);
            Intent notice = shadowOf(chat).getNextStartedActivity();
            assertEquals(AlertDialogActivity.class.getName(), notice.getComponent().getClassName());
            // The notice carries the content the peer returned.
            assertEquals("对方只接收VIP会员的消息", notice.getStringExtra("content"));
            assertEquals(kept, AppHost.sip.messages.size());
        } finally {
            AppHost.sip.user("10003").remove("send_message");
        }
    }

    @Test
    public void aStoppedChatScreenIgnoresTheCallStatesOfTheScreenThatHoldsTheCall() throws Exception {
        // A chat screen with 10003 is opened first; it goes to the background when the profile
        // opens and must not react to the call made next.
        openChat("10003");
        // 10002 is marked busy, so the call placed from her profile is answered as busy.
        AppHost.sip.busy.add("10002");
        try {
            Activity profile = host.open(new Intent(RuntimeEnvironment.getApplication(),
                    com.elvoria.nearby.view.UserInfoDetailActivity.class).putExtra("userid", "10002"));
            host.settle(1500);
            profile.findViewById(R.id.ll_call).performClick();
            Activity calling = host.follow();
            assertTrue(String.valueOf(calling), calling instanceof NewChatActivity);
            // Four seconds let the call attempt reach the busy answer and show it.
            host.settle(4000);
            // The busy marker must show on the calling screen, the one holding the call.
            assertTrue(AppHost.text(calling), AppHost.text(calling).contains("[对方忙]"));
        } finally {
            AppHost.sip.busy.clear();
        }
    }

    @Test
    public void truthFromTheMorePanelSendsTheBackendsQuestionToThePeerAndAnsweringOneGoesToAnswerPhp() throws Exception {
        NewChatActivity chat = openChat("10002");
        ((android.widget.CheckBox) chat.findViewById(R.id.plusCheckBox)).setChecked(true);
        host.settle(500);
        tapRow((AbsListView) chat.findViewById(R.id.more_grid), "真心话", false);
        host.settle(1500);
        // Choosing the entry fetches a question from the backend, then sends it to the peer as one
        // SincereWords message.
        assertTrue(AppHost.backend.requests.contains("truth.chatapp.example /question.php"));
        assertEquals(1, sent("SincereWords", "10002"));
        // The SIP Body is itself a JSON string, so it is parsed twice to reach the question
        // object.
        org.json.JSONObject question = new org.json.JSONObject(new org.json.JSONObject(last().body).getString("Body"));
        // The sent question's text must be one the backend's truth data holds.
        assertTrue(question.toString(), AppHost.backend.data.get("truth").toString()
                .contains(question.getJSONObject("question").getString("qcontent")));

        // The peer's question, as the backend gave it to him, shows with its choices; tapping the first answers it.
        Map<String, String> ask = new HashMap<String, String>();
        ask.put("type", "free");
        ask.put("touid", "10001");
        // The backend's question endpoint is called directly as 10002 asking 10001, giving the
        // question with its answer choices as the peer would get it.
        JsonObject peers = new ChatEndpoints().answer(AppHost.backend, "question.php", ask, "10002");
        // JsonPrimitive turns the JSON into an escaped string literal, so Body holds it as a
        // string, as in the app's own messages.
        AppHost.sip.sendMessage("10002", "10001", "{\"cmd\":\"ClientMsg\",\"Type\":\"SincereWords\",\"MsgID\":\"m-truth-1\","
                + "\"CommType\":11,\"Body\":" + new com.google.gson.JsonPrimitive(peers.toString()) + ",\"ShowName\":\"小雨\"}");
        // Waits up to 3 s of settled time for the message to be stored, then half a second more
        // for its row to be drawn.
        for (int i = 0; i < 30 && ChatMessageDao.getInstance("10001").getMessage("m-truth-1") == null; i++) {
            host.settle(100);
        }
        host.settle(500);
        String qcontent = peers.getAsJsonObject("question").get("qcontent").getAsString();
        String first = peers.getAsJsonArray("answer").get(0).getAsJsonObject().get("acontent").getAsString();
        assertNotNull(AppHost.findText(row(chat, "m-truth-1"), qcontent)); // the question, not its JSON
        AppHost.findText(row(chat, "m-truth-1"), first).performClick();
        host.settle(1500);
        // The reply sent back carries the chosen answer after the "答：" prefix.
        assertTrue(last().body, last().body.contains("答：" + first));
        String other = peers.getAsJsonArray("answer").get(1).getAsJsonObject().get("acontent").getAsString();
        assertTrue(AppHost.text(chat), !AppHost.text(chat).contains(other)); // answered: no choices left
        assertTrue(AppHost.backend.requests.contains("truth.chatapp.example /answer.php"));
        // The backend's "asked" array holds questions in qaid order from 1, so qaid 1 sits at
        // index 0.
        JsonObject answered = AppHost.backend.data.getAsJsonObject("truth").getAsJsonArray("asked")
                .get(peers.get("qaid").getAsInt() - 1).getAsJsonObject();
        assertEquals(peers.getAsJsonArray("answer").get(0).getAsJsonObject().get("aid"), answered.get("aid"));
        // Two SincereWords messages went to 10002: the question this user sent and the answer.
        assertEquals(2, sent("SincereWords", "10002"));
    }

    @Test
    public void unlockingASecretVoiceReachesMsgUnlockWhichPaysItWithTheUsersCoins() throws Exception {
        NewChatActivity chat = openChat("10002");
        // Nothing in the chat opens the unlock prompt yet: the test opens it.
        chat.showUnlockPrompt("10002");
        ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_dialog_button_ok).performClick();
        host.settle(1500);
        // The unlock request goes to msg_unlock and a success toast follows.
        assertTrue(AppHost.backend.requests.contains("member.chatapp.example /msg_unlock"));
        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
        // Coins drop from the 120 that 10001 starts with to 115, so the unlock cost 5.
        assertEquals("115", AppHost.backend.data.getAsJsonObject("more").getAsJsonObject("credit")
                .getAsJsonObject("10001").get("goldcoin").getAsString());
    }

    /**
     * Counts the gift-animation broadcasts recorded for the application; the list keeps growing,
     * so callers compare against a count taken earlier.
     */
    private static int giftAnimations() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += "com.telrivio.intent.action.SHOW_GIFT_ANIMATION".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** The list row (its clickable part) of the message with this id. */
    private static View row(NewChatActivity chat, String msgId) {
        ListView list = (ListView) chat.findViewById(R.id.list);
        for (int k = 0; k < list.getChildCount(); k++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + k);
            if (item instanceof ChatMessage && msgId.equals(((ChatMessage) item).getMsgID())) {
                return list.getChildAt(k);
            }
        }
        throw new AssertionError("no row " + msgId);
    }

    @Test
    public void aGiftFromThePeerShowsPlaysOnceAndOpensItsPageAsReceived() throws Exception {
        NewChatActivity chat = openChat("10002");
        // The system lists the caller's own task, with the chat on top (Robolectric lists none).
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = chat.getComponentName();
        shadowOf((android.app.ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
        // Animations already played are counted first, so the check below sees only the one for
        // this gift.
        int played = giftAnimations();
        // FileLength 3 on the gift message is the value that comes back as gift_total when its
        // page is opened.
        AppHost.sip.sendMessage("10002", "10001", new org.json.JSONObject().put("cmd", "ClientMsg").put("Type", "gift")
                .put("MsgID", "m-gift-1").put("CommType", 6).put("Body", "{\"id\":\"1\",\"name\":\"玫瑰\",\"friendly\":\"1\"}")
                .put("ShowName", "小雨").put("FileLength", 3).toString());
        host.settle(1500);
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains("玫瑰"));
        // Reopening the chat must not play the animation a second time: exactly one more is
        // counted.
        chat = openChat("10002");
        assertEquals(played + 1, giftAnimations());
        // The message's local file name is set to "played" once its animation has run, as the
        // assert expects.
        assertEquals("played", ChatMessageDao.getInstance("10001").getMessage("m-gift-1").getLocalFileName());

        row(chat, "m-gift-1").findViewById(R.id.chat_item_row).performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(GiftDetailActivity.class.getName(), page.getComponent().getClassName());
        // Type 3 marks a gift received from the peer; gift_total carries the message's FileLength
        // of 3.
        assertEquals(3, page.getIntExtra("type", 0));
        assertEquals(3, page.getIntExtra("gift_total", 0));
    }

    @Test
    public void aFreshChatSwitchesToVoiceAndTheRecordingReachesThePeerInSeconds() throws Exception {
        NewChatActivity chat = openChat("10002");
        View record = chat.findViewById(R.id.btn_record);
        // A fresh chat starts in text mode: the record button is hidden and the back button that
        // switches to voice is shown.
        assertTrue(!record.isShown() && chat.findViewById(R.id.backButton).isShown());
        chat.findViewById(R.id.backButton).performClick();
        assertTrue(record.isShown());
        long t = android.os.SystemClock.uptimeMillis();
        // A 2.5 s hold, given by the up event's time t + 2500.
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        host.settle(2500);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2500, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        host.settle(2500);
        assertEquals(1, sent("Sound", "10002"));
        long length = new org.json.JSONObject(last().body).getLong("FileLength");
        // The sent length is in whole seconds; a 2.5 s hold may come out as 2 or 3.
        assertTrue("FileLength " + length, length >= 2 && length <= 3);
        // The chat row shows the same length followed by ″.
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains(length + "″"));
    }

    @Test
    public void flowersInAConnectedCallReachThePeerAndTheRowShowsTheCount() throws Exception {
        NewChatActivity chat = openChat("10002");
        // Shows the speaker and mute buttons only once the call is connected, which the assert
        // checks after 2.5 s.
        chat.findViewById(R.id.btn_call).performClick();
        host.settle(2500);
        assertTrue(chat.findViewById(R.id.btn_speakon).isShown() && chat.findViewById(R.id.btn_mute).isShown());
        // The call's id, used below to count the BYE lines sent for this call.
        String call = AppHost.sip.currentCall("10001");
        // Leaving the chat during the call shows the call's notification; it goes when the chat is back in front.
        android.app.Instrumentation system = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        android.app.NotificationManager bar = (android.app.NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing and resuming through Instrumentation runs the chat's lifecycle callbacks; the
        // notification has id 123456789.
        system.callActivityOnPause(chat);
        host.settle(1200);
        assertEquals("正在嗨聊中..", shadowOf(bar).getNotification(123456789).extras.getString(android.app.Notification.EXTRA_TITLE));
        system.callActivityOnResume(chat);
        host.settle(1200);
        assertNull(shadowOf(bar).getNotification(123456789));
        // Her chat opened again during the call (更多 → 查看资料 → 聊天): its call row offers flowers.
        chat = openChat("10002");
        // The call row of the reopened chat offers 送花; one tap sends one flower, with Body "1".
        View flowers = findText(chat.findViewById(R.id.list), "送花");
        assertNotNull(AppHost.text(chat), flowers);
        flowers.performClick();
        host.settle(1000);
        assertEquals(1, sent("flower", "10002"));
        assertEquals("1", new org.json.JSONObject(last().body).getString("Body"));
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains("送了 1 朵花"));
        // Leaving it with 结束并返回 ends the call on the first screen, which holds it: one BYE, the real length, no clock left.
        chat.finish();
        // Finishing the second chat asks how to leave; 结束并返回 ends the call.
        AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "结束并返回").performClick();
        host.settle(2000);
        // Each line in received is "user\tBYE\tcall id"; exactly one must match this call.
        int byes = 0;
        for (String r : AppHost.sip.received.toArray(new String[0])) {
            byes += r.equals("10001\tBYE\t" + call) ? 1 : 0;
        }
        assertEquals(1, byes);
        // Settled time after the call connects adds up to 1.2 + 1.2 + 1 + 1 s = 4.4 s, so the
        // stored call length must be at least 4.
        assertTrue(ChatMessageDao.getInstance("10001").queryCallMessages("10002").get(0).getFileLength() >= 4);
        assertNull(shadowOf(bar).getNotification(123456789));
    }

    @Test
    public void thePeersHangUpEndsTheCallOnTheScreenThatHoldsItWhileHerChatIsOpenAgain() throws Exception {
        // The call is placed from the first chat screen, which keeps holding it while a second
        // chat with 10002 is opened.
        openChat("10002").findViewById(R.id.btn_call).performClick();
        host.settle(2500);
        openChat("10002");
        // The peer hangs up while the second chat is in front; the first screen must still end the
        // call.
        AppHost.sip.hangUp("10001");
        host.settle(1500);
        // The 1 s of opening the second chat plus the 1.5 s after hang-up give a stored call
        // length of at least 2 seconds.
        assertTrue(ChatMessageDao.getInstance("10001").queryCallMessages("10002").get(0).getFileLength() >= 2);
    }
}
