/*
 * Static helpers that the activities call directly; none keeps state beyond the log tag. Most
 * failures turn into a fallback instead of an exception: a missing store app falls back to the web
 * store page, a failed package lookup gives null, and text that is not a number gives the caller's
 * default.
 */
package com.normelix.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.webkit.URLUtil;

/**
 * 공통 유틸 함수
 */
public class CommonUtils {

    private static final String TAG = "normelix";

    /**
     * 디버그 로그
     */
    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void debug(Throwable e) {
        Log.d(TAG, e.toString(), e);
    }

    /**
     * 설치된 앱의 versionName, 알 수 없으면 null
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package details; the catch covers the lookup failing, and
            // versionName itself can still be null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            debug(e);
            return null;
        }
    }

    /**
     * 이 앱의 마켓 페이지로 이동하고 화면을 닫는다.
     */
    public static void moveMarket(Activity activity) {
        moveMarket(activity, activity.getPackageName(), true);
    }

    /**
     * 마켓 앱이 없으면 웹 마켓 페이지를 연다.
     */
    public static void moveMarket(Activity activity, String packageName, boolean isFinish) {
        try {
            // The market scheme needs a store app; with none installed startActivity throws
            // ActivityNotFoundException and the web page is tried instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        if (isFinish) {
            activity.finish();
        }
    }

    /**
     * http 또는 https 주소 여부
     */
    public static boolean checkLinkable(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * 공유하기
     */
    public static void onShare(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * null 또는 빈 문자열 여부
     */
    public static boolean checkNull(String text) {
        // Only null and "" count; a string of spaces is not empty here.
        return text == null || text.isEmpty();
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * 숫자가 아니면 defaultValue
     */
    public static int parseInt(String text, int defaultValue) {
        try {
            // Integer.parseInt throws on null, "", "1.5" or a value outside int range, so
            // parseInt("12a", 0) gives 0 while parseInt("-7", 0) gives -7.
            return Integer.parseInt(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }

}
