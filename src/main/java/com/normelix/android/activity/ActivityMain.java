/*
 * Main browser screen: one WebView opens the home URL and a toolbar of home, back, forward,
 * refresh, share and settings buttons drives it. The anonymous web view client subclass toggles
 * the progress bar and the error message on each load, updates the back and forward buttons, and
 * records a failed main-frame URL that the refresh button loads again. Settings opens through an
 * activity result launcher, and RESULT_OK reapplies the web view settings. Back walks the web
 * history before handing over to BackPressCloseHandler.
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.normelix.android.R;
import com.normelix.android.manager.BackPressCloseHandler;
import com.normelix.android.manager.CustomWebChromeClient;
import com.normelix.android.manager.CustomWebViewClient;
import com.normelix.android.utils.AppUtils;
import com.normelix.android.utils.CommonUtils;

public class ActivityMain extends AppCompatActivity implements View.OnClickListener {

    /**
     * Selected means no history that way; set by goHome and refreshed in onPageFinished.
     */
    private View btnPrev, btnNext;

    private WebView mWebView;

    private ProgressBar progress;

    private View textMessage;

    /**
     * URL of the last main-frame load that failed; refresh loads it once and clears it, and while
     * null refresh reloads the current page.
     */
    private String failedUrl;

    private BackPressCloseHandler backPressCloseHandler;

    private ActivityResultLauncher<Intent> resultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setupWindowInsets(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        backPressCloseHandler = new BackPressCloseHandler(this);

        findViewById(R.id.btn_home).setOnClickListener(this);
        btnPrev = findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(this);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);

        progress = findViewById(R.id.progress);

        textMessage = findViewById(R.id.text_message);

        mWebView = findViewById(R.id.web_view);

        AppUtils.setWebViewSetting(mWebView, true, true);
        mWebView.setWebChromeClient(new CustomWebChromeClient(this, getSupportFragmentManager(), progress));
        mWebView.setWebViewClient(new CustomWebViewClient(this, this, mWebView) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
                // INVISIBLE hides the message but keeps its layout space.
                if(textMessage.getVisibility() == View.VISIBLE) {
                    textMessage.setVisibility(View.INVISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                // Selected state marks the navigation button as unavailable
                btnPrev.setSelected(!view.canGoBack());
                btnNext.setSelected(!view.canGoForward());
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A page that fails to load shows the message and is remembered for the refresh button.
                if(request.isForMainFrame()) {
                    failedUrl = request.getUrl().toString();
                    textMessage.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, request, error);
            }

        });

        // Registered during onCreate, since the activity result API refuses registration once the
        // activity has started.
        initActivityResultLauncher();

        goHome();

    }

    private void initActivityResultLauncher() {

        // Reapply web view settings when the settings screen reports a change
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == RESULT_OK) {
                // ActivitySetting sets RESULT_OK whenever a new text zoom level is saved.
                AppUtils.setWebViewSetting(mWebView);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // Closes the screen when the web view reports no current URL at resume time.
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
        mWebView.clearHistory();
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // At the first page the close handler takes over, and without one the default back
        // behaviour applies.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
        else if(backPressCloseHandler == null) {
            super.onBackPressed();
        } else {
            backPressCloseHandler.onBackPressed();
        }
    }

    private void goHome() {
        mWebView.clearHistory();
        // Both buttons start as unavailable; onPageFinished then sets them from the real history.
        btnPrev.setSelected(true);
        btnNext.setSelected(true);
        mWebView.loadUrl(getString(R.string.url_home));
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_home) {

            goHome();

        } else if(v.getId() == R.id.btn_prev) {

            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }

        } else if(v.getId() == R.id.btn_next) {

            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }

        } else if(v.getId() == R.id.btn_refresh) {

            // A recorded failed URL that checkLinkable accepts is loaded once and forgotten;
            // otherwise the current page reloads with the progress bar shown.
            if(CommonUtils.checkLinkable(failedUrl)) {
                mWebView.loadUrl(failedUrl);
                failedUrl = null;
            } else {
                if(progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
                mWebView.reload();
            }

        } else if(v.getId() == R.id.btn_share) {

            // Shares two lines: the app name, then the current page URL.
            CommonUtils.onShare(this, getString(R.string.app_name) + "\n" + mWebView.getUrl());

        } else if(v.getId() == R.id.btn_setting) {

            final Intent intent = new Intent(this, ActivitySetting.class);
            // Launched through resultLauncher so its RESULT_OK result is seen.
            resultLauncher.launch(intent);

        }

    }

}
