/*
 * Tests BackgroundTask run on its shared executor. Recorder blocks its worker on a latch, so a
 * test decides whether the work finishes before or after cancel, and it records the callbacks that
 * reach the main looper. settle pumps that looper while the worker thread runs. The tests check
 * that a result is posted once on the main thread, that a task cannot run twice, and that cancel
 * gives onCancelled instead of onPostExecute.
 */
package com.welvaren.xutils.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /** Returns its first param once go is counted down, recording what reaches the main looper. */
    static class Recorder extends BackgroundTask {
        final CountDownLatch go = new CountDownLatch(1);
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // Waits at most five seconds for go. Being interrupted or timing out still returns
                // the first param.
                go.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Object result) {
            // Records whether the callback ran on the main looper, the thread results must be
            // posted on.
            events.add("post " + result + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        protected void onCancelled(Object result) {
            events.add("cancelled");
        }
    }

    /** Runs the main looper for about 300 ms while the worker thread works. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idle plus a 10 ms sleep, about 300 ms, for the worker to finish and
        // post.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void resultArrivesOnceOnTheMainThreadAndASecondExecuteThrows() throws Exception {
        Recorder task = new Recorder();
        // Releasing go before execute lets the worker return "r" at once.
        task.go.countDown();
        task.executeOnExecutor(BackgroundTask.executor, Priority.DEFAULT, "r");
        settle();
        assertEquals(List.of("post r main=true"), task.events);
        // The same task cannot run a second time.
        assertThrows(IllegalStateException.class,
                () -> task.executeOnExecutor(BackgroundTask.executor, Priority.DEFAULT, "r"));
    }

    @Test
    public void cancelGivesOnCancelledInsteadOfOnPostExecute() throws Exception {
        Recorder task = new Recorder();
        task.executeOnExecutor(BackgroundTask.executor, Priority.DEFAULT, "r");
        // Cancelled while the worker may still be waiting on go or still queued. Releasing go
        // afterwards lets it end, yet only onCancelled is recorded.
        assertTrue(task.cancel(true));
        task.go.countDown();
        settle();
        assertEquals(List.of("cancelled"), task.events);
    }
}
