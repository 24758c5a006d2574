package com.transsion.xuanniao.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.transsion.xuanniao.lib.api.EnvMode;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.api.listener.Listeners;
import com.transsion.xuanniao.stub.AccountServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.base.net.ApiClient;

/** Test side of a host app: a fresh stand-in server and the library initialised against it. */
public final class TestHost {
    public static AccountServer server;

    public static AccountServer start() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = AccountServer.start();
        // Robolectric keeps statics between tests: the singletons start over with each test.
        ApiClient.instance = null;
        XNApiManager manager = XNApiManager.instance();
        manager.listeners = new Listeners();
        manager.api = null;
        manager.ixApp = null;
        manager.init(RuntimeEnvironment.getApplication(), EnvMode.TEST, "test-app", "test-channel");
        manager.configInfo.baseUrl = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds, as the app's requests answer on it. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
