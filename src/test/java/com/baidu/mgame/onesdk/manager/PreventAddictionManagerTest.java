/*
 * Robolectric tests of the anti-addiction flow the SDK starts after login. Host's stub server is
 * scripted with replies for the addiction endpoints, and each test then checks dialog URL
 * parameters, game listener calls, stored preferences or the requests the stub received. Time
 * moves by idling the main looper for simulated seconds, and in these runs each countdown cycle
 * adds 180 to the stored play time. tearDown restores the statics the tests change, DEBUG,
 * test_hour and mLimitTime, before stopping the host.
 */
package com.baidu.mgame.onesdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testhost.Host.await;
import static testhost.Host.dialog;
import static testhost.Host.logged;
import static testhost.Host.request;
import static testhost.Host.server;
import static testhost.Host.unity;
import static testhost.Host.webUrl;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.certification.CertSingleManager;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdklib.R;
import com.baidu.mgame.onesdk.utils.JsBridge;
import company.greenergrass.onesdkapi.API;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testhost.Host;

/** Anti-addiction as the SDK starts it after login, on the server's replies. */
@RunWith(RobolectricTestRunner.class)
public class PreventAddictionManagerTest {
    /**
     * Game listener calls as "code status" strings, in arrival order.
     */
    private final List<String> game = new ArrayList<>();
    private PreventAddictionManager manager;

    @After
    public void tearDown() throws Exception {
        NConstants.DEBUG = false;
        CertSingleManager.test_hour = -1;
        // A game_state reply's total_duration overwrites this static, as the wait for 3600 shows,
        // so it is put back for the next test.
        CertSingleManager.mLimitTime = 5220;
        Host.stop();
    }

    /** Starts, answers the certification state and identity queries, logs in. */
    private void login(String state, String identity) throws Exception {
        Host.start();
        // Both answers must be set before login, because login itself sends the state query and
        // then, depending on it, the identity query.
        server.answer("/addiction/state", state);
        server.answer("/addiction/identity", identity);
        Host.login("u1");
        manager = OneSDK.getInstance().getPreventAddictionManager();
    }

    private void listen() {
        // The listener is set only after login's own query, so game holds just the calls that
        // follow.
        manager.setGameListener((code, status) -> game.add(code + " " + status));
    }

    /** Once login's own state query is answered with an error, asks again with a game listener. */
    private void listenAndAsk(String state) {
        request("/addiction/state");
        server.answer("/addiction/state", state);
        listen();
        manager.certificationStateServers("YOUR_APP_KEY");
    }

    private static String param(String name) {
        // Reads one query parameter from the URL loaded in the latest dialog's web view.
        return Uri.parse(webUrl(dialog())).getQueryParameter(name);
    }

    private static void tick(int seconds) {
        // Runs every main-looper task due within the given simulated seconds, so scheduled
        // countdown cycles fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void verificationOffTellsOnlyAGameListener() throws Exception {
        // With is_need_verify 0, the game hears code 111 with neither countdown nor forcing, and
        // identity is never queried.
        login("{\"errno\":1}", "{}");
        listenAndAsk("{\"errno\":0,\"is_need_verify\":0}");
        await(() -> game.size() == 1);
        assertTrue(game.get(0).startsWith("111 "));
        assertTrue(game.get(0).contains("isShowCountdown=false") && game.get(0).contains("isForce=false"));
        assertTrue(server.requests("/addiction/identity").isEmpty());
    }

    @Test
    public void notRealNamedOpensCertificationOrTellsTheGame() throws Exception {
        // Forced verification plus a user who is not real-named opens the authenticate page. Its
        // URL carries isForce=1, the app key, channel 4399 and the uid that login sent to
        // /user/verify.
        login("{\"errno\":0,\"is_need_verify\":1,\"is_force_verify\":1,\"is_identity_verify\":1}",
                "{\"errno\":0,\"is_realname\":\"0\"}");
        await(() -> dialog() != null);
        assertEquals("authenticate", param("type"));
        assertEquals("1", param("isForce"));
        assertEquals("1", param("defaultWeb"));
        assertEquals("YOUR_APP_KEY", param("appId"));
        assertEquals("4399", param("channel"));
        assertEquals(request("/user/verify").get("uid"), param("uid"));

        listen();
        // After the page is closed, asking again with a game listener set tells the game
        // (countdown and forcing both true) instead of reopening the page. startH5AddictionDialog
        // then shows the same forced page.
        JsBridge.getInstance(Host.controller.get()).closeOneSDKDialog();
        assertFalse(dialog().isShowing());
        manager.certificationStateServers("YOUR_APP_KEY");
        await(() -> game.size() == 1);
        assertTrue(game.get(0).contains("isShowCountdown=true") && game.get(0).contains("isForce=true"));
        assertFalse(dialog().isShowing());
        manager.startH5AddictionDialog();
        assertEquals("authenticate", param("type"));
        assertEquals("1", param("isForce"));
    }

    @Test
    public void realNamedAdultIsStoredAndMinorGetsGameState() throws Exception {
        // A real-named adult reply stores has-adult 1 and the age.
        login("{\"errno\":0,\"is_need_verify\":1}", "{\"errno\":0,\"is_realname\":\"1\",\"is_adult\":\"1\",\"age\":20}");
        await(() -> manager.getSPHasAdult() == 1);
        assertEquals(20, manager.getSPAge());

        NConstants.DEBUG = true;
        // Moves the restricted window twelve hours away, so the minor is limited only by play
        // time.
        CertSingleManager.test_hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        server.answer("/addiction/state", "{\"errno\":0,\"is_need_verify\":1,\"is_force_verify\":1,\"is_adult_verify\":1}");
        server.answer("/addiction/identity", "{\"errno\":0,\"is_realname\":\"1\",\"is_adult\":\"0\",\"age\":15}");
        server.answer("/addiction/game_state", "{\"errno\":0,\"is_use\":1,\"total_duration\":3600}");
        manager.certificationStateServers("YOUR_APP_KEY");
        // The minor's game_state total_duration becomes the limit, and has-adult is stored as 3.
        // One second then runs the first cycle: 0 + 180 = 180.
        await(() -> CertSingleManager.mLimitTime == 3600);
        assertEquals(3, manager.getSPHasAdult());
        tick(1);
        assertEquals(180, RuntimeEnvironment.getApplication().getSharedPreferences("onesdk_sp", 0)
                .getInt("sp_single_time_4399_", 0));

        // is_use 0 opens the countdown page with isCountDown "interval". is_use 2 opens the
        // timelimit page with an empty isCountDown.
        server.answer("/addiction/game_state", "{\"errno\":0,\"is_use\":0}");
        manager.getGameState();
        await(() -> dialog() != null);
        assertEquals("interval", param("isCountDown"));
        server.answer("/addiction/game_state", "{\"errno\":0,\"is_use\":2}");
        manager.getGameState();
        await(() -> "".equals(param("isCountDown")));
        assertEquals("timelimit", param("type"));
    }

    /** A minor of age logs in with the single-game countdown on and its first cycle counted. */
    private void minorLogin(int age) throws Exception {
        login("{\"errno\":0,\"is_need_verify\":1,\"is_force_verify\":1,\"is_adult_verify\":1}",
                "{\"errno\":0,\"is_realname\":\"1\",\"is_adult\":\"0\",\"age\":" + age + "}");
        NConstants.DEBUG = true;
        CertSingleManager.test_hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        server.answer("/addiction/game_state", "{\"errno\":0,\"is_use\":1,\"total_duration\":5220}");
        // Counts log entries containing this text. Reaching one means the first countdown start
        // has been logged.
        await(() -> Host.count("开启时长") == 1);
        tick(1);
        assertEquals(180, playedTime());
    }

    private static int playedTime() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("onesdk_sp", 0)
                .getInt("sp_single_time_4399_", 0);
    }

    @Test
    public void aSecondStartReplacesTheRunningCountdown() throws Exception {
        minorLogin(12);
        // A second isMinor starts the countdown again. One second adds 180 (360), and 180 more
        // seconds add only one more cycle (540). Two countdowns running at once would reach 720.
        JsBridge.getInstance(Host.controller.get()).isMinor("12");
        await(() -> Host.count("开启时长") == 2);
        tick(1);
        assertEquals(360, playedTime());
        tick(180);
        assertEquals(540, playedTime());
    }

    @Test
    public void switchingToAnAdultStopsTheMinorsCountdown() throws Exception {
        minorLogin(14);
        // Switching to an adult account stops the countdown. 360 more seconds leave the stored
        // time at 180.
        server.answer("/addiction/identity", "{\"errno\":0,\"is_realname\":\"1\",\"is_adult\":\"1\",\"age\":25}");
        OneSDK.getInstance().switchAccount();
        await(() -> manager.getSPHasAdult() == 1);
        tick(360);
        assertEquals(180, playedTime());
    }

    @Test
    public void unreachableServerOfflineStartsTheLocalCountdown() throws Exception {
        login("{}", "{}");
        // Port 1 on the loopback address cannot be reached, and no network is active, so the state
        // query fails and the offline path runs. That path shows a dialog with a close button, and
        // confirming it starts the local countdown.
        NConstants.refreshHost("http://127.0.0.1:1/");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.certificationStateServers("YOUR_APP_KEY");
        await(() -> dialog() != null);
        assertNotNull(dialog().findViewById(R.id.img_close));
        dialog().findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog().isShowing());
        tick(1);
        assertEquals(180, RuntimeEnvironment.getApplication().getSharedPreferences("onesdk_sp", 0)
                .getInt("sp_single_time_4399_", 0));
    }

    @Test
    public void netGameHeartbeatReportsOnlyWhileVisibleUntilTheLimit() throws Exception {
        login("{}", "{}");
        // Both replies allow play, so the net-game heartbeat starts and reports once in its first
        // cycle.
        server.answer("/addiction/play_time", "{\"errno\":0,\"is_use\":1}");
        server.answer("/addiction/online_time", "{\"errno\":0,\"is_use\":1}");
        NConstants.DEBUG = true;
        manager.getGameUserPlayTime();
        await(() -> logged("触发 startAntiAddiction"));
        tick(1);
        request("/addiction/online_time");
        // While the activity is stopped, the next 180-second cycle logs the skip text and uploads
        // nothing, so the request count stays at 1.
        Host.controller.pause().stop();
        tick(180);
        assertTrue(logged("不上传"));
        assertEquals(1, server.requests("/addiction/online_time").size());
        Host.controller.start().resume();
        // Once the activity is visible again, the is_use 2 reply opens the timelimit page. The
        // following cycle sends no further report, so the count stays at 2.
        server.answer("/addiction/online_time", "{\"errno\":0,\"is_use\":2}");
        tick(180);
        await(() -> dialog() != null);
        assertEquals("timelimit", param("type"));
        tick(180);
        assertEquals(2, server.requests("/addiction/online_time").size());
    }

    @Test
    public void heartChannelReportsHeartRunning() throws Exception {
        login("{}", "{}");
        // The heart's first cycle reports a duration of 180 to /addiction/duration.
        manager.startHeart();
        tick(1);
        assertEquals("180", request("/addiction/duration").get("duration"));
    }

    @Test
    public void jsIsMinorStoresAgeAndAsksGameState() throws Exception {
        login("{\"errno\":1}", "{}");
        // With forced adult verification, isMinor("15") stores age 15 and has-adult 3. It tells
        // the game "113 {status=true}" and queries game_state. isMinor("20") sets has-adult to 1.
        listenAndAsk("{\"errno\":0,\"is_force_verify\":1,\"is_adult_verify\":1}");
        await(() -> game.size() == 1);
        JsBridge bridge = JsBridge.getInstance(Host.controller.get());
        bridge.isMinor("15");
        assertEquals(15, manager.getSPAge());
        assertEquals(3, manager.getSPHasAdult());
        assertEquals("113 {status=true}", game.get(1));
        request("/addiction/game_state");
        bridge.isMinor("20");
        assertEquals(1, manager.getSPHasAdult());

        // Type 0 only shows a toast in this environment. Type 2 starts an ACTION_VIEW intent for
        // the given URL.
        bridge.openUrl("{\"type\":0}");
        assertEquals("请安装QQ客户端", ShadowToast.getTextOfLatestToast());
        bridge.openUrl("{\"type\":2,\"url\":\"http://x.test\"}");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://x.test", view.getDataString());
    }

    @Test
    public void syncOrderErrorsShowTheirLimits() throws Exception {
        login("{}", "{}");
        // Order error 1056 sends PAYMENT_FAIL to Unity and opens the paylimit page with
        // isCountDown "month" and lastTime "-1".
        server.answer("/pay/order", "{\"errno\":1056}");
        API.instance().pay("o1", "x", "p1", 600, "gem", "desc");
        await(() -> unity().size() == 2);
        assertEquals("[METHOD]PAY[ERROR]PAYMENT_FAIL[DATA]", unity().get(1));
        assertEquals("paylimit", param("type"));
        assertEquals("month", param("isCountDown"));
        assertEquals("-1", param("lastTime"));

        // 1055 sends nothing to Unity and opens no web page. 1057 opens the "single" countdown
        // page, and 1059 opens a native dialog with a confirm button. 1001 while offline shows a
        // dialog. Unity's count goes from 2 to 5 over the last three errors.
        manager.syncOrderOnError(1055, "{}");
        assertEquals(2, unity().size());
        assertNull(webUrl(dialog()));
        manager.syncOrderOnError(1057, "");
        assertEquals("single", param("isCountDown"));
        manager.syncOrderOnError(1059, "");
        assertNotNull(dialog().findViewById(R.id.tv_confirm));
        dialog().findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog().isShowing());
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.syncOrderOnError(1001, "");
        assertTrue(dialog().isShowing());
        assertEquals(5, unity().size());
    }

    @Test
    public void timeTickReceiverRegistersOnceAndStaysOffTheHour() throws Exception {
        login("{}", "{}");
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        // A second registration leaves one receiver, and a delivered tick keeps it registered.
        manager.registerTimeBc(1);
        manager.registerTimeBc(2);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tick).size());
        Host.controller.get().sendBroadcast(tick);
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tick).size());
    }
}
