package com.telrivio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrivio.server.Backend;
import com.telrivio.server.sip.SipPeer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's host in Robolectric: the backend and SIP stand-ins on loopback, the services the app starts
 * (Robolectric only records them), the main looper while background threads work, and the screens the app opens.
 */
public class AppHost {
    public static Backend backend;
    public static SipPeer sip;

    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private ActivityController<? extends Activity> controller;
    /** The screen in front. */
    public Activity current;

    /** Robolectric's MediaPlayer plays nothing it has no info for: each sound the app plays lasts a second. */
    public AppHost() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** Starts the backend and the SIP peer on loopback (before the Application is created: @BeforeClass). */
    public static void startStandIns(String dataFile) throws IOException {
        backend = Backend.start(dataFile);
        sip = SipPeer.start(backend.data);
        backend.sipHost = sip.getHost();
        backend.sipPort = sip.getPort();
    }

    public static void stopStandIns() {
        sip.stop();
        backend.stop();
    }

    /** Runs the started services and the main looper for ms of its clock, giving background threads real time. */
    public void settle(long ms) throws Exception {
        for (long t = 0; t <= ms; t += 100) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Builds and runs each service the app started since the last call. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void runServices() throws Exception {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent() == null) {
                continue;
            }
            Class c = Class.forName(i.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(c)) {
                Robolectric.buildIntentService(c, i).create().handleIntent();
            } else if (services.containsKey(c)) {
                services.get(c).onStartCommand(i, 0, 1);
            } else {
                services.put(c, (Service) Robolectric.buildService(c, i).create().startCommand(0, 1).get());
            }
        }
    }

    /** Opens a screen the way the system does for the intent. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Activity open(Intent intent) throws Exception {
        if (controller != null) {
            controller.pause().stop();
            if (current.isFinishing()) {
                controller.destroy();
            }
        }
        Class c = Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(c, intent).setup();
        current = controller.get();
        return current;
    }

    /** Logs in on the login screen as a user does; returns the screen the app opens then (null when none). */
    public Activity login(String mobile, String password) throws Exception {
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), com.elvoria.view.activity.LoginActivity.class));
        ((android.widget.EditText) a.findViewById(R.id.login_mobile)).setText(mobile);
        ((android.widget.EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_button).performClick();
        settle(4000);
        return follow();
    }

    /** Opens the next screen the app started; null when it started none (screens outside the app are skipped). */
    public Activity follow() throws Exception {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null) {
                return open(i);
            }
            System.out.println("(outside the app: " + i + ")");
        }
        return null;
    }

    /**
     * The main tabs' current tab: Robolectric does not start it, so the host builds it, puts its window into the
     * tab content as the system's LocalActivityManager does, and hands it over.
     */
    public static Activity openCurrentTab(TabActivity main) throws Exception {
        Intent i = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        @SuppressWarnings({"unchecked", "rawtypes"})
        Activity tab = (Activity) Robolectric.buildActivity((Class) Class.forName(i.getComponent().getClassName()), i)
                .create().start().postCreate(null).resume().get();
        ((ViewGroup) main.findViewById(android.R.id.tabcontent)).addView(tab.getWindow().getDecorView());
        shadowOf(main).setCurrentActivity(tab);
        return tab;
    }

    /** The device's media store lists these images (for the photo picker). */
    public static void mediaStore(final String... paths) {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                for (String path : paths) {
                    c.addRow(new Object[] {path});
                }
                return c;
            }

            public boolean onCreate() {
                return true;
            }

            public String getType(Uri u) {
                return null;
            }

            public Uri insert(Uri u, ContentValues v) {
                return null;
            }

            public int delete(Uri u, String s, String[] a) {
                return 0;
            }

            public int update(Uri u, ContentValues v, String s, String[] a) {
                return 0;
            }
        });
    }

    /** The TextView showing text (a menu row, a list row) inside a view tree, or null. */
    public static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The text of each shown TextView inside the window, in layout order. */
    public static String text(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.toString().trim().length() > 0) {
                sb.append(s.toString().trim().replace('\n', ' ')).append(" | ");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) {
                collect(g.getChildAt(k), sb);
            }
        }
    }

    /** Draws the screen into target/screens/NAME.png (native graphics). */
    public static File shot(Activity a, String name) throws IOException {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        FileOutputStream o = new FileOutputStream(f);
        try {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        } finally {
            o.close();
        }
        return f;
    }
}
