/*
 * Tests TempUserManager's init and getTempUser against a StubServer that answers register and
 * login. Results reach the callbacks through the main looper, so await and settle pump the looper
 * while real HTTP finishes. The tests cover the local bound uid, register-then-login, a stored
 * did, calls before init, repeated calls, cancel and release. TempConfig's static fields are set
 * before the manager is built.
 */
package com.welvaren.tempaccount.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.welvaren.tempaccount.OnGetTempUserCallBack;
import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.common.ResultCodeMapper;
import com.welvaren.tempaccount.common.TempConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TempUserManagerTest {
    private StubServer stub;
    private TempUserManager manager;
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        stub.answer("/temp/register", "{\"key\":\"k1\"}");
        stub.answer("/temp/login", "{\"suid\":\"s1\",\"username\":\"guest\"}");
        TempConfig.serverUrl = stub.url();
        TempConfig.gameKey = "g1";
        // The client id and key come from init's arguments, as the register form shows.
        TempConfig.clientId = "";
        manager = new TempUserManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Released before the stub stops, so no late result reaches the next test.
        manager.release();
        stub.stop();
    }

    /** Runs the main looper until done, waiting for real HTTP; a few seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round. 500 rounds of 10 ms give roughly five
        // seconds before the timeout assertion fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets any request still in flight end and its result run. */
    static void settle() throws InterruptedException {
        int[] rounds = {0};
        // The condition turns true only on its 31st check, so this runs exactly 30 rounds of idle
        // plus a 10 ms sleep, about 300 ms.
        await(() -> ++rounds[0] > 30);
    }

    private OnGetTempUserCallBack callBack(String name) {
        return new OnGetTempUserCallBack() {
            @Override
            public void onSuccess(TempUser user) {
                got.add(name + " ok " + user.getUid() + "/" + user.getBindUid());
            }

            @Override
            public void onFailed(int code, String msg) {
                got.add(name + " failed " + code);
            }
        };
    }

    /**
     * Arguments are key-value pairs in turn, and an odd count would read past the end. apply
     * writes them to the same preferences the engine reads.
     */
    private void store(String... pairs) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences(TempAccountEngine.PREFS, 0).edit();
        for (int i = 0; i < pairs.length; i += 2) {
            editor.putString(pairs[i], pairs[i + 1]);
        }
        editor.apply();
    }

    /** init with a bound uid stored, whose posted result no pending request takes. */
    private void initBound() {
        store(TempAccountEngine.BIND_TEMP, "b7");
        manager.init("c1", "ck");
        // Draining the looper here delivers init's result before any getTempUser is made.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boundUidFoundLocallyAnswersTheRequest() throws Exception {
        // With a bound uid stored, the request is answered with that bind uid and an empty uid.
        store(TempAccountEngine.BIND_TEMP, "b7");
        manager.init("c1", "ck");
        manager.getTempUser(5000, callBack("cb"));
        settle();
        assertEquals(List.of("cb ok /b7"), got);
    }

    @Test
    public void initRegistersWhenNothingIsStoredAndTheDidIsUsedAfter() throws Exception {
        // With nothing stored, init registers, stores the new did under the local key and logs in
        // with it. A later getTempUser logs in again with the same did.
        manager.init("c1", "ck");
        await(() -> stub.requests("/temp/login").size() == 1);
        Map<String, String> form = stub.requests("/temp/register").get(0);
        assertEquals("g1 c1 ck", form.get("game_key") + " " + form.get("client_id") + " " + form.get("client_key"));
        String did = form.get("did");
        assertEquals(did, manager.store.getDid(manager.store.getLocalKey()));
        assertEquals(did, stub.requests("/temp/login").get(0).get("did"));

        settle();
        manager.getTempUser(5000, callBack("cb"));
        await(() -> !got.isEmpty());
        assertEquals(List.of("cb ok s1/"), got);
        assertEquals(did, stub.requests("/temp/login").get(1).get("did"));
    }

    @Test
    public void initLogsInWithStoredDid() throws Exception {
        // A local key and its did already stored lead straight to login with that did, and no
        // register is sent.
        store(TempAccountEngine.LOCAL_KEY, "k9", TempAccountEngine.DID_OF + "k9", "d9");
        manager.init("c1", "ck");
        await(() -> stub.requests("/temp/login").size() == 1);
        assertEquals("d9", stub.requests("/temp/login").get(0).get("did"));
        assertTrue(stub.requests("/temp/register").isEmpty());
    }

    @Test
    public void getTempUserBeforeInitFails() throws Exception {
        // Before init the call fails with the code mapped from -1, and nothing is sent.
        manager.getTempUser(5000, callBack("cb"));
        settle();
        assertEquals(List.of("cb failed " + ResultCodeMapper.map(-1)), got);
        assertTrue(stub.requests().isEmpty());
    }

    @Test
    public void secondCallWithin1000msIsIgnoredButTakesTheResult() throws Exception {
        initBound();
        // The second call comes within 1000 ms, so it sends nothing, but its callback takes the
        // first call's place. Only "second" hears the single login's result.
        manager.getTempUser(5000, callBack("first"));
        // Had it gone through, its 0 ms timeout would end the request before any reply.
        manager.getTempUser(0, callBack("second"));
        settle();
        assertEquals(List.of("second ok s1/"), got);
        assertEquals(1, stub.requests("/temp/login").size());
    }

    @Test
    public void cancelEndsInTheTimeoutFailureAndDropsTheReply() throws Exception {
        initBound();
        manager.getTempUser(5000, callBack("cb"));
        // After cancel the reply is dropped. Five simulated seconds then let the 5000 ms timeout
        // fire with the TIMEOUT failure.
        manager.cancel();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("cb failed " + ResultCodeMapper.TIMEOUT), got);
    }

    @Test
    public void releaseDropsPendingResults() throws Exception {
        store(TempAccountEngine.BIND_TEMP, "b7");
        manager.init("c1", "ck");
        manager.getTempUser(5000, callBack("cb"));
        // Release before the reply means no callback runs at all.
        manager.release();
        settle();
        assertTrue(got.isEmpty());
    }
}
