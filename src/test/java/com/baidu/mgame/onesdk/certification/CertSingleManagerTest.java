/*
 * Robolectric tests of CertSingleManager's single-game rules with no active network. DEBUG's hooks
 * test_hour, test_minute and test_range place the restricted window either at the current hour or
 * twelve hours away, so each rule can be checked at any time of day. Results are read from the
 * latest dialog through Host.dialog(). tearDown clears DEBUG and test_hour, which are static, so a
 * later test does not inherit this window.
 */
package com.baidu.mgame.onesdk.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testhost.Host.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdklib.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testhost.Host;

/** Single-game rules offline: restricted hours, the daily limit and the day change. */
@RunWith(RobolectricTestRunner.class)
public class CertSingleManagerTest {
    /**
     * The hour when the test object is built. offline(hour) puts the window around now, and
     * offline((hour + 12) % 24) puts it out of reach.
     */
    private final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

    @After
    public void tearDown() throws Exception {
        NConstants.DEBUG = false;
        CertSingleManager.test_hour = -1;
        Host.stop();
    }

    /** An offline manager whose restricted window starts at testHour (DEBUG's test window). */
    private CertSingleManager offline(int testHour) throws Exception {
        Host.start();
        // With no active network info the device looks offline, which is the case these rules
        // cover.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CertSingleManager manager = new CertSingleManager(Host.controller.get());
        manager.initData("4399");
        NConstants.DEBUG = true;
        CertSingleManager.test_hour = testHour;
        CertSingleManager.test_minute = 0;
        CertSingleManager.test_range = 120;
        return manager;
    }

    /** Whether the latest dialog is a showing limit dialog: a confirm button and no close. */
    private static boolean limitShown() {
        // A dialog with a confirm button and no close button counts as the limit dialog. The other
        // dialog, which has a close button, is told apart by img_close.
        return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.img_close) == null
                && dialog().findViewById(R.id.tv_confirm) != null;
    }

    @Test
    public void restrictedHoursStopMinorsAndTheUnverifiedButNotAdults() throws Exception {
        // Inside the restricted window, the second argument decides the result: 1 gets no dialog,
        // 3 gets the limit dialog, and -1 gets the dialog that has a close button.
        CertSingleManager manager = offline(hour);
        manager.startCertSingle(-1, 1);
        assertNull(dialog());
        manager.startCertSingle(-1, 3);
        assertTrue(limitShown());
        manager.startCertSingle(-1, -1);
        assertNotNull(dialog().findViewById(R.id.img_close));
        // A heartbeat inside the window brings the limit dialog back, even after the -1 dialog.
        manager.onSingleGameHeart();
        assertTrue(limitShown());
    }

    @Test
    public void playTimeReachingTheLimitEndsPlayUntilANewDay() throws Exception {
        // The window is twelve hours away, so only the daily play-time limit can stop play.
        CertSingleManager manager = offline((hour + 12) % 24);
        manager.startCertSingle(-1, 3);
        assertNull(dialog());
        // The stored time is 360 short of mLimitTime. The asserts show that the first heartbeat
        // leaves it below the limit and the second reaches it.
        manager.saveSPTime(CertSingleManager.mLimitTime - 360);
        manager.onSingleGameHeart();
        assertNull(dialog());
        manager.onSingleGameHeart();
        assertTrue(limitShown());
        manager.startCertSingle(-1, -1);
        assertNotNull(dialog().findViewById(R.id.img_close));
        manager.onSingleGameHeart();
        assertTrue(limitShown());

        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("onesdk_sp", 0);
        // A stored date of a past day makes isTimeLimit treat today as new. It lifts the limit and
        // resets the time stored under the channel key ("4399" from initData) to 0.
        sp.edit().putString("sp_single_date", "2000_1_1").commit();
        assertFalse(manager.isTimeLimit());
        assertEquals(0, sp.getInt("sp_single_time_4399_", -1));
    }
}
