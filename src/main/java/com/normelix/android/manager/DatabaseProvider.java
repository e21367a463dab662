/*
 * Exposes one SQLite table through a ContentProvider; each row holds source text keyed by a
 * service code, together with a registration date. onCreate derives the authority from the app's
 * package name, builds the table URI published in URI_DATA_SOURCE and the UriMatcher, and creates
 * the open helper, so those static fields stay null until the provider is created. Insert, query
 * and delete accept only that table URI, while update always returns 0 and getType returns null.
 */
package com.normelix.android.manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.normelix.android.utils.CommonUtils;

public class DatabaseProvider extends ContentProvider {

    /**
     * Static so that other classes can build URIs, but set only in onCreate, from the running
     * package name.
     */
    private static String AUTHORITY;
    private static Uri BASE_CONTENT_URI;

    private static final String DATABASE_NAME = "mbn_tablet.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_DATA_SOURCE = "table_data_source";
    public static final String COLUMN_SERVICE_CODE = "service_code";
    public static final String COLUMN_REG_DATE = "reg_date";
    public static final String COLUMN_SOURCE_DATA = "source_data";

    public static Uri URI_DATA_SOURCE;

    private static final int CODE_DATA_SOURCE = 10001;

    private static UriMatcher sUriMatcher;

    private DataBaseHelper mDataBaseHelper;

    public DatabaseProvider() {
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();

        // Returning false reports a failed start, and in that case none of the URIs, the matcher
        // or the helper are built.
        if (context == null) {
            return false;
        }

        // For example, package com.normelix.android gives the authority
        // com.normelix.android.manager.DatabaseProvider.
        AUTHORITY = context.getPackageName() + ".manager.DatabaseProvider";
        BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

        // BASE_CONTENT_URI must be set before this call, because getMatchingUri appends the table
        // name to it.
        setTableUri();

        sUriMatcher = buildUriMatcher();

        mDataBaseHelper = new DataBaseHelper(context);

        return true;
    }

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, TABLE_DATA_SOURCE, CODE_DATA_SOURCE);

        return matcher;
    }

    private void setTableUri() {
        URI_DATA_SOURCE = getMatchingUri(TABLE_DATA_SOURCE);
    }

    private static Uri getMatchingUri(String tableName) {
        return BASE_CONTENT_URI.buildUpon().appendPath(tableName).build();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;

        try {
            SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();

            switch (sUriMatcher.match(uri)) {
                case CODE_DATA_SOURCE:
                    // insertOrThrow raises on a duplicate service_code, the primary key, and the
                    // catch turns that into a null return. An unmatched URI also returns null
                    // without writing. On success the returned URI ends with the row's service
                    // code as its last path segment.
                    db.insertOrThrow(TABLE_DATA_SOURCE, null, values);
                    resultUri = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_DATA_SOURCE).appendPath(values.getAsString(COLUMN_SERVICE_CODE)).build();
                    break;
            }
        } catch (Exception e) {
            CommonUtils.debug(e);
        }

        return resultUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDataBaseHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch(sUriMatcher.match(uri)) {
            case CODE_DATA_SOURCE:
                queryBuilder.setTables(TABLE_DATA_SOURCE);
                break;
            default:
                // Unlike insert and delete, query lets this exception reach the caller.
                throw new UnsupportedOperationException("QUERY Unknown uri: " + uri);
        }

        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = 0;

        try {
            SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();

            switch (sUriMatcher.match(uri)) {
                case CODE_DATA_SOURCE:
                    rows = db.delete(TABLE_DATA_SOURCE, selection, selectionArgs);
                    break;
                default:
                    // Thrown inside the try block, so an unknown URI is only logged and delete
                    // returns 0 rows.
                    throw new UnsupportedOperationException("DELETE Unknown uri: " + uri);
            }
        } catch (Exception e) {
            CommonUtils.debug(e);
        }

        return rows;
    }

    /**
     * Opens mbn_tablet.db at version 1; the second constructor takes another file name and
     * version.
     */
    public static class DataBaseHelper extends SQLiteOpenHelper {
        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public DataBaseHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            createDataTables(sqLiteDatabase);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }

        private void createDataTables(SQLiteDatabase db) {
            // service_code is the primary key, so each code has at most one row; reg_date and
            // source_data are stored as plain text.
            String dataSourceSQL = "CREATE TABLE " + TABLE_DATA_SOURCE + " ( "
                    + COLUMN_SERVICE_CODE + " TEXT PRIMARY KEY, "
                    + COLUMN_REG_DATE + " TEXT, "
                    + COLUMN_SOURCE_DATA + " TEXT "
                    + " ); ";

            db.execSQL(dataSourceSQL);
        }
    }
}
