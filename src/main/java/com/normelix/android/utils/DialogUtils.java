/*
 * Shows AlertDialogs and short toasts on an Activity. Every method first returns without showing
 * anything when the context is null or its Activity is finishing; the cast means a non-null
 * context must be an Activity. The int overloads treat 0 as no title, the String ones treat null
 * that way. Simple and confirm dialogs are not cancelable, so only a button closes them; custom
 * dialogs keep the builder's default and can be dismissed by back or an outside tap.
 */
package com.normelix.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

/**
 * Final with a private constructor: only its static methods are used, and it cannot be created or
 * extended.
 */
public final class DialogUtils {

    /**
     * 기본 dialog 생성
     */
    public static void showSimpleDialog(Context context, int title, int sub, DialogInterface.OnClickListener listener) {
        showSimpleDialog(context, title, sub, android.R.string.ok, listener);
    }

    /**
     * 기본 dialog 생성 - 버튼 텍스트 변경 가능
     */
    public static void showSimpleDialog(Context context, int title, int sub, int btnTxt, DialogInterface.OnClickListener listener) {
        // The null test runs first so the cast is never reached on null; a finishing Activity gets
        // no dialog rather than one attached to a window that is going away.
        if ((context == null) || (((Activity) context).isFinishing())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 0 is never a valid resource id, so it stands for no title.
        if (title != 0) {
            builder.setTitle(title);
        }

        // A null listener still gives a button that just closes the dialog.
        builder.setCancelable(false).setMessage(sub).setPositiveButton(btnTxt, listener).show();
    }

    /**
     * 기본 dialog 생성 - String 적용
     */
    public static void showSimpleDialog(Context context, String title, String sub, DialogInterface.OnClickListener listener) {
        if ((context == null) || (((Activity) context).isFinishing())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setCancelable(false).setMessage(sub).setPositiveButton(android.R.string.ok, listener).show();
    }

    /**
     * 확인/취소 가능한 컨펌 dialog 생성
     */
    public static void showConfirmDialog(Context context, int title, int sub, DialogInterface.OnClickListener listener) {
        // The cancel button gets no listener, so pressing it only closes the dialog.
        showConfirmDialog(context, title, sub, android.R.string.ok, listener, android.R.string.cancel, null);
    }

    public static void showConfirmDialog(Context context, int title, int sub, int positiveBtnTxt, DialogInterface.OnClickListener positiveListener, int negativeBtnTxt,
                                         DialogInterface.OnClickListener negativeListener) {
        if ((context == null) || (((Activity) context).isFinishing())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != 0) {
            builder.setTitle(title);
        }

        builder.setCancelable(false).setMessage(sub).setPositiveButton(positiveBtnTxt, positiveListener).setNegativeButton(negativeBtnTxt, negativeListener).show();
    }

    /**
     * 확인/취소 가능한 컨펌 dialog 생성 - String 적용
     */
    public static void showConfirmDialog(Context context, String title, String sub, DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, title, sub, android.R.string.ok, listener, android.R.string.cancel, null);
    }

    public static void showConfirmDialog(Context context, String title, String sub, int positiveBtnTxt, DialogInterface.OnClickListener positiveListener, int negativeBtnTxt,
                                         DialogInterface.OnClickListener negativeListener) {
        if ((context == null) || (((Activity) context).isFinishing())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setCancelable(false).setMessage(sub).setPositiveButton(positiveBtnTxt, positiveListener).setNegativeButton(negativeBtnTxt, negativeListener).show();
    }

    /**
     * 커스텀 뷰 custom dialog 생성
     */
    public static void showCustomDialog(Context context, int title, View dialogView, DialogInterface.OnClickListener listener) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != 0) {
            builder.setTitle(title);
        }

        // Cancelable here, so back or an outside tap closes it without calling the listener.
        builder.setView(dialogView).setPositiveButton(android.R.string.ok, listener).show();
    }

    /**
     * 커스텀 뷰 custom dialog 생성
     */
    @Nullable
    public static Dialog showCustomDialog(Context context, int title, int message, View dialogView, int positiveBtnTxt, DialogInterface.OnClickListener positiveListener,
                                          int negativeBtnTxt, DialogInterface.OnClickListener negativeListener) {
        // Returns null when skipped, which callers must check before using the dialog.
        if (context == null || ((Activity) context).isFinishing()) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != 0) {
            builder.setTitle(title);
        }

        if (message != 0) {
            builder.setMessage(message);
        }

        // The shown dialog is returned so the caller can dismiss it or reach its buttons later.
        return builder.setView(dialogView).setPositiveButton(positiveBtnTxt, positiveListener).setNegativeButton(negativeBtnTxt, negativeListener).show();
    }

    public static void showSimpleToast(Context context, int message) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        // Message 0 means nothing to show, so no toast appears.
        if (message == 0) {
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private DialogUtils() {
    }

}
