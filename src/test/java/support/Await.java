/*
 * Polls the condition up to 500 times 20 ms apart, about 10 seconds, idling the main looper before
 * each check so posted work runs; fails the test on timeout.
 */
package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Waits for the work of background threads, running what they post to the main thread.
 */
public final class Await {

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }
}
