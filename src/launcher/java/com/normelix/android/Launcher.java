package com.normelix.android;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The app's start here, where Robolectric is the device (README: bash start.sh). Starts the app from its launcher
 * activity and prints what it shows until it closes or the time runs out. System properties:
 * launch.rooted=true makes the device a rooted one; launch.press=positive,negative,... presses those buttons of the
 * dialogs, one a dialog, in order; launch.seconds is the time on the device's clock (10 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        if (Boolean.getBoolean("launch.rooted")) {
            ShadowBuild.setTags("test-keys");
        }
        String[] presses = System.getProperty("launch.press", "").split(",");
        long millis = Long.getLong("launch.seconds", 10) * 1000;

        Device device = Device.start(System.out);
        int pressed = 0;
        for (long t = 0; t < millis && device.activity() != null; t += 100) {
            device.run(100);
            if (device.dialog() instanceof AlertDialog && pressed < presses.length && !presses[pressed].isEmpty()) {
                device.press("negative".equals(presses[pressed++]) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE);
            }
        }
        System.out.println("[device] " + (device.activity() == null ? "the app has closed" : "on screen: " + device.activity().getClass().getSimpleName()));
    }

}
