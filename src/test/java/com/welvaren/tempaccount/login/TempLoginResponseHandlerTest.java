/*
 * Tests that TempAccountEngine.loginWithDid turns each /temp/login reply into exactly one
 * callback. setUp points TempConfig at a local StubServer with fixed keys, so the posted form can
 * be checked as well.
 */
package com.welvaren.tempaccount.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.common.TempConfig;
import com.welvaren.tempaccount.login.base.TempLoginCallback;
import com.welvaren.xutils.ErrorCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TempLoginResponseHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer stub;
    private TempAccountEngine engine;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        TempConfig.serverUrl = stub.url();
        TempConfig.gameKey = "g1";
        TempConfig.clientId = "c1";
        TempConfig.clientKey = "ck";
        engine = new TempAccountEngine(context);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Logs in with the stub answering reply; returns the callbacks in order. */
    private List<String> login(String reply) throws InterruptedException {
        stub.answer("/temp/login", reply);
        List<String> got = new ArrayList<>();
        engine.loginWithDid("d1", new TempLoginCallback() {
            @Override
            public void onSuccess(TempUser user) {
                // A success is recorded as uid/username/bindUid, with empty parts left empty. A
                // null user is recorded as "null".
                got.add(user == null ? "null" : "ok " + user.getUid() + "/" + user.getUsername() + "/" + user.getBindUid());
            }

            @Override
            public void onError(int code, String msg) {
                got.add(code + " " + msg);
            }
        });
        // Pumps the main looper while real HTTP runs, until a callback arrives.
        TempUserManagerTest.await(() -> !got.isEmpty());
        return got;
    }

    @Test
    public void eachReplyGivesItsCallbacks() throws Exception {
        assertEquals(List.of("ok s1/guest/"), login("{\"suid\":\"s1\",\"username\":\"guest\"}"));
        Map<String, String> form = stub.requests("/temp/login").get(0);
        // The form carries the game key, client id, client key and the did passed in.
        assertEquals("g1 c1 ck d1", form.get("game_key") + " " + form.get("client_id") + " "
                + form.get("client_key") + " " + form.get("did"));
        // An empty suid succeeds with a null user. "error" 102 maps to -6 and "error_code" 103
        // maps to -31, each with the message for its code. 104 with bind_account succeeds with
        // only the bind uid and stores it. An empty object gives -99 with an empty message.
        assertEquals(List.of("null"), login("{\"suid\":\"\"}"));
        assertEquals(List.of("-6 " + ErrorCodes.getMessage(context, 102)), login("{\"error\":102}"));
        assertEquals(List.of("-31 " + ErrorCodes.getMessage(context, 103)), login("{\"error_code\":103}"));
        assertEquals(List.of("ok //u42"), login("{\"error_code\":104,\"bind_account\":\"u42\"}"));
        assertEquals("u42", engine.getBindTemp());
        assertEquals(List.of("-99 "), login("{}"));
    }

    @Test
    public void noReplyIsMinus5() throws Exception {
        // With the stub stopped nothing answers, which gives -5 and its fixed message.
        stub.stop();
        assertEquals(List.of("-5 网络错误"), login("{}"));
    }
}
