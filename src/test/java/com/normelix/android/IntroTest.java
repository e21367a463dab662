/*
 * Runs the intro screen against different version replies: an optional update that can be
 * declined, a forced update offering only the store, no prompt when the flag is 0 or the version
 * is not higher, the rooted-device notice, and a server that never answers. The store page is
 * checked through the last outside intent, since the market URI leaves the app.
 */
package com.normelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.normelix.android.activity.ActivityIntro;
import com.normelix.android.activity.ActivityMain;
import com.normelix.android.manager.DatabaseProvider;
import com.normelix.android.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

import java.net.InetAddress;
import java.net.ServerSocket;

public class IntroTest extends AppTestBase {

    private static void assertStorePage(Device device) {
        Intent store = device.outsideIntents.get(device.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URI carries the app's own package name, as CommonUtils.moveMarket builds it.
        assertEquals("market://details?id=com.normelix.android", store.getDataString());
    }

    @Test
    public void optionalUpdatePromptGoesOnWithNoAndOpensStoreWithYes() throws Exception {
        serve("1", "1.0.1", "새 버전이 있습니다.");
        Device device = Device.start(System.out);
        assertTrue(device.runUntil(() -> device.dialog() != null, 10000));
        assertEquals("새 버전이 있습니다.", Shadows.shadowOf(getLatestAlertDialog()).getMessage());
        assertEquals("1.0.1", AppUtils.getVersionInfo().getUpdateVersion());
        // Declining goes on to the main screen within 3 s.
        device.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(device.runUntil(() -> device.activity() instanceof ActivityMain, 3000));

        // A new launch with the same reply shows the prompt again.
        freshProcess();
        Device second = Device.start(System.out);
        assertTrue(second.runUntil(() -> second.dialog() != null, 10000));
        second.press(AlertDialog.BUTTON_POSITIVE);
        assertStorePage(second);
    }

    @Test
    public void forcedUpdateOffersOnlyTheStoreAndNeverGoesOn() throws Exception {
        serve("2", "2.0", "업데이트가 필요합니다.");
        Device device = Device.start(System.out);
        assertTrue(device.runUntil(() -> device.dialog() != null, 10000));
        AlertDialog dialog = (AlertDialog) device.dialog();
        // The forced prompt hides the No button, and five more seconds do not move past the intro.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        device.run(5000);
        assertTrue(device.activity() instanceof ActivityIntro);
        device.press(AlertDialog.BUTTON_POSITIVE);
        assertStorePage(device);
        // The store button also finishes the intro, which leaves the task empty.
        device.run(2000);
        assertNull(device.activity());
    }

    @Test
    public void noPromptWhenFlagIsZeroOrServerVersionIsNotHigher() throws Exception {
        // Flag 0 never prompts, even with 9.0.0; 1.0.0 and 0.9.9 are not higher than the installed
        // version, while 1.0.1 in the first test is.
        for (String[] reply : new String[][] {{"0", "9.0.0"}, {"2", "1.0.0"}, {"1", "0.9.9"}}) {
            freshProcess();
            // Deleting the saved reply keeps one round's reply from being read back in the next
            // round.
            RuntimeEnvironment.getApplication().getContentResolver().delete(DatabaseProvider.URI_DATA_SOURCE, null, null);
            serve(reply[0], reply[1], "업데이트");
            startAtMain();
            assertEquals(reply[1], AppUtils.getVersionInfo().getUpdateVersion());
        }
    }

    @Test
    public void rootedDeviceNoticeMustBeDismissedBeforeMain() throws Exception {
        // The test-keys build tag is what RootChecker treats as a rooted device.
        ShadowBuild.setTags("test-keys");
        serve("0", "1.0.0", "");
        Device device = Device.start(System.out);
        assertTrue(device.runUntil(() -> device.dialog() != null, 1000));
        assertEquals(device.activity().getString(R.string.msg_device_rooted), Shadows.shadowOf(getLatestAlertDialog()).getMessage());
        assertEquals(device.activity().getString(R.string.label_notice), Shadows.shadowOf(getLatestAlertDialog()).getTitle());
        // Until the notice is dismissed the intro stays, even after 5 s.
        device.run(5000);
        assertTrue(device.activity() instanceof ActivityIntro);
        device.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(device.runUntil(() -> device.activity() instanceof ActivityMain, 1000));
    }

    @Test
    public void splashGoesOnOnceWhenTheVersionRequestNeverAnswers() throws Exception {
        Activity main;
        Device device;
        // A socket bound to 443 that never accepts or replies leaves the version request hanging,
        // yet the splash still reaches main within 3.5 s.
        try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getLoopbackAddress())) {
            device = Device.start(System.out);
            assertTrue(device.runUntil(() -> device.activity() instanceof ActivityMain, 3500));
            main = device.activity();
        }
        // The late answer (the request fails once the server goes) must not open a second main screen.
        device.run(2000);
        // The same main instance is still on top, so no second screen was opened.
        assertSame(main, device.activity());
    }

}
