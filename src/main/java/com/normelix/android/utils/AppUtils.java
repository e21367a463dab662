/*
 * Static helpers shared across screens: padding the content root by the system-bar insets on
 * Android 15 and later, holding the latest VersionInfo in a static field that lives only in memory
 * until replaced, opening ActivityWebView for content that passes CommonUtils.checkLinkable,
 * comparing dotted numeric version strings, and applying one WebView configuration that also reads
 * the saved text-zoom level and opens cookie access. getIntVersion feeds checkVersionHigher; the
 * other helpers work on their own.
 */
package com.normelix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.normelix.android.Properties;
import com.normelix.android.activity.ActivityWebView;
import com.normelix.android.data.VersionInfo;

/**
 * App 관련 유틸 함수
 */
public class AppUtils {

    // 버전 정보
    private static VersionInfo versionInfo;

    /**
     * android 15+에서 edge to edge ui를 위한 Inset contents padding
     */
    public static void setupWindowInsets(Activity activity) {
        // VANILLA_ICE_CREAM is API 35; on older releases no listener is set and the layout keeps
        // its default insets handling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return;

        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content),
                new OnApplyWindowInsetsListener() {
                    @NonNull
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat windowInsets) {
                        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()); // get the system bars
                        // Padding the content root by the system-bar insets keeps views out from
                        // under the status and navigation bars; returning the insets unconsumed
                        // lets child views still receive them.
                        v.setPadding(insets.left, insets.top, insets.right, insets.bottom); // set the padding
                        return windowInsets; // return the original insets
                    }
                });
    }

    /**
     * 버전 정보를 갱신한다.
     */
    public static void setVersionInfo(VersionInfo version) {
        versionInfo = version;
    }

    /**
     * 버전 정보를 반환한다.
     */
    public static VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * webview activity 실행
     */
    public static void startWebViewActivity(Activity act, final String content) {
        startWebViewActivity(act, null, content, null);
    }

    /**
     * webview activity 실행
     */
    public static void startWebViewActivity(Activity act, String title, String content, String postData) {
        // Nothing starts when the content fails checkLinkable, and the caller gets no sign of it.
        if (!CommonUtils.checkLinkable(content)) return;

        Intent i = new Intent(act, ActivityWebView.class);
        i.putExtra(Properties.EXTRA_TITLE, title);
        i.putExtra(Properties.EXTRA_CONTENT, content);
        // POSTDATA is added only when given, so the started screen finds the extra absent rather
        // than null.
        if (postData != null) {
            i.putExtra(Properties.EXTRA_POSTDATA, postData);
        }
        act.startActivity(i);
    }

    /**
     * 버전 정보 비교. higher 여부
     */
    public static boolean checkVersionHigher(String standard, String target) {
        // True only when standard is strictly newer than target, compared part by part: "1.10.0"
        // vs "1.9.5" gives true at 10 > 9, "1.2.1" vs "1.2" gives true once target runs out of
        // parts, while "1.2" vs "1.2.1", equal versions and unparseable strings give false.
        boolean result = false;
        int[] standardInt = getIntVersion(standard);
        int[] targetInt = getIntVersion(target);
        if (standardInt == null || targetInt == null) return false;

        for (int i = 0; i < standardInt.length; i++) {
            if (targetInt.length <= i) {
                result = true;  // standard version is higher
                break;
            }
            if (standardInt[i] > targetInt[i]) {
                result = true;
                break;
            } else if (standardInt[i] < targetInt[i]) {
                break;
            }
        }
        return result;
    }

    /**
     * Splits on literal dots and parses each part; any part that is not a plain integer, such as
     * "1.2b" or the empty part in "1..2", makes the whole result null.
     */
    private static int[] getIntVersion(String version) {
        if (version == null) return null;
        String[] versionStr = version.split("\\.");
        int[] result = null;
        try {
            result = new int[versionStr.length];
            for (int i = 0; i < versionStr.length; i++) {
                result[i] = Integer.parseInt(versionStr[i]);
            }
        } catch (Exception e) {
            CommonUtils.debug(e);
            result = null;
        }
        return result;
    }

    /**
     * 기본 웹뷰 설정 변경 처리
     */
    public static void setWebViewSetting(WebView wv) {
        setWebViewSetting(wv, true, false);
    }

    public static void setWebViewSetting(WebView wv, boolean isSupportMultipleWindow, boolean isBuiltInZoomControls) {
        wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setGeolocationEnabled(true);
        wv.getSettings().setSupportMultipleWindows(isSupportMultipleWindow);
        if (isBuiltInZoomControls) {
            wv.getSettings().setSupportZoom(true);
            wv.getSettings().setBuiltInZoomControls(true);
            wv.getSettings().setDisplayZoomControls(false);
        }
        wv.getSettings().setNeedInitialFocus(false);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Safe browsing and renderer priority exist only from API 26; with waivedWhenNotVisible
        // true the bound priority is dropped while the WebView is not visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wv.getSettings().setSafeBrowsingEnabled(true);
            wv.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        wv.getSettings().setUserAgentString(wv.getSettings().getUserAgentString() + ";mbnapp");
        // set text zoom
        SharedPreferences pref = wv.getContext().getSharedPreferences(Properties.PREF_FILE, Context.MODE_PRIVATE);
        // Text zoom is a percentage; 100, the default when nothing is saved, shows text at normal
        // size.
        int level = pref.getInt(Properties.PREF_WEBFONT_LEVEL, 100);
        wv.getSettings().setTextZoom(level);

        // 쿠키 및 서드파티 쿠키 허용
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are a per-WebView setting, so this WebView is passed; flush writes
        // the current cookies to persistent storage.
        cookieManager.setAcceptThirdPartyCookies(wv, true);
        cookieManager.flush();
    }

}
