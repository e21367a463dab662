/*
 * Drives the main and web screens through Device and Robolectric's web view shadow, which loads
 * nothing by itself: the helpers make the shadow run the client callbacks, push history entries
 * and report a failed load the way the engine would. Each test starts at the main screen and
 * checks the toolbar buttons' selected state, reload versus load after an error, the back key
 * walking history before the two-press exit, and how the web screen handles its title, refresh and
 * links that are not network URLs.
 */
package com.normelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.normelix.android.activity.ActivityMain;
import com.normelix.android.activity.ActivitySetting;
import com.normelix.android.activity.ActivityWebView;
import com.normelix.android.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class BrowserTest extends AppTestBase {

    private static final String PAGE = "https://tablet-service.example/tablet/page.php";

    /**
     * One 100 ms step after the click lets posted work run and lets Device follow any activity the
     * click started.
     */
    private static void click(Device device, int id) throws Exception {
        device.activity().findViewById(id).performClick();
        device.run(100);
    }

    private static WebView webView(Device device) {
        return device.activity().findViewById(R.id.web_view);
    }

    /**
     * From here on the web engine calls the clients back for each page it is asked to load.
     */
    private static void loadPages(WebView webView) {
        // Without this the shadow only records loadUrl calls and never calls onPageStarted or
        // onPageFinished, so any state the app updates there would not change.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
    }

    /**
     * The web engine has loaded the page last asked for into its history.
     */
    private static void pageLoaded(Device device, WebView webView) throws Exception {
        // History only grows through this push, and goBack and goForward then move through the
        // pushed entries, which is what the prev and next buttons rely on.
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        device.run(100);
    }

    /**
     * What the web engine does when a page fails to load.
     */
    private static void failPage(WebView webView, String url) {
        // The order matches a real failure: start, a main-frame host-lookup error, then finish,
        // and the message must still be showing after onPageFinished.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    @Test
    public void mainScreenNavigatesSharesAndOpensSettings() throws Exception {
        Device device = startAtMain();
        WebView webView = webView(device);
        View prev = device.activity().findViewById(R.id.btn_prev);
        View next = device.activity().findViewById(R.id.btn_next);
        String home = device.activity().getString(R.string.url_home);

        loadPages(webView);
        click(device, R.id.btn_home);
        pageLoaded(device, webView);
        assertEquals(home, webView.getUrl());
        // With one history entry neither direction is possible and both buttons are selected, so
        // selected marks a direction that cannot be taken.
        assertTrue(prev.isSelected() && next.isSelected());

        webView.loadUrl(PAGE);
        pageLoaded(device, webView);
        // Two entries, home then PAGE: back is now possible (prev unselected) while forward is not
        // (next still selected).
        assertFalse(prev.isSelected());
        assertTrue(next.isSelected());
        click(device, R.id.btn_prev);
        assertEquals(home, webView.getUrl());
        click(device, R.id.btn_next);
        assertEquals(PAGE, webView.getUrl());

        click(device, R.id.btn_refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        click(device, R.id.btn_share);
        // The chooser targets another app, so Device records it in outsideIntents instead of
        // opening a screen; the shared send intent sits inside it under EXTRA_INTENT.
        Intent chooser = device.outsideIntents.get(device.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(device.activity().getString(R.string.app_name) + "\n" + PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        click(device, R.id.btn_setting);
        assertTrue(device.activity() instanceof ActivitySetting);
    }

    @Test
    public void failedPageShowsMessageAndRefreshLoadsItOnce() throws Exception {
        Device device = startAtMain();
        WebView webView = webView(device);
        View message = device.activity().findViewById(R.id.text_message);

        failPage(webView, PAGE);
        assertEquals(View.VISIBLE, message.getVisibility());
        // After a failed load the refresh loads the URL again with loadUrl rather than reload, so
        // the reload count stays 0.
        click(device, R.id.btn_refresh);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        // A new page start hides the message, and from then on refresh reloads.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        assertEquals(View.INVISIBLE, message.getVisibility());
        click(device, R.id.btn_refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void backWalksHistoryThenAsksOnceAndClosesOnASecondPressWithinTwoSeconds() throws Exception {
        Device device = startAtMain();
        WebView webView = webView(device);
        loadPages(webView);
        click(device, R.id.btn_home);
        pageLoaded(device, webView);
        webView.loadUrl(PAGE);
        pageLoaded(device, webView);

        // The first back goes back in history without a toast; only at the first entry does back
        // ask to exit.
        device.back();
        assertEquals(device.activity().getString(R.string.url_home), webView.getUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        device.back();
        assertEquals(device.activity().getString(R.string.msg_exit_request), ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next back only asks again and main stays;
        // 1900 ms later is within the window and closes the app.
        device.run(2100);
        device.back();
        assertTrue(device.activity() instanceof ActivityMain);
        device.run(1900);
        device.back();
        assertNull(device.activity());
    }

    @Test
    public void webScreenShowsTitleAndUrlRefreshesAndWalksBack() throws Exception {
        Device device = startAtMain();
        // The web screen is an activity of the app itself, so after one step Device shows it on
        // top of main.
        AppUtils.startWebViewActivity(device.activity(), "공지", PAGE, null);
        device.run(100);
        ActivityWebView screen = (ActivityWebView) device.activity();
        assertEquals("공지", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        WebView webView = webView(device);
        assertEquals(PAGE, webView.getUrl());

        failPage(webView, PAGE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_message).getVisibility());
        // As on main, the first refresh after the failure loads instead of reloading and the
        // second one reloads.
        screen.onRefresh();
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        screen.onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        loadPages(webView);
        // Pushing PAGE and then PAGE?next gives one step of history, so the first back returns to
        // PAGE and the second, with nothing earlier, closes the web screen.
        shadowOf(webView).pushEntryToHistory(PAGE);
        webView.loadUrl(PAGE + "?next");
        pageLoaded(device, webView);
        device.back();
        assertEquals(PAGE, webView.getUrl());
        device.back();
        assertTrue(device.activity() instanceof ActivityMain);

        // The form without a title leaves the title text empty.
        AppUtils.startWebViewActivity(device.activity(), PAGE);
        device.run(100);
        assertEquals("", ((TextView) device.activity().findViewById(R.id.text_title)).getText().toString());
        click(device, R.id.btn_back);
        assertTrue(device.activity() instanceof ActivityMain);
    }

    @Test
    public void webScreenClosesAtOnceWithoutALink() {
        // A null link, a non-http(s) scheme and plain text all make the screen finish inside
        // onCreate; it is built directly, without Device, since it never shows.
        for (String url : new String[] {null, "ftp://tablet-service.example/file", "notice"}) {
            Intent intent = new Intent().putExtra(Properties.EXTRA_CONTENT, url);
            Activity screen = Robolectric.buildActivity(ActivityWebView.class, intent).create().get();
            assertTrue(screen.isFinishing());
        }
    }

}
