/*
 * Checks storage and date helpers: DatabaseProvider's insert, query and delete on its data-source
 * table and its refusal of other paths, ContentUtils' insertSource and getSource on one service
 * code, and DateUtils' conversions, same-day checks and current-time default, including two
 * threads formatting with different patterns at once.
 */
package com.normelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.normelix.android.manager.DatabaseProvider;
import com.normelix.android.utils.ContentUtils;
import com.normelix.android.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void providerInsertsQueriesAndDeletesOnlyItsTable() {
        Robolectric.setupContentProvider(DatabaseProvider.class, "com.normelix.android.manager.DatabaseProvider");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(DatabaseProvider.COLUMN_SERVICE_CODE, "CODE");
        values.put(DatabaseProvider.COLUMN_SOURCE_DATA, "text");

        // A successful insert returns the table URI with the service code appended; a second
        // insert with the same code returns null, so a code can be inserted only once through the
        // provider directly.
        assertEquals("content://com.normelix.android.manager.DatabaseProvider/table_data_source/CODE",
                String.valueOf(resolver.insert(DatabaseProvider.URI_DATA_SOURCE, values)));
        assertNull(resolver.insert(DatabaseProvider.URI_DATA_SOURCE, values));
        try (Cursor cursor = resolver.query(DatabaseProvider.URI_DATA_SOURCE, null, "service_code = ?", new String[] {"CODE"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("text", cursor.getString(cursor.getColumnIndex(DatabaseProvider.COLUMN_SOURCE_DATA)));
        }

        // A path the provider doesn't know is refused differently per call: insert gives null,
        // delete removes 0 rows, query throws UnsupportedOperationException.
        Uri unknown = Uri.parse("content://com.normelix.android.manager.DatabaseProvider/other");
        assertNull(resolver.insert(unknown, values));
        assertEquals(0, resolver.delete(unknown, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
        assertEquals(1, resolver.delete(DatabaseProvider.URI_DATA_SOURCE, "service_code = ?", new String[] {"CODE"}));

        // The CODE row was just deleted; unlike a direct insert, insertSource accepts a repeated
        // code and the later text wins, while null text returns false.
        assertTrue(ContentUtils.insertSource(context, "CODE", "again"));
        assertTrue(ContentUtils.insertSource(context, "CODE", "replaced"));
        assertEquals("replaced", ContentUtils.getSource(context, "CODE").getSource());
        assertFalse(ContentUtils.insertSource(context, "CODE", null));
        // getSource returns null for a null context, a null code or a code with no row.
        assertNull(ContentUtils.getSource(null, "CODE"));
        assertNull(ContentUtils.getSource(context, null));
        assertNull(ContentUtils.getSource(context, "NONE"));
    }

    @Test
    public void dateUtilsConvertAndCompareDates() throws Exception {
        // GregorianCalendar months count from 0, so 11 is December: 2026-12-17 15:30:05 in the
        // default time zone.
        long time = new GregorianCalendar(2026, 11, 17, 15, 30, 5).getTimeInMillis();

        assertEquals("2026.12.17", DateUtils.convertDateFormat("20261217", "yyyyMMdd", "yyyy.MM.dd"));
        // Input that doesn't fit the given pattern comes back unchanged, and null comes back as
        // "".
        assertEquals("abc", DateUtils.convertDateFormat("abc", "yyyyMMdd", "MM/dd"));
        assertEquals("", DateUtils.convertDateFormat(null, "yyyyMMdd", "yyyy"));

        assertEquals("2026-12-17 15:30:05", DateUtils.convertDateFormat(time, "yyyy-MM-dd HH:mm:ss"));
        // The millisecond form gives "" both for time 0 and for a pattern it can't use, "q" being
        // no date-format letter.
        assertEquals("", DateUtils.convertDateFormat(0, "yyyy"));
        assertEquals("", DateUtils.convertDateFormat(time, "bad pattern q"));

        // This form is given no source pattern; these cases show the shapes it recognises: 12
        // digits as yyyyMMddHHmm, 6 digits with a two-digit year, and dashes with a time. A dashed
        // date alone is not recognised, so it returns unchanged and makeDateFromString gives null.
        assertEquals("2026-12-17 15:30", DateUtils.convertDateFormat("202612171530", "yyyy-MM-dd HH:mm"));
        assertEquals("2026/12/17", DateUtils.convertDateFormat("261217", "yyyy/MM/dd"));
        assertEquals("20261217153005", DateUtils.convertDateFormat("2026-12-17 15:30:05", "yyyyMMddHHmmss"));
        assertEquals("2026-12-17", DateUtils.convertDateFormat("2026-12-17", "yyyyMMdd"));
        assertNull(DateUtils.makeDateFromString("2026-12-17"));

        // The same calendar day matches whatever the time of day, and time 0 does not match here.
        assertTrue(DateUtils.checkSameDate(time, new GregorianCalendar(2026, 11, 17, 0, 0, 0).getTimeInMillis()));
        assertFalse(DateUtils.checkSameDate(time, new GregorianCalendar(2026, 11, 18, 0, 0, 0).getTimeInMillis()));
        assertFalse(DateUtils.checkSameDate(time, 0));

        assertEquals("20261217", DateUtils.getDateString(DateUtils.FORMAT_YMD, time));
        // A time of 0 stands for now: both sides format the current time as a day, so they agree.
        assertEquals(DateUtils.getDateString("yyyyMMdd", new Date(ShadowSystem.currentTimeMillis())), DateUtils.getDateString("yyyyMMdd", 0));

        // A background task and the main thread, each with its own pattern, at the same time.
        AtomicInteger wrong = new AtomicInteger();
        Thread other = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                if (!"15:30".equals(DateUtils.convertDateFormat(time, "HH:mm"))) wrong.incrementAndGet();
            }
        });
        // Any wrong string from either loop is counted; a result formatted with the other thread's
        // pattern or date would show up here.
        other.start();
        for (int i = 0; i < 20000; i++) {
            if (!"2026.12.17".equals(DateUtils.getDateString("yyyy.MM.dd", time))) wrong.incrementAndGet();
        }
        // join waits for all 20000 background calls before the count is read.
        other.join();
        assertEquals(0, wrong.get());
    }

}
