package net.ixreria.darlmobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/** Test helpers: the web API stand-in on this machine, and waiting for the app's background work. */
final class Stubs {

    static ApiServer startApi() throws Exception {
        return ApiServer.start("stubs/api-data.json", "target/stubs.jks", 443);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }
}
