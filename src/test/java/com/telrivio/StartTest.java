/*
 * Three tests of the start path, each with its own AppHost and all sharing the class-wide backend
 * loaded from Backend.DEFAULT_DATA. The guide pager leads to LoginActivity. host.login with the
 * right password yields MainTabActivity, whose current tab lists nearby users. A wrong password
 * yields null with a toast.
 */
package com.telrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvoria.nearby.view.NearByUserActivity;
import com.elvoria.view.activity.AppStartViewPager;
import com.elvoria.view.activity.LoginActivity;
import com.elvoria.view.activity.MainTabActivity;
import com.telrivio.server.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: guide pages on a first run, login against the backend stand-in, the main tabs' nearby list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void standIns() throws Exception {
        AppHost.startStandIns(Backend.DEFAULT_DATA);
    }

    @AfterClass
    public static void stop() {
        AppHost.stopStandIns();
    }

    private Activity open(Class<?> c) throws Exception {
        return host.open(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    @Test
    public void firstRunShowsGuidePagesAndLeadsToLogin() throws Exception {
        Activity a = open(AppStartViewPager.class);
        // After host.settle(2500) the guide pager must be visible; it is moved to its last page
        // before btn_login is clicked, and the next screen must be LoginActivity.
        host.settle(2500);
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp);
        assertEquals(View.VISIBLE, pager.getVisibility());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        host.settle(300);
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(host.follow() instanceof LoginActivity);
    }

    @Test
    public void loginReachesMainTabsAndNearbyListShowsUsersFromTheData() throws Exception {
        // The cast holds only when host.login ends on MainTabActivity; the nearby tab must then
        // list names from the data, and the backend must have recorded a /nearlist request.
        MainTabActivity main = (MainTabActivity) host.login("13800000001", "secret1");
        Activity tab = AppHost.openCurrentTab(main);
        host.settle(3000);
        assertTrue(tab instanceof NearByUserActivity);
        String text = AppHost.text(tab);
        assertTrue(text, text.contains("小雨") && text.contains("丽丽"));
        assertTrue(AppHost.backend.requests.contains("friend.datingapp.example /nearlist"));
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStaysOnLogin() throws Exception {
        // A failed login gives null from host.login; the server's error message must be the latest
        // toast, and the login screen in host.current must not be finishing.
        assertNull(host.login("13800000001", "wrong"));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(host.current.isFinishing());
    }
}
