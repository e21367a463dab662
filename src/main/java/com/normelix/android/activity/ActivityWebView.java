/*
 * Secondary screen that shows one URL in a WebView under a title bar, started with title and
 * content URL extras. It closes at once when checkLinkable rejects the URL; otherwise it sets up
 * the web view as the main screen does, without history buttons. Pull to refresh replaces the
 * refresh button and loads a remembered failed main-frame URL once, else reloads. Back walks the
 * web history before closing.
 */
package com.normelix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normelix.android.Properties;
import com.normelix.android.R;
import com.normelix.android.manager.CustomWebChromeClient;
import com.normelix.android.manager.CustomWebViewClient;
import com.normelix.android.utils.AppUtils;
import com.normelix.android.utils.CommonUtils;

public class ActivityWebView extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    private WebView mWebView;

    private ProgressBar progress;

    private View textMessage;

    /**
     * Last failed main-frame URL; consumed by the next pull to refresh.
     */
    private String failedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	AppUtils.setupWindowInsets(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        final Intent intent = getIntent();

        String title = null;
        String contentUrl = null;

        // With no intent both values stay null, and checkLinkable below then closes the screen.
        if(intent != null) {

            title = intent.getStringExtra(Properties.EXTRA_TITLE);
            contentUrl = intent.getStringExtra(Properties.EXTRA_CONTENT);

        }

        // Returns before any view is looked up, so every field stays null on this path.
        if(!CommonUtils.checkLinkable(contentUrl)) {
            finish();
            return;
        }

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        progress = findViewById(R.id.progress);

        textMessage = findViewById(R.id.text_message);

        mWebView = findViewById(R.id.web_view);
        AppUtils.setWebViewSetting(mWebView, true, true);
        mWebView.setWebChromeClient(new CustomWebChromeClient(this, getSupportFragmentManager(), progress));
        mWebView.setWebViewClient(new CustomWebViewClient(this, this, mWebView) {

        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
                if(textMessage.getVisibility() == View.VISIBLE) {
            		textMessage.setVisibility(View.INVISIBLE);
                }
        		super.onPageStarted(view, url, favicon);
        	}

        	@Override
        	public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
        		super.onPageFinished(view, url);
        	}

        	@Override
        	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A page that fails to load shows the message and is remembered for pull to refresh.
                if(request.isForMainFrame()) {
                    failedUrl = request.getUrl().toString();
                    textMessage.setVisibility(View.VISIBLE);
                }
        		super.onReceivedError(view, request, error);
        	}

        });

        findViewById(R.id.btn_back).setOnClickListener(this);

        // A title that checkNull flags as empty clears the label instead of showing it.
        if(CommonUtils.checkNull(title)) {
            ((TextView)findViewById(R.id.text_title)).setText(null);
        } else {
            ((TextView)findViewById(R.id.text_title)).setText(title);
        }

        mWebView.loadUrl(contentUrl);

    }

    @Override
	public void onResume() {
		super.onResume();
        // Reached only after a full onCreate, because finishing inside onCreate goes straight to
        // onDestroy, so mWebView is set here.
        mWebView.onResume();
        if(mWebView.getUrl() == null) {
            finish();
        }
	}

    @Override
    public void onPause() {
        if(mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The web view is never created when onCreate finishes early
        if(mWebView != null) {
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once; the page progress bar shows the load instead.
        swipeRefreshLayout.setRefreshing(false);
        if(CommonUtils.checkLinkable(failedUrl)) {
            mWebView.loadUrl(failedUrl);
            failedUrl = null;
        } else {
            if(progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
            mWebView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        if(mWebView.canGoBack()) {
            // At the first page, back closes this screen.
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_back) {

            finish();

        }

    }

}
