/*
 * Splash screen that shows an animated logo and then opens ActivityMain once three gates are open:
 * a 1.5 second minimum display, the rooted-device notice dismissed or not needed, and the version
 * step over. Each gate is a boolean field set by its own callback, and every callback then calls
 * goMain, which moves on only when all three are set. The version answer is stored through
 * AppUtils and may raise an update dialog that holds the version gate. A 3 second timer closes
 * that gate when no answer has come at all.
 */
package com.normelix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.normelix.android.R;
import com.normelix.android.data.VersionInfo;
import com.normelix.android.manager.DataAsyncManager;
import com.normelix.android.utils.AppUtils;
import com.normelix.android.utils.CommonUtils;
import com.normelix.android.utils.DialogUtils;
import com.normelix.android.utils.RootChecker;

public class ActivityIntro extends FragmentActivity {

    /**
     * Set by the 1.5 second timer in nextProcess.
     */
    private boolean isDelayed;

    /**
     * True once a non-null version answer arrives, which stops the 3 second fallback from closing
     * the version gate while an update dialog may be up.
     */
    private boolean isGetVersion;
    /**
     * Version gate: set when the answer is null, needs no dialog, the user declines the update, or
     * the 3 second fallback fires.
     */
    private boolean isVersionCheck;

    /**
     * Rooting gate: set at once on a normal device, or only when the notice's button is pressed on
     * a rooted one.
     */
    private boolean isAlertRooting;

    private Handler mHandler;

    /**
     * Read only by the 1.5 second timer, so a destroyed screen does not set its gate.
     */
    private boolean isDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	AppUtils.setupWindowInsets(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

    	FirebaseApp.initializeApp(this);

        mHandler = new Handler();

    	nextProcess();

    }

    @Override
    protected void onStart() {

        super.onStart();

        // Runs on every onStart, so the logo fades in 500 ms after the screen becomes visible.
        mHandler.postDelayed(() -> {
            final View imageLogo = findViewById(R.id.image_logo);
            imageLogo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.intro_logo));
            imageLogo.setVisibility(View.VISIBLE);
        }, 500);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        isDestroyed = true;

    }

    private void nextProcess() {

        checkVersion();

        // Whichever gate opens last makes the goMain call that proceeds; this one cannot open
        // before 1.5 seconds.
        mHandler.postDelayed(() -> {
            if(isDestroyed) {
                return;
            }
            isDelayed = true;
            goMain();
        }, 1500);

    }

    private void checkVersion() {

        // On a rooted device the intro waits for the user to dismiss the notice before it can
        // continue.
        if(RootChecker.checkSuperUser()) {
            DialogUtils.showSimpleDialog(ActivityIntro.this, R.string.label_notice, R.string.msg_device_rooted, (dialog, which) -> {
                isAlertRooting = true;
                goMain();
            });
        } else {
            isAlertRooting = true;
            goMain();
        }

        DataAsyncManager.request(ActivityIntro.this, DataAsyncManager.RequestType.VERSION, data -> {

            // Already closed by the fallback or an earlier answer, so this only retries goMain.
            if(isVersionCheck) {

                goMain();

            } else if(data == null) {

                isVersionCheck = true;

                goMain();

            } else {

                VersionInfo info = (VersionInfo)data;
                CommonUtils.debug("########## Version : %s", info);

                isGetVersion = true;

                AppUtils.setVersionInfo(info);

                // A true result means a dialog is showing, and the gate is then left to that
                // dialog's buttons.
                if(!versionProcess(info)) {
                    isVersionCheck = true;
                    goMain();
                }

            }

        });

        // Fallback when the version request has not answered in time
        mHandler.postDelayed(() -> {
            // Fires only if no answer has arrived; a later answer then takes the first branch of
            // the callback.
            if(!isGetVersion && !isVersionCheck) {
                isVersionCheck = true;
                goMain();
            }
        }, 3000);

    }

    /**
     * Returns true only when it shows an update dialog. Flag 0 shows nothing; otherwise
     * checkVersionHigher compares the offered version with the installed one. Flag 2 shows a
     * single-button dialog that opens the market and never sets the version gate; any other
     * nonzero flag lets "no" set the gate and continue. For example, flag 1 with
     * checkVersionHigher returning true shows the yes/no dialog and returns true.
     */
    private boolean versionProcess(VersionInfo item) {

        if(item.getUpdateFlag() == 0) {
            return false;
        }

        final String versionName = CommonUtils.getVersionName(ActivityIntro.this);

        if(AppUtils.checkVersionHigher(item.getUpdateVersion(), versionName)) {

            if(item.getUpdateFlag() == 2) {

                DialogUtils.showSimpleDialog(this, getString(R.string.label_notice), item.getUpdateMessage(), (dialog, which) -> {
                    CommonUtils.moveMarket(ActivityIntro.this);
                });

            } else {

                DialogUtils.showConfirmDialog(this, getString(R.string.label_notice), item.getUpdateMessage(), android.R.string.yes, (dialog, which) -> {
                    CommonUtils.moveMarket(ActivityIntro.this);
                },  android.R.string.no, (dialog, which) -> {
                    isVersionCheck = true;
                    goMain();
                });

            }

            return true;

        }

        return false;

    }

    private void goMain() {

        // Only continue once the delay, version check and rooting notice are all done, and only once
        if(isDelayed && isVersionCheck && isAlertRooting && !isFinishing()) {

            // finish makes isFinishing true, so gate callbacks that arrive later do not start a
            // second main screen.
            startActivity(new Intent(ActivityIntro.this, ActivityMain.class));

            finish();

        }

    }

}
