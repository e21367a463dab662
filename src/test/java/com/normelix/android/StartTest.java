/*
 * Starts the app at the main screen after serve is given "0", "1.0.0" and an empty third value,
 * and checks that the main WebView last loaded the url_home string.
 */
package com.normelix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherReachesMainScreenLoadingHome() throws Exception {
        serve("0", "1.0.0", "");
        Device device = startAtMain();
        WebView webView = device.activity().findViewById(R.id.web_view);
        assertEquals(device.activity().getString(R.string.url_home), shadowOf(webView).getLastLoadedUrl());
    }

}
