/*
 * Checks the two copies of the version reply: the in-memory copy and the copy saved with its save
 * time. Each request adds the callback's update version, or null, to versions, so the list shows
 * how many callbacks came and in what order. freshProcess drops the memory copy mid-test, and
 * advanceClock moves the looper clock that the save times are compared with.
 */
package com.normelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.normelix.android.data.BaseResponseData;
import com.normelix.android.data.ServerData;
import com.normelix.android.data.VersionInfo;
import com.normelix.android.manager.DataAsyncManager;
import com.normelix.android.manager.DataAsyncManager.RequestType;
import com.normelix.android.utils.AppUtils;
import com.normelix.android.utils.ContentUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CacheTest extends AppTestBase {

    private final List<String> versions = new ArrayList<>();

    /**
     * One request can call back more than once: first with an expired saved copy, then with the
     * network reply.
     */
    private void request(Activity activity, boolean isFirst) {
        DataAsyncManager.request(activity, RequestType.VERSION, null, isFirst,
                data -> versions.add(data == null ? null : ((VersionInfo) data).getUpdateVersion()));
    }

    private List<String> awaitVersions(Device device, int count) throws Exception {
        device.runUntil(() -> versions.size() >= count, 10000);
        // The extra 500 ms lets any later callback arrive, so an unexpected extra entry shows up
        // in the list.
        device.run(500);
        return versions;
    }

    private static void advanceClock(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void replyIsSavedKeptInMemoryAndReadBackInAFreshProcess() throws Exception {
        serve("0", "1.0.1", "");
        Device device = startAtMain();
        ServerData saved = ContentUtils.getSource(device.activity(), RequestType.VERSION.name());
        assertTrue(saved.getSource().contains("<udpate_version_android>1.0.1<"));
        assertNotEquals(0, saved.getTime());

        stopServer();
        request(device.activity(), false);
        // The memory copy answers at once, so the entry is there without running the device even
        // though the server is down.
        assertEquals(List.of("1.0.1"), versions);

        freshProcess();
        request(device.activity(), false);
        assertEquals(List.of("1.0.1", "1.0.1"), awaitVersions(device, 2));
    }

    @Test
    public void expiredSavedCopyComesFirstAndStandsInWhenTheNetworkFails() throws Exception {
        serve("0", "1.0.1", "");
        Device device = startAtMain();

        advanceClock(Duration.ofHours(2));
        freshProcess();
        serve("0", "2.0.0", "");
        request(device.activity(), false);
        // The saved copy is two hours old, past the one-hour limit: it is handed over first and
        // the fresh reply follows.
        assertEquals(List.of("1.0.1", "2.0.0"), awaitVersions(device, 2));

        advanceClock(Duration.ofHours(2));
        freshProcess();
        stopServer();
        versions.clear();
        request(device.activity(), false);
        // With the network down the expired copy comes first and then again in place of the failed
        // reply.
        assertEquals(List.of("2.0.0", "2.0.0"), awaitVersions(device, 2));
    }

    @Test
    public void isFirstSkipsMemoryAndSavedCopy() throws Exception {
        serve("0", "1.0.1", "");
        Device device = startAtMain();
        serve("0", "3.0", "");
        request(device.activity(), true);
        assertEquals(List.of("3.0"), awaitVersions(device, 1));

        stopServer();
        request(device.activity(), true);
        // isFirst goes straight to the network, so a failure gives the callback null.
        assertEquals(Arrays.asList("3.0", null), awaitVersions(device, 2));
    }

    @Test
    public void memoryCopyLastsOneHourInclusiveAndTimeZeroIsExpired() throws Exception {
        serve("0", "1.0.1", "");
        Device device = startAtMain();
        stopServer();
        BaseResponseData cached = AppUtils.getVersionInfo();

        // Moves the clock to exactly save time plus 3,600,000 ms; with a save at 1,000 and now at
        // 5,000 it advances 3,596,000 ms, and the copy still counts as fresh and answers at once.
        advanceClock(Duration.ofMillis(cached.getDataSaveTime() + 60 * 60 * 1000 - ShadowSystem.currentTimeMillis()));
        request(device.activity(), false);
        assertEquals(1, versions.size());

        // One millisecond later the copy has expired, so nothing comes back at once.
        advanceClock(Duration.ofMillis(1));
        request(device.activity(), false);
        assertEquals(1, versions.size());

        awaitVersions(device, 3);
        versions.clear();
        // A save time of 0 counts as expired.
        AppUtils.getVersionInfo().setDataSaveTime(0);
        request(device.activity(), false);
        assertEquals(0, versions.size());
    }

}
