/*
 * Makes each test start like a cold launch: before each test the process-wide statics that hold
 * the version reply, the HTTP client and FileProvider paths are cleared, and after it any HTTPS
 * server that serve started is stopped. Tests call serve before starting the device when the
 * version request must get an answer.
 */
package com.normelix.android;

import static org.junit.Assert.assertTrue;

import androidx.core.content.FileProvider;

import com.normelix.android.activity.ActivityMain;
import com.normelix.android.manager.DataAsyncManager;
import com.normelix.android.utils.AppUtils;
import com.normelix.stub.VersionServer;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Each test is a fresh process of the app on the device, with the version-server stand-in when a test serves values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private HttpsServer server;

    @Before
    public void freshProcess() {
        // The database copy of the reply is left in place, so calling this in the middle of a test
        // acts like a process restart.
        ReflectionHelpers.setStaticField(DataAsyncManager.class, "cacheData", null);
        ReflectionHelpers.setStaticField(DataAsyncManager.class, "mOkHttpClient", null);
        AppUtils.setVersionInfo(null);
        // FileProvider keeps path strategies in a static map, so entries built against an earlier
        // application would otherwise be reused.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Starts the stand-in with the flag, version and message.
     */
    protected void serve(String... values) throws Exception {
        stopServer();
        // Any earlier server is stopped first so the port is free again.
        server = VersionServer.start("target/stub-keystore.p12", "changeit", 443, values);
    }

    protected static Device startAtMain() throws Exception {
        Device device = Device.start(System.out);
        assertTrue(device.runUntil(() -> device.activity() instanceof ActivityMain, 10000));
        return device;
    }

}
