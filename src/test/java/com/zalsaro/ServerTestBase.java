/*
 * Gives each test its own BackendServer on a port picked at start, stores its URL under server_url
 * so the app's requests reach it, and stops it after the test. Tests then poll with waitFor, which
 * alternates draining the Robolectric main looper with checking a condition.
 */
package com.zalsaro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalsaro.util.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts a fresh backend stand-in on a free port of this machine for each test, and points the
 * app's server setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start(0);
        PrefHelper.putString("server_url", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, at most 10 seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition that first holds
            // on the last pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
