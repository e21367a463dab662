/*
 * Drives the settings screen from the main screen: a picked font size is saved as level_web_font
 * in the pref preferences and becomes the main WebView's text zoom on return, each link button
 * opens the web screen at its URL resource, and the version line is colour-marked only when the
 * update version equals the one it shows.
 */
package com.normelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.normelix.android.activity.ActivityMain;
import com.normelix.android.activity.ActivitySetting;
import com.normelix.android.activity.ActivityWebView;
import com.normelix.android.data.VersionInfo;
import com.normelix.android.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestBase {

    private static final int[] SIZE_BUTTONS = {R.id.btn_font_size1, R.id.btn_font_size2, R.id.btn_font_size3, R.id.btn_font_size4, R.id.btn_font_size5};

    /**
     * performClick runs the view's click listener without a touch event, and device.run(100)
     * follows before the caller reads any state.
     */
    private static void click(Device device, int id) throws Exception {
        device.activity().findViewById(id).performClick();
        device.run(100);
    }

    /**
     * Joins the 1-based positions of the selected size buttons: only the fourth gives "4", none
     * gives "", the second and fourth give "24", so a one-digit match also proves a single
     * selection.
     */
    private static String selectedSizes(ActivitySetting screen) {
        StringBuilder selected = new StringBuilder();
        for (int i = 0; i < SIZE_BUTTONS.length; i++) {
            selected.append(screen.findViewById(SIZE_BUTTONS[i]).isSelected() ? i + 1 : "");
        }
        return selected.toString();
    }

    @Test
    public void pickedTextSizeIsStoredAndAppliedToTheMainWebView() throws Exception {
        Device device = startAtMain();
        WebView webView = device.activity().findViewById(R.id.web_view);
        assertEquals(100, webView.getSettings().getTextZoom());

        click(device, R.id.btn_setting);
        ActivitySetting screen = (ActivitySetting) device.activity();
        assertEquals("2", selectedSizes(screen));
        // Settings opens with size 2 selected; picking 5 then 4 checks that a new pick clears the
        // old one and that size 4 is stored as 125.
        click(device, R.id.btn_font_size5);
        click(device, R.id.btn_font_size4);
        assertEquals("4", selectedSizes(screen));
        assertEquals(125, screen.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("level_web_font", 0));
        click(device, R.id.btn_back);

        assertTrue(device.activity() instanceof ActivityMain);
        // The WebView captured before opening settings, at 100 then, now carries the stored 125,
        // so the zoom is set on the existing view object.
        assertEquals(125, webView.getSettings().getTextZoom());
    }

    @Test
    public void leavingWithoutAPickChangesNothingAndLinksOpenTheWebScreen() throws Exception {
        Device device = startAtMain();
        WebView webView = device.activity().findViewById(R.id.web_view);
        click(device, R.id.btn_setting);
        int[] links = {R.id.btn_my_vod, R.id.btn_contract, R.id.btn_notice};
        int[] urls = {R.string.url_my_vod, R.string.url_contract, R.string.url_notice};
        for (int i = 0; i < links.length; i++) {
            click(device, links[i]);
            assertTrue(device.activity() instanceof ActivityWebView);
            assertEquals(device.activity().getString(urls[i]), ((WebView) device.activity().findViewById(R.id.web_view)).getUrl());
            device.back();
        }
        // Leaving without a pick keeps the zoom at 100, and the return to main must not leave
        // ";mbnapp" doubled at the end of the user agent.
        device.back();
        assertTrue(device.activity() instanceof ActivityMain);
        assertEquals(100, webView.getSettings().getTextZoom());
        assertFalse(webView.getSettings().getUserAgentString().endsWith(";mbnapp;mbnapp"));
    }

    @Test
    public void storedSizeIsSelectedAndVersionLineMarksOnlyTheSameVersion() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("level_web_font", 80).commit();
        VersionInfo info = new VersionInfo();
        // A stored 80 selects size 1; the VersionInfo is installed once and changed in place, and
        // each pass builds a fresh screen, so the line follows the version set just before setup.
        AppUtils.setVersionInfo(info);

        String[] serverVersions = {"1.0.0", "1.0.1", null};
        for (String serverVersion : serverVersions) {
            info.setUpdateVersion(serverVersion);
            ActivitySetting screen = Robolectric.buildActivity(ActivitySetting.class).setup().get();
            assertEquals("1", selectedSizes(screen));
            CharSequence line = ((TextView) screen.findViewById(R.id.text_version)).getText();
            // Marked means Spanned with exactly one ForegroundColorSpan: "1.0.0" adds the 최신버전
            // suffix and the colour, while "1.0.1" and null leave plain text.
            boolean marked = line instanceof Spanned && ((Spanned) line).getSpans(0, line.length(), ForegroundColorSpan.class).length == 1;
            assertEquals("1.0.0".equals(serverVersion) ? "v1.0.0(최신버전)" : "v1.0.0", line.toString());
            assertEquals("1.0.0".equals(serverVersion), marked);
        }
    }

}
