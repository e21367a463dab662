package com.normelix.android.utils;

import android.os.Build;

import java.io.File;

/**
 * 루팅 여부 판단
 */
public class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"
    };

    /**
     * True on a build signed with test keys, or where an su binary or the Superuser app is installed.
     */
    public static boolean checkSuperUser() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

}
