/*
 * Tests HttpRetryContentProvider through the resolver with URIs that each name one entry by its
 * oid, checking that every call reaches only that entry.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {

    private final ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
    private final Uri first = HttpRetryContentProvider.getUri("r1").build();
    private final Uri second = HttpRetryContentProvider.getUri("r2").build();

    private static ContentValues data(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        return values;
    }

    /** The data of each row at the URI, in order. */
    private String read(Uri uri) {
        StringBuilder rows = new StringBuilder();
        // Ordering by _id lists the rows in insert order; each row is written as oid=data; into
        // the result.
        try (Cursor cursor = resolver.query(uri, new String[]{"oid", "data"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void storesReadsUpdatesAndDeletesByOid() {
        // insert answers with the URI it was given, not with a row id.
        assertEquals(first, resolver.insert(first, data("GET /a")));
        assertEquals(second, resolver.insert(second, data("GET /b")));
        assertEquals("r1=GET /a;", read(first));

        // The selection becomes (data = ?) AND oid = ? with args [GET /b, r1]; entry r1 holds GET
        // /a, so nothing matches and nothing changes.
        assertEquals(0, resolver.update(first, data("POST /a"), "data = ?", new String[]{"GET /b"}));
        assertEquals(1, resolver.update(first, data("POST /a"), "data = ?", new String[]{"GET /a"}));
        assertEquals("r1=POST /a;", read(first));

        // Deleting at r1's URI removes only that entry; r2 is left as it was.
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals("", read(first));
        assertEquals("r2=GET /b;", read(second));
    }

    @Test
    public void secondInsertWithTheSameOidIsRefused() {
        resolver.insert(first, data("GET /a"));

        // The oid column is unique, so a second insert for r1 is refused, answers null and leaves
        // the first data in place.
        assertNull(resolver.insert(first, data("GET /again")));
        assertEquals("r1=GET /a;", read(first));
    }
}
