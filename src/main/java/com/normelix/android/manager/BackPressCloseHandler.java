/*
 * Finishes the activity only on a second back press within 2000 ms of the first; the first press
 * stores the time and shows an exit toast. For example, presses at 10000 and 11500 ms finish,
 * while 10000 and 12500 restart the window.
 */
package com.normelix.android.manager;

import android.app.Activity;
import android.widget.Toast;

import com.normelix.android.R;

public class BackPressCloseHandler {

    private long backKeyPressedTime = 0;
    private Toast toast;

    private final Activity activity;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            toast = Toast.makeText(activity, R.string.msg_exit_request, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            activity.finish();
            toast.cancel();
        }
    }
}
