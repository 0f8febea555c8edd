/*
 * TempAccountExample: an app using the temp-account library, run under Robolectric against the
 * stand-in server backend.StubServer. It points TempConfig at the server, inits a
 * TempUserManager (which registers the device in the background), then asks for the temp user
 * and prints what it gets and what the server saw. Run from the project folder:
 *   mvn -q test-compile exec:java -Dexec.mainClass=org.junit.runner.JUnitCore
 *     -Dexec.classpathScope=test -Dexec.args=tempaccount.TempAccountExample
 *     -Drobolectric.usePreinstrumentedJars=false
 */
package tempaccount;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welvaren.tempaccount.OnGetTempUserCallBack;
import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.common.TempConfig;
import com.welvaren.tempaccount.login.TempUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TempAccountExample {

    /** init is protected: the app's own manager calls it. */
    static class GameTempUsers extends TempUserManager {
        GameTempUsers(Context context) {
            super(context);
        }

        void start(String clientId, String clientKey) {
            init(clientId, clientKey);
        }
    }

    /** Lets the main looper run, as an app's would, until done (5 s at most). */
    private static void runMainLooperUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getTempUser() throws Exception {
        StubServer server = StubServer.start();
        server.answer("/temp/register", "{\"key\":\"key-1\"}");
        server.answer("/temp/login", "{\"suid\":\"20001\",\"username\":\"guest_20001\"}");
        TempConfig.serverUrl = server.url();
        TempConfig.gameKey = "demo-game";

        GameTempUsers users = new GameTempUsers(RuntimeEnvironment.getApplication());
        users.start("demo-client", "demo-secret");
        // App start: registration and the first login run in the background.
        runMainLooperUntil(() -> !server.requests("/temp/login").isEmpty());

        boolean[] done = {false};
        users.getTempUser(5000, new OnGetTempUserCallBack() {
            @Override
            public void onSuccess(TempUser user) {
                System.out.println("temp user: uid=" + user.getUid() + ", username=" + user.getUsername()
                        + ", bindUid=" + user.getBindUid());
                done[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) {
                System.out.println("failed: code=" + code + ", msg=" + msg);
                done[0] = true;
            }
        });
        runMainLooperUntil(() -> done[0]);

        for (StubServer.Request request : server.requests()) {
            System.out.println("server saw " + request.path + " " + request.form);
        }
        users.release();
        server.stop();
    }
}
