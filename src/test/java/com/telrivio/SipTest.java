/*
 * Tests the app's SIP side under Robolectric. Every test first logs user 10001 in through
 * host.login and polls until SipManager.isLogin reaches 1. It then drives either the UI (profile
 * call button, chat screen, touch drags) or the SipPeer held in AppHost.sip (callApp, hangUp,
 * sendMessage) and checks what each side recorded. The peer and backend are static and shared by
 * the whole class, while fresh resets the app's static state and the peer's lists before each
 * test. A receiver registered in fresh appends every calling_state extra to states, which
 * settleUntilState polls, and lastCall reads the chat store of 10001.
 */
package com.telrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calmevik.sip.SipManager;
import com.dorrerel.contants.Constants;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.common.receiver.SipMessageReceiver;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.telrivio.server.Backend;
import com.telrivio.server.sip.SipPeer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** SIP: registration after the web login, calls out and in, hang-up, and messages both ways, against the SIP peer. */
@RunWith(RobolectricTestRunner.class)
public class SipTest {
    /**
     * JUnit 4 builds a new SipTest for each test method, so host and states start empty per test;
     * only static fields carry over from one test to the next.
     */
    private final AppHost host = new AppHost();
    /** The call states the app relays to its screens (com.telrivio.calling.state.acaion). */
    private final List<Integer> states = new ArrayList<Integer>();

    /**
     * Runs once before all tests with the default data. AppHost.sip and AppHost.backend are read
     * statically by every test, so what one test adds to them stays for the next unless fresh or a
     * finally block undoes it.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        AppHost.startStandIns(Backend.DEFAULT_DATA);
    }

    /**
     * Runs once after the last test of the class.
     */
    @AfterClass
    public static void stop() {
        AppHost.stopStandIns();
    }

    @Before
    public void fresh() {
        // One process in the app's life, one Application per test here: the SIP stack, screens and chats of an
        // earlier test are dropped.
        if (Constants.m_pjSipHelper != null) {
            // m_pjSipHelper is null before the first login of the run; after that, the previous
            // test's SIP user is deleted before the new test logs in again.
            Constants.m_pjSipHelper.userDelQuietly();
        }
        // loginAndRegister polls until isLogin equals 1, so resetting it to -1 keeps a 1 left by
        // the previous test from ending that poll before the new registration has happened.
        SipManager.isLogin = -1;
        // Static fields of NewChatActivity outlive a test in the same process, so the open chat
        // instance and the user being called are cleared.
        NewChatActivity.instance = null;
        NewChatActivity.callingUserId = "";
        SipMessageReceiver.listeners.clear();
        // The chat store of 10001 outlives each test as well; deleting the messages with every
        // peer the tests use means lastCall and getMessage see only records written by the current
        // test.
        for (String peer : new String[] {"10002", "10003", "10009"}) {
            ChatMessageDao.getInstance("10001").deleteMessages(peer);
        }
        // Robolectric's MediaPlayer plays only sources it was told of: the ring and message tones are 1 s sounds.
        AppHost.sip.registrations.clear();
        // callToOfflineUserEnds3AndToBusyUserEnds5 adds 10002 to busy; clearing it keeps that
        // setting from reaching later calls to 10002.
        AppHost.sip.busy.clear();
        // The receiver is registered on each test's new Application and appends calling_state in
        // arrival order, 0 when the extra is missing; order matters because one test compares the
        // first three entries.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("calling_state", 0));
            }
        }, new IntentFilter("com.telrivio.calling.state.acaion"));
    }

    /** Logs 10001 in on the web and waits until the app is registered with the SIP peer. */
    private void loginAndRegister() throws Exception {
        host.login("13800000001", "secret1");
        // Polls at most 40 rounds of host.settle(100) and stops as soon as isLogin is 1; the
        // assertion after the loop is what fails the test when registration never completes.
        for (int i = 0; i < 40 && SipManager.isLogin != 1; i++) {
            host.settle(100);
        }
        assertEquals(1, SipManager.isLogin);
    }

    private void settleUntilState(int state) throws Exception {
        // Same bounded poll of 40 rounds of settle(100); the assertion message is the whole states
        // list, so a failure shows which states did arrive.
        for (int i = 0; i < 40 && !states.contains(state); i++) {
            host.settle(100);
        }
        assertTrue(states.toString(), states.contains(state));
    }

    /** The last call message with this user in the chat store. */
    private static ChatMessage lastCall(String userid) {
        List<ChatMessage> calls = ChatMessageDao.getInstance("10001").queryCallMessages(userid);
        // With no call messages for the user, calls.size() - 1 is -1 and get throws
        // IndexOutOfBoundsException, failing the test rather than returning null.
        return calls.get(calls.size() - 1);
    }

    /** The profile screen's call button, as a user places a call: CallLauncher opens the chat screen with callout. */
    private NewChatActivity callFromProfile(String userid) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class);
        i.putExtra("userid", userid);
        Activity profile = host.open(i);
        // The profile screen gets host.settle(1500) before ll_call is clicked; host.follow then
        // yields the screen the click started, which must be NewChatActivity with callout set to
        // true.
        host.settle(1500);
        profile.findViewById(R.id.ll_call).performClick();
        Activity chat = host.follow();
        assertTrue(String.valueOf(chat), chat instanceof NewChatActivity);
        assertTrue(chat.getIntent().getBooleanExtra("callout", false));
        return (NewChatActivity) chat;
    }

    @Test
    public void webLoginRegistersWithTheSipPeer() throws Exception {
        loginAndRegister();
        // Each registrations entry is the user id and the SIP status joined by a space, so "10001
        // 200" is an OK register of 10001; the last check needs the backend to have recorded the
        // sipserv.php request during login.
        assertTrue(AppHost.sip.registrations.toString(), AppHost.sip.registrations.contains("10001 200"));
        assertTrue(AppHost.sip.isRegistered("10001"));
        assertTrue(AppHost.backend.requests.contains("config.example /sipserv.php"));
    }

    @Test
    public void rejectedTokenGets401AndTheAppLogsInOnTheWebAgain() throws Exception {
        loginAndRegister();
        SipPeer sip = AppHost.sip;
        // The server gives the user a new token; the app still registers with the old one when its network changes.
        sip.user("10001").addProperty("token", "tok-10001-b");
        // The token change is made on the shared peer, so the finally block restores tok-10001 for
        // the tests that run afterwards, whether this one passes or fails.
        try {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The shadow ConnectivityManager reports a connected Wi-Fi network before
            // CONNECTIVITY_ACTION is broadcast, so the app sees a network that is up when it
            // handles the change.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Both waits in this test allow 60 rounds of settle(100), against 40 in
            // loginAndRegister, since the 401, the web login and a second register must happen one
            // after another.
            for (int i = 0; i < 60 && !sip.registrations.contains("10001 401"); i++) {
                host.settle(100);
            }
            assertTrue(sip.registrations.toString(), sip.registrations.contains("10001 401"));
            // login.sip.failed -> login.web -> the saved account logs in again and registers with the new token.
            for (int i = 0; i < 60 && SipManager.isLogin != 1; i++) {
                host.settle(100);
            }
            // Only the last entry is checked, because the list also holds the first 200 and the
            // 401; a last entry of "10001 200" shows that the register after the rejection
            // succeeded.
            assertEquals(sip.registrations.toString(), "10001 200", sip.registrations.get(sip.registrations.size() - 1));
            // The app's saved token must now equal the value set on the peer's user at the start
            // of the test.
            assertEquals("tok-10001-b", SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication()).getStringValue("token"));
        } finally {
            sip.user("10001").addProperty("token", "tok-10001");
        }
    }

    @Test
    public void callToOnlineUserRingsIsAnsweredAndEndsWithTheOtherSidesHangUp() throws Exception {
        loginAndRegister();
        NewChatActivity chat = callFromProfile("10002");
        // The test waits for state 9, then requires the first three broadcasts to have been
        // exactly 1, 7 and 9, in that order.
        settleUntilState(9);
        assertEquals("[1, 7, 9]", states.subList(0, 3).toString());
        // Entries of received are tab-separated: the CALL entry must carry the caller 10001, the
        // call id the peer holds as current for 10001 and the callee 10002, and end in a tab.
        assertTrue(AppHost.sip.received.contains("10001\tCALL\t" + AppHost.sip.currentCall("10001") + "\t10002\t"));
        assertTrue(Constants.m_pjSipHelper.isEngagedInCall());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.timeShower).getVisibility());
        assertEquals("结束", ((android.widget.TextView) chat.findViewById(R.id.btn_call)).getText().toString());
        AppHost.shot(chat, "sip-call-connected");

        // The hang-up comes from the peer's side of 10001's call; the app must then broadcast 10,
        // leave the call and store call state 16 for 10002.
        AppHost.sip.hangUp("10001");
        settleUntilState(10);
        host.settle(1000);
        assertTrue(!Constants.m_pjSipHelper.isEngagedInCall());
        assertEquals(16, lastCall("10002").getState());
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains("通话时长 0:0"));
    }

    @Test
    public void callToOfflineUserEnds3AndToBusyUserEnds5() throws Exception {
        loginAndRegister();
        // For 10003 the test waits for state 3, then expects the last call record with 10003 to
        // have state 19 and the matching status text in the chat.
        Activity chat = callFromProfile("10003");
        settleUntilState(3);
        host.settle(1000);
        assertEquals(19, lastCall("10003").getState());
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains("[对方不在线]"));
        // The first chat screen is finished before the second call opens a new one.
        chat.finish();

        AppHost.sip.busy.add("10002");
        // Clearing states makes the second wait look only at broadcasts from the second call; with
        // 10002 in the peer's busy set, it expects 5 and call state 18.
        states.clear();
        chat = callFromProfile("10002");
        settleUntilState(5);
        host.settle(1000);
        assertEquals(18, lastCall("10002").getState());
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains("[对方忙]"));
    }

    /** The peer's user 10002 calls the app; returns the chat screen the app opens for it, ringing. */
    private Activity incomingCall(String id) throws Exception {
        // Polls up to 20 rounds, each settling 100 and then asking host.follow, until the app has
        // opened a screen for the incoming call; that screen must be NewChatActivity and carry the
        // id from callApp as called_callid.
        Activity chat = null;
        for (int i = 0; i < 20 && chat == null; i++) {
            host.settle(100);
            chat = host.follow();
        }
        assertTrue(String.valueOf(chat), chat instanceof NewChatActivity);
        assertEquals(id, chat.getIntent().getStringExtra("called_callid"));
        host.settle(1000);
        // After host.settle(1000), the ringing screen must show the answer label.
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains("接听"));
        return chat;
    }

    /** The user drags the caller's head onto the refuse box (up) or the answer box (down). */
    private static void dragHeadOnto(Activity chat, int boxId, boolean down) {
        // The drag starts at the centre of callUserHead, taken as its screen location plus half
        // its width and height.
        View head = chat.findViewById(R.id.callUserHead);
        View box = chat.findViewById(boxId);
        int[] at = new int[2];
        head.getLocationOnScreen(at);
        float x = at[0] + head.getWidth() / 2f, y = at[1] + head.getHeight() / 2f;
        box.getLocationOnScreen(at);
        // The drag ends at the box's bottom edge when moving down and at its top edge when moving
        // up, so the last move reaches the far side of the box.
        float y2 = down ? at[1] + box.getHeight() : at[1];
        long t = SystemClock.uptimeMillis();
        head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // MOVE events step 10 at a time from y towards y2, and include y2 when it falls on a step:
        // y 400 with a box top of 150 gives moves at 400, 390, and so on down to 150. If the head
        // already lies past y2, no MOVE is sent, only DOWN and UP. All events share the time t.
        for (float yy = y; down ? yy <= y2 : yy >= y2; yy += down ? 10 : -10) {
            head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, yy, 0));
        }
        head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y2, 0));
    }

    @Test
    public void incomingCallOpensTheChatScreenAndIsRefusedOrAnswered() throws Exception {
        loginAndRegister();
        // callApp returns the call id; the first call is refused by dragging up onto refuseCall,
        // and the second is answered by dragging down onto answerCall.
        String id = AppHost.sip.callApp("10001", "10002", "小雨");
        Activity chat = incomingCall(id);
        dragHeadOnto(chat, R.id.refuseCall, false);
        host.settle(1000);
        // Refusing must send an ANSWER entry with SIP status 486 for this call id, and the chat
        // store must keep call state 15 for 10002.
        assertTrue(AppHost.sip.received.contains("10001\tANSWER\t" + id + "\t486"));
        assertEquals(15, lastCall("10002").getState());
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains("[拒绝通话]"));
        // The refused chat is finished so that the second incoming call opens a new screen for
        // incomingCall to follow.
        chat.finish();

        id = AppHost.sip.callApp("10001", "10002", "小雨");
        chat = incomingCall(id);
        AppHost.shot(chat, "sip-incoming");
        dragHeadOnto(chat, R.id.answerCall, true);
        settleUntilState(9);
        // Answering must send ANSWER with status 200 and, once state 9 has arrived, leave the app
        // engaged in the call.
        assertTrue(AppHost.sip.received.contains("10001\tANSWER\t" + id + "\t200"));
        assertTrue(Constants.m_pjSipHelper.isEngagedInCall());
    }

    @Test
    public void messageFromThePeerIsStoredAndShownInTheChat() throws Exception {
        loginAndRegister();
        // The peer sends 10002's message to 10001 as a JSON body; its MsgID m-peer-1 is how the
        // test finds it in the chat store.
        AppHost.sip.sendMessage("10002", "10001",
                "{\"cmd\":\"ClientMsg\",\"Type\":\"LongText\",\"MsgID\":\"m-peer-1\",\"CommType\":7,\"Body\":\"晚上一起吃饭吗\",\"ShowName\":\"小雨\"}");
        ChatMessage m = null;
        // Polls up to 30 rounds of settle(100) until getMessage finds the id, then checks the
        // sender and opens the chat with 10002 to find the body shown.
        for (int i = 0; i < 30 && m == null; i++) {
            host.settle(100);
            m = ChatMessageDao.getInstance("10001").getMessage("m-peer-1");
        }
        assertNotNull(m);
        assertEquals("10002", m.getFromUserid());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class);
        i.putExtra("userid", "10002");
        Activity chat = host.open(i);
        host.settle(1000);
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains("晚上一起吃饭吗"));
    }

    /** Types the text into the chat with userid and sends it; returns the chat screen. */
    private Activity sendFromChat(String userid, String text) throws Exception {
        // Opens the chat with this userid and settles 500; then sets the text into editText,
        // clicks sendButton and settles 1000 before returning the screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class);
        i.putExtra("userid", userid);
        Activity chat = host.open(i);
        host.settle(500);
        ((EditText) chat.findViewById(R.id.editText)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
        host.settle(1000);
        return chat;
    }

    @Test
    public void messageTheAppSendsGetsStatus200AndThePeerKeepsItAndOneToAnUnknownUserShowsResend() throws Exception {
        loginAndRegister();
        Activity chat = sendFromChat("10002", "你好呀");
        // The last entry of the peer's messages is the one just sent; its JSON body's MsgID links
        // it to the app's stored message, which must have state 2.
        SipPeer.Message sent = AppHost.sip.messages.get(AppHost.sip.messages.size() - 1);
        assertTrue(sent.body, sent.body.contains("你好呀"));
        assertEquals("10001", sent.from);
        assertEquals("10002", sent.to);
        assertEquals("LongText", sent.type);
        String msgId = new org.json.JSONObject(sent.body).getString("MsgID");
        assertEquals(2, ChatMessageDao.getInstance("10001").getMessage(msgId).getState());
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains("你好呀"));
        chat.finish();

        // A user the SIP server does not know (404): the message is marked failed and offers a resend.
        int kept = AppHost.sip.messages.size();
        chat = sendFromChat("10009", "还在吗");
        // For 10009 the peer's messages list must not grow, while received must still hold an
        // entry naming 10009; the chat must then show the text followed by the resend label.
        assertEquals(kept, AppHost.sip.messages.size());
        assertTrue(AppHost.sip.received.toString(), AppHost.sip.received.toString().contains("\t10009\t"));
        assertTrue(AppHost.text(chat), AppHost.text(chat).contains("还在吗 | 重发"));
    }
}
