/*
 * Checks the main WebView's clients by calling the WebViewClient, WebChromeClient and download
 * listener set on the view, as the web engine would. It covers links kept in the view or sent out
 * as intents with a store fallback, download requests and their file names, page progress and new
 * windows, the file chooser with and without camera capture and its permission, and full-screen
 * video. Intents leaving the app are read from device.outsideIntents, and results come back
 * through receiveResult.
 */
package com.normelix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.normelix.android.fragment.DialogFragmentWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

public class WebClientsTest extends AppTestBase {

    private static final String FILE_URL = "https://tablet-service.example/files/report.pdf";

    /**
     * Set by startMain, which each test calls first; the helpers below read these fields.
     */
    private Device device;
    private Activity activity;
    private WebView webView;
    /**
     * Each value handed to the file chooser's callback, in order; a null entry means the chooser
     * ended with nothing picked.
     */
    private final List<Uri[]> chosen = new ArrayList<>();

    private void startMain() throws Exception {
        device = startAtMain();
        activity = device.activity();
        webView = activity.findViewById(R.id.web_view);
    }

    private WebViewClient viewClient() {
        return shadowOf(webView).getWebViewClient();
    }

    private WebChromeClient chromeClient() {
        return shadowOf(webView).getWebChromeClient();
    }

    private Intent lastOutsideIntent() {
        // Most recent intent recorded in device.outsideIntents; fails if none was recorded.
        return device.outsideIntents.get(device.outsideIntents.size() - 1);
    }

    /**
     * What the web engine hands over for an input of type file.
     */
    private void showFileChooser(boolean capture) throws Exception {
        chromeClient().onShowFileChooser(webView, chosen::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        device.run(100);
    }

    @Test
    public void linksStayInTheWebViewOrOpenAsIntentsWithStoreFallback() throws Exception {
        startMain();
        // Web and packaged asset URLs return false so the WebView loads them itself; a tel: link
        // returns true and goes out as an intent with the same data string.
        assertFalse(viewClient().shouldOverrideUrlLoading(webView, "https://tablet-service.example/a"));
        assertFalse(viewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/a.html"));
        assertTrue(viewClient().shouldOverrideUrlLoading(webView, "tel:0212345678"));
        device.run(100);
        assertEquals("tel:0212345678", lastOutsideIntent().getDataString());

        // From here startActivity throws for intents that resolve to nothing, and only the store
        // page for com.example.scanner is given a handler.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.scanner")), store);
        int before = device.outsideIntents.size();

        // payapp: has no handler, so the app shows msg_not_exist_application and no intent is
        // recorded.
        assertTrue(viewClient().shouldOverrideUrlLoading(webView, "payapp://pay?id=1"));
        device.run(100);
        assertEquals(activity.getString(R.string.msg_not_exist_application), ShadowToast.getTextOfLatestToast());
        assertEquals(before, device.outsideIntents.size());

        // An intent: URI whose target isn't installed falls back to the store page for its package
        // attribute, com.example.scanner.
        assertTrue(viewClient().shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        device.run(100);
        assertEquals("market://details?id=com.example.scanner", lastOutsideIntent().getDataString());
    }

    @Test
    public void downloadIsQueuedUnderTheContentDispositionNameElseTheGuessedOne() throws Exception {
        startMain();
        // The first call gives a quoted Content-Disposition filename with a space and Korean text;
        // the second gives none, and the name then matches the URL's last segment, report.pdf.
        shadowOf(webView).getDownloadListener().onDownloadStart(FILE_URL, "agent", "attachment; filename=\"분기 보고서.pdf\"", "application/pdf", 1024);
        shadowOf(webView).getDownloadListener().onDownloadStart(FILE_URL, "agent", "attachment", "application/pdf", 1024);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(manager).getRequestCount());
        // Both are queued with DownloadManager; each destination path ends in the chosen name, and
        // the request URI is the download URL.
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath().endsWith("/분기 보고서.pdf"));
        assertTrue(shadowOf(shadowOf(manager).getRequest(1)).getDestination().getPath().endsWith("/report.pdf"));
        assertEquals(Uri.parse(FILE_URL), shadowOf(shadowOf(manager).getRequest(1)).getUri());
    }

    @Test
    public void progressFollowsThePageAndNewWindowsOpen() throws Exception {
        startMain();
        chromeClient().onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());

        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, FILE_URL));
        // A user-gesture popup on a link, with no result message, opens that link in a
        // DialogFragmentWebView, the first fragment on the activity.
        assertTrue(chromeClient().onCreateWindow(webView, false, true, null));
        device.run(100);
        DialogFragmentWebView window = (DialogFragmentWebView) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        assertEquals(FILE_URL, ((WebView) window.getView()).getUrl());

        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        List<Object> handedBack = new ArrayList<>();
        // Without a link URL the new view goes back to the engine through the message's
        // WebViewTransport; the handler records msg.obj on delivery, and the new WebView sits
        // inside the shown dialog's window.
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper(), msg -> handedBack.add(msg.obj)));
        resultMsg.obj = webView.new WebViewTransport();
        assertTrue(chromeClient().onCreateWindow(webView, false, false, resultMsg));
        device.run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView newWebView = ((WebView.WebViewTransport) handedBack.get(0)).getWebView();
        assertSame(dialog.getWindow().getDecorView(), newWebView.getRootView());

        int windows = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments().size();
        // A tel: link from a popup adds no fragment and leaves the main activity in front.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "tel:0212345678"));
        assertTrue(chromeClient().onCreateWindow(webView, false, true, null));
        device.run(100);
        assertEquals(windows, ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments().size());
        assertSame(activity, device.activity());
    }

    @Test
    public void fileChooserHandsThePickedFileBackOrNothingWhenCancelled() throws Exception {
        startMain();
        showFileChooser(false);
        // Without capture the app starts an ACTION_CHOOSER intent; RESULT_OK with data gives the
        // callback that one URI.
        Intent chooser = lastOutsideIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, chosen.get(0));

        showFileChooser(false);
        // Cancelling gives the callback null rather than an empty array.
        shadowOf(activity).receiveResult(lastOutsideIntent(), Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(1));
    }

    @Test
    public void captureAsksForTheCameraThenOffersItWithAFileProviderUri() throws Exception {
        startMain();
        showFileChooser(true);
        // With capture on, the CAMERA permission is requested first.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // The denial comes back as the result of the permission request intent, with names and
        // codes in its extras; the callback is then called once with null.
        shadowOf(activity).receiveResult(lastOutsideIntent(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));

        showFileChooser(true);
        request = shadowOf(activity).getLastRequestedPermission();

        // The second time the permission is granted both in the shadow app and through
        // onRequestPermissionsResult, after which the chooser opens.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        device.run(100);
        Intent chooser = lastOutsideIntent();
        // The camera intent is the chooser's first initial intent, and its EXTRA_OUTPUT is a
        // FileProvider content URI for sample.jpg under external_cache.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.normelix.android.fileprovider/external_cache/sample.jpg", output.toString());

        // RESULT_OK with no data is taken as the camera result, so the callback gets the output
        // URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {output}, chosen.get(1));
    }

    @Test
    public void fullScreenVideoCoversTheWindowAndLeavingRestoresIt() throws Exception {
        startMain();
        // A non-default orientation is set first so its restore at the end can be told apart from
        // SENSOR.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        View video = new View(activity);
        boolean[] hidden = {false};

        // Showing the video adds one child to the decor view, a container holding the video, sets
        // FLAG_FULLSCREEN and switches to sensor orientation.
        chromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(children + 1, decor.getChildCount());
        assertSame(decor, video.getParent().getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // Hiding calls the engine's callback, removes that child, clears the flag and puts back
        // the orientation set before showing.
        chromeClient().onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(children, decor.getChildCount());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

}
