package com.talrivex.magnifier;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import replacement.BackendServer;
import unnamed.ClickGuard;

/** Runs each test against the replacement server, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Robolectric's clock restarts for each test, but ClickGuard's last click stays.
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -500);
        server = BackendServer.start(0);
        System.setProperty("magnifier.api.base", server.getBaseUrl());
        System.setProperty("magnifier.quota.port", String.valueOf(server.getQuotePort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, failing after 10 s of wall-clock time. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
