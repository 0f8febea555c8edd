/*
 * Robolectric test of the popups init shows from the server's popup config: a privacy dialog, a
 * notice and an H5 page. Each appears only after the one before it is dismissed, and init reports
 * INIT_SUCCESS only after the last one closes. A second launch in the same run shows none of them,
 * since none is due.
 */
package com.baidu.mgame.onesdk.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static testhost.Host.await;
import static testhost.Host.count;
import static testhost.Host.click;
import static testhost.Host.dialog;
import static testhost.Host.logged;
import static testhost.Host.server;
import static testhost.Host.webUrl;

import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testhost.Host;

/** Init's popups from the server's popup config, each shown only when due. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    @Test
    public void initShowsPrivacyNoticeAndPageInTurnThenOnlyWhenDue() throws Exception {
        Host.serve(Host.DEFAULTS);
        server.answer("/popup/config", "{\"list\":["
                + "{\"is_open\":\"1\",\"title\":\"Privacy\",\"content\":\"terms\",\"url\":\"http://p.test\"},"
                + "{\"id\":5,\"title\":\"Notice\",\"text\":\"news\",\"frequency\":24},"
                + "{\"id\":7,\"frequency\":0,\"url\":\"http://h5.test/before\"}]}");
        Host.launch();
        await(() -> dialog() != null);
        assertTrue(dialog() instanceof PopupCustomDialog);
        Dialog privacy = dialog();
        // Agreeing closes the privacy dialog, and the notice then replaces it as the latest
        // dialog.
        click(privacy, "同意");
        assertFalse(privacy.isShowing());
        Dialog notice = dialog();
        assertNotSame(privacy, notice);
        click(notice, "知道了");
        Dialog page = dialog();
        assertEquals("http://h5.test/before", webUrl(page));
        assertFalse(logged("INIT_SUCCESS"));
        // Cancelling the page and draining the looper is what lets init finish.
        page.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(logged("INIT_SUCCESS"));

        // The activity is destroyed and launched again. Init succeeds a second time, while the
        // latest dialog is still the old page, so no popup was shown.
        Host.controller.pause().stop().destroy();
        Host.launch();
        await(() -> count("INIT_SUCCESS") == 2);
        assertEquals(page, dialog());
    }
}
