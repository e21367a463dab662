/*
 * Handles a WebView's chrome events: progress bar updates, new-window requests, a file chooser
 * with optional camera capture, and full-screen video. The constructor registers a file-result
 * launcher and a permission launcher on the given AppCompatActivity or Fragment. onShowFileChooser
 * stores the callback, WebView and params in fields; once every permission is granted,
 * permissionProcess re-enters it with those stored values, and fileProcess hands the picked or
 * captured Uri back and clears the callback. onShowCustomView and onHideCustomView pair up through
 * mCustomView, saving and then restoring system UI visibility and orientation.
 */
package com.normelix.android.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normelix.android.R;
import com.normelix.android.fragment.DialogFragmentWebView;
import com.normelix.android.utils.AppUtils;
import com.normelix.android.utils.CommonUtils;
import com.normelix.android.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomWebChromeClient extends WebChromeClient {

    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private final FragmentManager fragmentManager;
    private final ProgressBar progress;
    private Activity activity;
    /**
     * The WebView's pending file reply; each path that answers it sets it back to null so the next
     * chooser starts fresh.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private WebView webView;
    private WebChromeClient.FileChooserParams fileChooserParams;
    private ActivityResultLauncher<Intent> startActivityForFile;
    private ActivityResultLauncher<String[]> startActivityForPermission;
    /**
     * FileProvider Uri of the capture target, used by fileProcess when the camera returns
     * RESULT_OK with no data Intent.
     */
    private Uri cameraFileUri;

    private View mCustomView;
    private FrameLayout mFullscreenContainer;
    private CustomViewCallback mCustomViewCallback;
    private int mOriginalOrientation;
    private int prevSystemUiVisibility;

    /**
     * Any callbackData other than an AppCompatActivity or Fragment leaves activity and both
     * launchers null, and onShowFileChooser then returns at once.
     */
    public CustomWebChromeClient(Object callbackData, FragmentManager fragmentManager, ProgressBar progress) {
        this.fragmentManager = fragmentManager;
        this.progress = progress;
        if (callbackData instanceof AppCompatActivity) {
            this.activity = (Activity) callbackData;
            startActivityForFile = ((AppCompatActivity) callbackData).registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::fileProcess);
            startActivityForPermission = ((AppCompatActivity) callbackData).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::permissionProcess);
        } else if (callbackData instanceof Fragment) {
            this.activity = ((Fragment) callbackData).getActivity();
            startActivityForFile = ((Fragment) callbackData).registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::fileProcess);
            startActivityForPermission = ((Fragment) callbackData).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::permissionProcess);
        }
    }

    /**
     * On RESULT_OK a missing data Intent is treated as a camera capture and replaced by one
     * carrying cameraFileUri, which parseResult turns into the Uri array; any other result answers
     * null.
     */
    private void fileProcess(ActivityResult activityResult) {
        CommonUtils.debug("########## fileProcess :: %s", activityResult);
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent intent = activityResult.getData();
            if (intent == null) {
                intent = new Intent();
                intent.setData(cameraFileUri);
            }
            CommonUtils.debug("########## action : %s", intent.getAction());
            CommonUtils.debug("########## getData : %s", intent.getData());
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(activityResult.getResultCode(), intent);
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        }
    }

    /**
     * A null map or any denied permission ends the chooser with null; when all are granted, the
     * stored webView, callback and params re-run onShowFileChooser from the start.
     */
    private void permissionProcess(Map<String, Boolean> resultMap) {
        if (resultMap == null || resultMap.containsValue(false)) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            return;
        }
        onShowFileChooser(webView, mFilePathCallback, fileChooserParams);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progress == null) {
            return;
        }
        progress.setProgress(newProgress);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // A tapped anchor link opens in a new DialogFragmentWebView and resultMsg is never sent.
        // Any other request gets a plain Dialog whose fresh WebView is handed back through the
        // WebViewTransport, so the page's new window renders there. Returning true in both cases
        // claims the request.
        if (view.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            String url = view.getHitTestResult().getExtra();
            if (url != null) {
                DialogFragmentWebView.newInstance(url).show(fragmentManager, null);
            }
        } else {
            Dialog dialog = new Dialog(view.getContext(), R.style.AppTheme);
            WebView newWebView = new WebView(view.getContext());
            AppUtils.setWebViewSetting(newWebView);
            dialog.setContentView(newWebView);
            dialog.show();
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
        }
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (startActivityForFile == null) return true;

        mFilePathCallback = filePathCallback;
        this.webView = webView;
        this.fileChooserParams = fileChooserParams;

        try {
            Intent intent = fileChooserParams.createIntent();
            // The platform chooser wraps the page's own picker intent with an empty title so
            // camera options can be added beside it.
            intent = Intent.createChooser(intent, "");

            // CAMERA is always requested for capture, and WRITE_EXTERNAL_STORAGE only on API 29
            // and below.
            if (fileChooserParams.isCaptureEnabled()) {
                List<String> list = new ArrayList<>();
                list.add(Manifest.permission.CAMERA);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                String[] missPermission = list.toArray(new String[0]);

                // When requestPermissions returns false, the method returns without launching and
                // leaves mFilePathCallback pending for permissionProcess.
                if (PermissionUtils.requestPermissions(activity, startActivityForPermission, missPermission)) {
                    String type = null;
                    String action = null;
                    for (String acceptType : fileChooserParams.getAcceptTypes()) {
                        if (acceptType.contains("image/")) {
                            type = "jpg";
                            action = MediaStore.ACTION_IMAGE_CAPTURE;
                        } else if (acceptType.contains("video/")) {
                            type = "mp4";
                            action = MediaStore.ACTION_VIDEO_CAPTURE;
                        } else {
                            mFilePathCallback.onReceiveValue(null);
                            mFilePathCallback = null;
                            return true;
                        }
                    }

                    // The capture target has a fixed name in the external cache dir, so each
                    // capture overwrites the last; its Uri comes from the packageName plus
                    // ".fileprovider" authority.
                    File tempFile = new File(activity.getExternalCacheDir(), "sample." + type);
                    cameraFileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", tempFile);

                    Intent outIntent = new Intent(action);
                    outIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
                    // EXTRA_INITIAL_INTENTS lists the camera intent as an extra choice next to the
                    // file pickers.
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{outIntent});
                } else {
                    return true;
                }
            }

            startActivityForFile.launch(intent);
        } catch (ActivityNotFoundException e) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            Toast.makeText(activity, "Cannot open file chooser", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // A small blank 10 by 10 bitmap replaces the default video poster.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // While one custom view is showing, a second one is refused by telling its callback at
        // once that it is hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Orientation and system UI flags are saved here so that onHideCustomView can put them
        // back.
        mOriginalOrientation = activity.getRequestedOrientation();
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();

        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        prevSystemUiVisibility = decor.getSystemUiVisibility();
        mFullscreenContainer = new FullscreenHolder(activity);
        mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.setSystemUiVisibility(flag);
        decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
        mCustomView = view;
        setFullscreen(true);
        mCustomViewCallback = callback;
        super.onShowCustomView(view, callback);
    }

    /**
     * This overload ignores requestedOrientation; setFullscreen picks the orientation instead.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Without a shown custom view there is nothing to undo, so repeated hide calls are
        // harmless.
        if (mCustomView == null) {
            return;
        }
        setFullscreen(false);
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(prevSystemUiVisibility);
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        // setFullscreen(false) forced portrait above, so the saved orientation is restored last
        // and is the one that stays.
        mCustomViewCallback.onCustomViewHidden();
        activity.setRequestedOrientation(mOriginalOrientation);
    }

    /**
     * Enabling sets FLAG_FULLSCREEN and sensor orientation so video can rotate. Disabling clears
     * the flag, resets the custom view's UI flags while mCustomView is still set, and forces
     * portrait.
     */
    private void setFullscreen(boolean enabled) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (enabled) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (mCustomView != null) {
                mCustomView.setSystemUiVisibility(0);
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        win.setAttributes(winParams);
    }

    /**
     * Black full-screen holder whose onTouchEvent consumes every touch, so touches it receives
     * stop there and do not reach the views beneath.
     */
    private static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
}
