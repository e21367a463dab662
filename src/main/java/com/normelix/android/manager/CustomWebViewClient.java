/*
 * Routes WebView navigation and downloads. http and file URLs load in the WebView; other schemes
 * are parsed as intents and launched, with a store fallback; downloads go to DownloadManager. The
 * constructor installs this object as the WebView's download listener and registers a permission
 * launcher on the AppCompatActivity or Fragment. onDownloadStart saves the request details in
 * fields so the launcher's callback can replay the download once permission is granted.
 */
package com.normelix.android.manager;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.normelix.android.R;
import com.normelix.android.utils.CommonUtils;
import com.normelix.android.utils.DialogUtils;
import com.normelix.android.utils.PermissionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomWebViewClient extends WebViewClient implements DownloadListener {

    private final Activity activity;
    private ActivityResultLauncher<String[]> requestPermissionLauncher;
    private String downUrl;
    private String downUserAgent;
    private String downContentDisposition;
    private String downMimeType;
    private long downContentLength;

    public CustomWebViewClient(Activity activity, Object callbackData, WebView webView) {
        this.activity = activity;
        webView.setDownloadListener(this);

        if (callbackData instanceof AppCompatActivity) {
            // A null map or full grant replays the saved download through onDownloadStart; any
            // denial only shows a toast.
            requestPermissionLauncher = ((AppCompatActivity) callbackData).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), resultMap -> {
                if (resultMap != null && resultMap.containsValue(false)) {
                    DialogUtils.showSimpleToast(activity, R.string.msg_require_permission);
                } else {
                    onDownloadStart(downUrl, downUserAgent, downContentDisposition, downMimeType, downContentLength);
                }
            });
        } else if (callbackData instanceof Fragment) {
            requestPermissionLauncher = ((Fragment) callbackData).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), resultMap -> {
                if (resultMap != null && resultMap.containsValue(false)) {
                    DialogUtils.showSimpleToast(activity, R.string.msg_require_permission);
                } else {
                    onDownloadStart(downUrl, downUserAgent, downContentDisposition, downMimeType, downContentLength);
                }
            });
        }

    }

    @Override
    public void onDownloadStart(String url, String userAgent, final String contentDisposition, String mimeType, long contentLength) {
        downUrl = url;
        downUserAgent = userAgent;
        downContentDisposition = contentDisposition;
        downMimeType = mimeType;
        downContentLength = contentLength;

        // Above API 29 no storage permission is asked; otherwise the download starts only when
        // requestPermissions returns true, and else waits for the launcher callback.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            startDownload();
        } else if (PermissionUtils.requestPermissions(activity, requestPermissionLauncher, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startDownload();
        }
    }

    private void startDownload() {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downUrl));

            // For attachment; filename="report.pdf" this yields report.pdf; with no filename= the
            // pattern does not match and returns the string unchanged, so the equals check falls
            // back to guessFileName.
            String fileName = downContentDisposition.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1");
            if (downContentDisposition.equals(fileName)) {
                fileName = URLUtil.guessFileName(downUrl, downContentDisposition, downMimeType);
            }

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file lands under the public Downloads directory, and the notification stays
            // after completion.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm != null) {
                dm.enqueue(request);
                Toast.makeText(activity, "파일을 다운로드 합니다.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            CommonUtils.debug(e);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        CommonUtils.debug("########## shouldOverrideUrlLoading : %s", url);
        // handleUrl returning true stops the WebView from loading the URL; false leaves the
        // decision to the default client.
        return handleUrl(url) || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        CommonUtils.debug("########## shouldOverrideUrlLoading : %s", url);
        return handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
    }

    private boolean handleUrl(String url) {
        try {
            String customUrl = url.toLowerCase();
            if (customUrl.startsWith("http") || customUrl.startsWith("file")) {
                return false;
            } else {
                // Clearing the component and selector and adding BROWSABLE means the target is
                // chosen by the intent's action and data, not by a component named in the URL.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            CommonUtils.debug(e);
            Toast.makeText(activity, R.string.msg_not_exist_application, Toast.LENGTH_SHORT).show();
            if (url.contains("#Intent;")) {
                Pattern packagePattern = Pattern.compile("(package=)(.+?)(;end)");
                Matcher matcher = packagePattern.matcher(url);
                while (matcher.find()) {
                    String packageName = matcher.group(2);
                    if (packageName != null) {
                        CommonUtils.moveMarket(activity, packageName, false);
                    }
                    break;
                }
            }
            return true;
        }
    }
}
