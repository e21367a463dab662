/*
 * Keeps one cached source string per service code in the table behind
 * DatabaseProvider.URI_DATA_SOURCE. insertSource replaces a code's rows with a single new row
 * stamped with the current time, and getSource reads the first matching row back into a
 * ServerData; both swallow exceptions and report failure as false or null.
 */
package com.normelix.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.normelix.android.data.ServerData;
import com.normelix.android.manager.DatabaseProvider;

/**
 * content provider 조작 함수 클래스
 */
public class ContentUtils {

    /**
     * local db에 data source 정보를 업데이트 한다.
     */
    public static boolean insertSource(Context context, String serviceCode, String serverDataStr) {
        boolean success = false;
        // Null data returns false before any delete, so the stored row is kept.
        if (serverDataStr == null) {
            return false;
        }

        // The delete runs first so this method leaves at most one row per code; if the insert then
        // fails, no row remains and false is returned.
        try {
            // delete old source
            context.getContentResolver().delete(DatabaseProvider.URI_DATA_SOURCE, "service_code = ? ", new String[] {serviceCode});

            // insert new source
            ContentValues values = new ContentValues();
            values.put(DatabaseProvider.COLUMN_SERVICE_CODE, serviceCode);
            values.put(DatabaseProvider.COLUMN_SOURCE_DATA, serverDataStr);
            // Milliseconds since the epoch; getSource hands this back through setTime.
            values.put(DatabaseProvider.COLUMN_REG_DATE, System.currentTimeMillis());

            Uri uri = context.getContentResolver().insert(DatabaseProvider.URI_DATA_SOURCE, values);
            if (uri != null) {
                success = true;
            }
        } catch (Exception e) {

        }
        return success;
    }

    /**
     * data source 정보를 조회한다.
     */
    public static ServerData getSource(Context context, String serviceCode) {
        if (context == null || serviceCode == null) return null;

        ServerData serverData = null;

        // try-with-resources closes the cursor; only the first matching row is read.
        try (Cursor cursor = context.getContentResolver().query(DatabaseProvider.URI_DATA_SOURCE, null, "service_code = ? ", new String[] {serviceCode}, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    serverData = new ServerData();
                    serverData.setTime(cursor.getLong(cursor.getColumnIndex(DatabaseProvider.COLUMN_REG_DATE)));
                    serverData.setSource(cursor.getString(cursor.getColumnIndex(DatabaseProvider.COLUMN_SOURCE_DATA)));
                }
            }
        } catch (Exception e) {
            CommonUtils.debug(e);
        }
        return serverData;
    }

}
