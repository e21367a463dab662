package com.normelix.android.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * 퍼미션 관련 유틸 클래스
 */
public class PermissionUtils {

    /**
     * Permission 요청
     * @return true : 이미 권한있음. false : 이 후 request 를 통해 요청 해야 함.
     */
    public static boolean requestPermissions(Activity activity, ActivityResultLauncher<String[]> requester, String...permissions) {
        // With no permissions passed, the loop never runs and the method returns true.
        boolean hasAllPermissions = true;
        ArrayList<String> requestList = new ArrayList<>();
        for (String permission: permissions) {
            boolean hasPermission = (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
            hasAllPermissions = hasAllPermissions && hasPermission;
            // 권한이 없을 경우에만 요청을 위해서 리스트에 추가
            if (!hasPermission) {
                // Only missing permissions are requested. Results arrive through the launcher's
                // callback.
                requestList.add(permission);
            }
        }
        if (hasAllPermissions) return true;

        // With a null requester, the method returns false without asking.
        if (requester != null) {
            // request to permissions
            requester.launch(requestList.toArray(new String[0]));
        }
        return false;
    }

}
