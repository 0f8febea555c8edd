/*
 * Drives the Unity-facing API the way game scripts do and checks two things: what reaches the stub
 * server and what reaches Unity. Each test except the config one begins with Host.start(). That
 * call writes onesdk_config.json pointing at a fresh StubServer, launches the activity and waits
 * for the INIT_SUCCESS log. Unity messages are read back from the "Unity" log tag through unity(),
 * in the order they were sent. Server form fields come from request(), which waits for the latest
 * request to a path. Waiting uses await(), which idles the main looper for up to 5 s while
 * background HTTP completes.
 */
package company.greenergrass.onesdkapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testhost.Host.await;
import static testhost.Host.click;
import static testhost.Host.dialog;
import static testhost.Host.logged;
import static testhost.Host.login;
import static testhost.Host.request;
import static testhost.Host.server;
import static testhost.Host.unity;

import cn.m4399.operate.OperateCenter;
import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.application.MyLifecycleHandler;
import com.baidu.mgame.onesdk.application.OneApplication;
import com.baidu.mgame.onesdk.certification.AddictionHandler;
import com.baidu.mgame.onesdk.manager.PreventAddictionManager;
import com.baidu.mgame.onesdk.net.NConstants;
import company.greenergrass.dicemancer.dhtools.Clipboard;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testhost.Host;

/** The Unity bridge as a game's scripts call it, with the SDK under the launched activity. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * API.instance() is shared across tests, so the state that must reset between runs is cleared
     * by Host.stop() rather than by a new API.
     */
    private final API api = API.instance();

    @After
    public void tearDown() throws Exception {
        // Host.stop() closes any SDK dialog, nulls the JsBridge singleton, destroys the current
        // activity and stops the server. Without this, the next test would reuse a bridge bound to
        // a dead activity.
        Host.stop();
    }

    @Test
    public void startInitializesAndGivesChannel() throws Exception {
        Host.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof OneApplication);
        assertTrue(MyLifecycleHandler.isApplicationVisible());
        assertTrue(api.isInitialized());
        // Init itself fetches /popup/config, so this request is already recorded or arrives within
        // await's window.
        assertEquals("YOUR_GAME_KEY", request("/popup/config").get("gameKey"));
        assertEquals("4399", api.getChannelId());
    }

    @Test
    public void loginReachesUnityAndSubmitsRole() throws Exception {
        Host.start();
        login("u1");
        assertEquals("[METHOD]LOGIN[ERROR][DATA]", unity().get(0));
        Map<String, String> verify = request("/user/verify");
        // The stub channel gives each login a random UUID state, and the SDK must forward that
        // exact value as the verify token.
        assertEquals(OperateCenter.getInstance().getCurrentAccount().getState(), verify.get("token"));
        Map<String, String> role = request("/role/submit");
        assertEquals("enterServer", role.get("type"));
        // roleId is "u1", the uid the server's verify answer gave. It is not the stub channel's
        // random 8-character uid.
        assertEquals("u1", role.get("roleId"));
    }

    @Test
    public void rejectedLoginAndPayLimitShowWhatTheServerSays() throws Exception {
        Host.start();
        server.answer("/user/verify", "{\"errno\":5}");
        api.logIn();
        await(() -> !unity().isEmpty());
        assertEquals("[METHOD]LOGIN[ERROR]LOGIN_FAIL[DATA]", unity().get(0));

        server.answer("/user/verify", "{\"errno\":1053,\"titleText\":\"T\",\"buttonText\":\"B\",\"dialogText\":\"D\"}");
        api.logIn();
        await(() -> dialog() != null);
        // A 1053 rejection shows the server's own title and button texts and sends nothing to
        // Unity.
        click(dialog(), "B");
        assertTrue(logged("code: 1053"));

        login("u1");
        server.answer("/pay/order", "{\"errno\":1055}");
        api.pay("o1", "x", "p1", 600, "gem", "desc");
        await(() -> dialog() != null && dialog().isShowing());
        click(dialog(), "关闭");
        assertTrue(logged("code: 1055"));
        // There are 2 messages: LOGIN_FAIL from errno 5 and LOGIN from login("u1"). Neither the
        // 1053 rejection nor the 1055 pay limit adds one.
        assertEquals(2, unity().size());
    }

    @Test
    public void paySyncsOrderThenReportsTheRecharge() throws Exception {
        Host.start();
        login("u1");
        server.answer("/pay/order", "{\"errno\":0,\"orderNumber\":\"N1\"}");
        api.pay("o1", "x", "p1", 600, "gem", "desc");
        // 3 messages are LOGIN, SYNCORDER with the server's order number, then PAY failing because
        // serve() reset the stub recharge to unpaid.
        await(() -> unity().size() == 3);
        assertEquals("[METHOD]SYNCORDER[ERROR][DATA]N1", unity().get(1));
        assertEquals("[METHOD]PAY[ERROR]PAYMENT_FAIL[DATA]", unity().get(2));
        // The amount 600 passed to pay() is sent unchanged as payfee.
        assertEquals("600", request("/pay/order").get("payfee"));

        OperateCenter.getInstance().setRechargePaid(true);
        api.pay("o2", "x", "p1", 600, "gem", "desc");
        // The second pay adds two more, SYNCORDER and PAY, for 5. The /pay/order answer still
        // holds N1, so oneSDKTradeNo is N1 again.
        await(() -> unity().size() == 5);
        assertTrue(unity().get(4), unity().get(4).startsWith("[METHOD]PAY[ERROR][DATA]{"));
        // The data is a JSON string embedded with its quotes backslash-escaped, hence the \"
        // sequences.
        assertTrue(unity().get(4).contains("\\\"gameTradeNo\\\":\\\"o2\\\""));
        assertTrue(unity().get(4).contains("\\\"oneSDKTradeNo\\\":\\\"N1\\\""));
    }

    @Test
    public void payBeforeLoginFailsAtOnce() throws Exception {
        Host.start();
        api.pay("o1", "x", "p1", 600, "gem", "desc");
        assertEquals("[METHOD]PAY[ERROR]PAYMENT_FAIL[DATA]", unity().get(0));
        // Before login, pay fails locally without contacting the server.
        assertTrue(server.requests("/pay/order").isEmpty());
    }

    @Test
    public void laterLoginRecoversTheSavedOrder() throws Exception {
        Host.start();
        login("u1");
        server.answer("/pay/order", "{\"errno\":0,\"orderNumber\":\"N9\"}");
        api.pay("o1", "x", "p1", 600, "gem", "desc");
        await(() -> unity().size() == 3);
        server.answer("/pay/query", "{\"errno\":0,\"status\":1}");
        login("u1");
        // The next login queries the order number saved by the earlier pay. Status 1 logs SUCCESS,
        // while an unlisted status such as 9 logs UNKNOWN.
        assertEquals("N9", request("/pay/query").get("orderNumber"));
        await(() -> logged("QUERY_ORDER_STATUS_SUCCESS"));
        server.answer("/pay/query", "{\"errno\":0,\"status\":9}");
        login("u1");
        await(() -> logged("QUERY_ORDER_STATUS_UNKNOWN"));
    }

    @Test
    public void roleInfoAndExitReachTheServerAndUnity() throws Exception {
        Host.start();
        api.setPlayerId("p7");
        // Setting the player id with no login still submits a createRole report carrying a
        // creation time.
        assertEquals("createRole", request("/role/submit").get("type"));
        assertNotNull(request("/role/submit").get("roleCTime"));
        api.reportLevelUp();
        await(() -> server.requests("/role/submit").size() == 2);
        assertEquals("levelUp", request("/role/submit").get("type"));
        assertTrue(api.isExitSupported());
        // exit() sends EXIT to Unity synchronously, and its exitServer report is the third
        // /role/submit.
        api.exit();
        assertEquals("[METHOD]EXIT[ERROR][DATA]", unity().get(0));
        await(() -> server.requests("/role/submit").size() == 3);
        assertEquals("exitServer", request("/role/submit").get("type"));
        api.testExitGame();
        api.testReplacementSuccess("r1");
        assertEquals("[METHOD]EXIT[ERROR][DATA]", unity().get(1));
        assertEquals("[METHOD]REIMBURSE[ERROR][DATA]r1", unity().get(2));
    }

    @Test
    public void accountCenterEventsReachUnity() throws Exception {
        Host.start();
        OneSDK sdk = OneSDK.getInstance();
        login("u1");
        // The stub switch performs a fresh login, so Unity gets a second LOGIN.
        sdk.switchAccount();
        await(() -> unity().size() == 2);
        assertEquals("[METHOD]LOGIN[ERROR][DATA]", unity().get(1));
        assertTrue(sdk.isLogined());
        sdk.onNameAuthentication();
        assertTrue(logged("idCardState=1"));
        // The stub logout calls the init listener's onUserAccountLogout, which the SDK turns into
        // Unity's third message, EXIT.
        sdk.logout();
        assertFalse(sdk.isLogined());
        assertEquals("[METHOD]EXIT[ERROR][DATA]", unity().get(2));
    }

    @Test
    public void destroyEndsAntiAddiction() throws Exception {
        Host.start();
        login("u1");
        PreventAddictionManager manager = OneSDK.getInstance().getPreventAddictionManager();
        assertNotNull(manager);
        assertTrue(EventBus.getDefault().isRegistered(manager));
        // The first activity is destroyed, then a new one is launched into Host.controller, so
        // tearDown destroys only the second.
        Host.controller.pause().stop().destroy();
        Host.launch();
        assertFalse(EventBus.getDefault().isRegistered(manager));
        assertNull(OneSDK.getInstance().getPreventAddictionManager());
    }

    @Test
    public void configFileSetsDebugCycleAndPages() throws Exception {
        // DEFAULTS is skipped here so these fields are the only ones besides server_path.
        Host.serve("\"is_debug\":true,\"cycleTime\":60,\"h5\":\"http://h5.test/page\",");
        Host.launch();
        assertTrue(NConstants.DEBUG);
        assertEquals(60, AddictionHandler.getCycleTime());
        assertEquals("http://h5.test/page", NConstants.certificationWebH5Url);
        // SESSION_VERIFY is built from server_path, which ends in "/", plus "user/verify".
        assertEquals(server.url() + "user/verify", NConstants.SESSION_VERIFY);
    }

    @Test
    public void clipboardGivesBackWhatUnityCopied() throws Exception {
        Host.start();
        Clipboard.copyTextToClipboard("code-42");
        // Runs work still pending on the main thread so the copy has taken effect before it is
        // read back.
        ShadowLooper.idleMainLooper();
        assertEquals("code-42", Clipboard.getTextFromClipboard());
    }
}
