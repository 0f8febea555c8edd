/*
 * Start example: launches GGOneSDKActivity under Robolectric against the stand-in server, then
 * does what a game's Unity scripts do through API and Clipboard, and prints every message Unity
 * receives. Run it with README's start command.
 */
package example;

import static testhost.Host.await;
import static testhost.Host.logged;
import static testhost.Host.server;
import static testhost.Host.unity;

import company.greenergrass.dicemancer.dhtools.Clipboard;
import company.greenergrass.onesdkapi.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        Host.serve(Host.DEFAULTS);
        server.answer("/user/verify", "{\"errno\":0,\"uid\":\"player-1\"}");
        server.answer("/pay/order", "{\"errno\":0,\"orderNumber\":\"ORDER-1\"}");
        Host.launch();
        await(() -> logged("INIT_SUCCESS"));
        System.out.println("started " + Host.controller.get().getClass().getName() + " against " + server.url());

        API api = API.instance();
        System.out.println("channel: " + api.getChannelId());
        api.logIn();
        await(() -> unity().size() == 1);
        api.setPlayerId("player-1");
        api.pay("cp-order-1", "extra", "gem_pack", 600, "Gems", "60 gems");
        await(() -> unity().size() == 3);
        api.exit();
        Clipboard.copyTextToClipboard("invite-code-42");
        System.out.println("clipboard: " + Clipboard.getTextFromClipboard());

        for (String message : unity()) {
            System.out.println("Unity <- " + message);
        }
        Host.stop();
    }
}
