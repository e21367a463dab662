/*
 * Shows one URL in a full-screen dialog, inside a WebView built in code and wired to the app's
 * custom chrome and view clients. newInstance puts the URL into the arguments, and onCreateView
 * loads it or dismisses. The lifecycle callbacks then pause, resume and finally destroy the
 * WebView, nulling the shared mWebView field so later callbacks skip it.
 */
package com.normelix.android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.normelix.android.Properties;
import com.normelix.android.R;
import com.normelix.android.manager.CustomWebChromeClient;
import com.normelix.android.manager.CustomWebViewClient;
import com.normelix.android.utils.AppUtils;
import com.normelix.android.utils.CommonUtils;

public class DialogFragmentWebView extends DialogFragment {

    private WebView mWebView;

    /**
     * The URL travels in the fragment arguments under Properties.EXTRA_CONTENT, so it is restored
     * with the fragment when it is recreated.
     */
    public static DialogFragmentWebView newInstance(String url) {
        final Bundle args = new Bundle();
        args.putString(Properties.EXTRA_CONTENT, url);
        final DialogFragmentWebView fragment = new DialogFragmentWebView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransBackTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        AppUtils.setWebViewSetting(mWebView);
        // Passing a null ProgressBar makes onProgressChanged skip updates; passing this fragment
        // lets both clients register their result launchers on it.
        mWebView.setWebChromeClient(new CustomWebChromeClient(this, getParentFragmentManager(), null));
        mWebView.setWebViewClient(new CustomWebViewClient(getActivity(), this, mWebView));
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bundle args = getArguments();
        if (args != null) {
            String url = args.getString(Properties.EXTRA_CONTENT);
            // A URL that fails checkLinkable, or missing arguments, closes the dialog right away
            // instead of showing an empty page.
            if (CommonUtils.checkLinkable(url)) {
                mWebView.loadUrl(url);
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }

        return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            // A null current URL after resuming is taken to mean nothing was loaded, so the dialog
            // closes itself.
            if (mWebView.getUrl() == null) {
                dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    /**
     * Cancelling through back or an outside touch frees the WebView before super runs, and nulling
     * the field keeps onPause from touching a destroyed view.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        super.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        mWebView.clearHistory();
        mWebView.destroy();
        mWebView = null;
        super.dismiss();
    }
}
