/*
 * Walks the app's screens in a single test. It opens the chosen activity, then loops: it shows the
 * screen, acts on it, and takes host.follow() as the next screen. The loop ends when no further
 * screen opens or when the screens counter reaches 12. Guide pages are paged through before their
 * login button is clicked, and the login form is filled from user(). The backend requests
 * (duplicates removed, first-seen order kept) and the SIP registrations are printed at the end.
 */
package com.telrivio;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.elvoria.view.activity.AppStartViewPager;
import com.elvoria.view.activity.LoginActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrivio.server.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: mvn -q test -Dtest=StartApp [-Dactivity=CLASS] [-Ddata=FILE] [-Duser=MOBILE].
 * Runs ApplicationBase and the launcher (or the given activity) with the stand-ins on loopback, follows each
 * screen the app opens (guide pages, login with a user from the data, the main tabs and their current tab),
 * prints each screen's visible text and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Counts the screens shown. It numbers the names in show and caps the walk at 12, with each
     * extra guide page counted too.
     */
    private int screens;

    @BeforeClass
    public static void standIns() throws Exception {
        // -Ddata picks the data file; without it, Backend.DEFAULT_DATA is used.
        AppHost.startStandIns(System.getProperty("data", Backend.DEFAULT_DATA));
    }

    @AfterClass
    public static void stop() {
        AppHost.stopStandIns();
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        String name = System.getProperty("activity", AppStartViewPager.class.getName());
        Activity a = host.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
        while (a != null && screens < 12) {
            String shown = "";
            // For a TabActivity, the current tab is opened first and its class name becomes the
            // screen's suffix, such as -NearByUserActivity.
            if (a instanceof TabActivity) {
                shown = "-" + AppHost.openCurrentTab((TabActivity) a).getClass().getSimpleName();
            }
            host.settle(3000);
            show(a, shown);
            if (a instanceof AppStartViewPager) {
                ViewPager pager = (ViewPager) a.findViewById(R.id.vp);
                if (pager.getVisibility() == View.VISIBLE) {
                    // The first page was already shown above, so paging starts at index 1 and
                    // names the pages -page2 onward; btn_login is clicked only when the pager is
                    // visible.
                    for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                        pager.setCurrentItem(i, false);
                        host.settle(500);
                        show(a, "-page" + (i + 1));
                    }
                    a.findViewById(R.id.btn_login).performClick();
                }
            } else if (a instanceof LoginActivity) {
                // Mobile and password come from user(); host.settle(4000) gives the login time to
                // finish before the loop calls host.follow.
                JsonObject u = user();
                System.out.println("typing " + u.get("mobile").getAsString() + " / " + u.get("password").getAsString());
                ((EditText) a.findViewById(R.id.login_mobile)).setText(u.get("mobile").getAsString());
                ((EditText) a.findViewById(R.id.login_password)).setText(u.get("password").getAsString());
                a.findViewById(R.id.login_button).performClick();
                host.settle(4000);
            }
            host.settle(500);
            a = host.follow();
        }
        System.out.println("backend endpoints called: " + new java.util.LinkedHashSet<String>(AppHost.backend.requests));
        System.out.println("SIP registrations: " + AppHost.sip.registrations);
    }

    /** The user of -Duser (a mobile), else the data's first user with complete info. */
    static JsonObject user() {
        String mobile = System.getProperty("user");
        for (JsonElement e : AppHost.backend.data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            // With -Duser, the mobile must match; without it, the first user whose isblank is "0"
            // is taken. No match throws IllegalArgumentException, whose message reads null when
            // -Duser was not given.
            if (mobile != null ? mobile.equals(u.get("mobile").getAsString()) : "0".equals(u.get("isblank").getAsString())) {
                return u;
            }
        }
        throw new IllegalArgumentException("no such user in the data: " + mobile);
    }

    private void show(Activity a, String suffix) throws Exception {
        // The name joins the two-digit count, the class's simple name and the suffix: a third
        // screen that is a LoginActivity gives 03-LoginActivity.
        String name = String.format("%02d-%s%s", ++screens, a.getClass().getSimpleName(), suffix);
        System.out.println("== " + name + " ==");
        System.out.println(AppHost.text(a));
        System.out.println("   -> " + AppHost.shot(a, name));
    }
}
