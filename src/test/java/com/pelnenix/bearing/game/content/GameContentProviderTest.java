/*
 * Tests GameContentProvider only through the ContentResolver: the row URIs that inserts answer
 * with, change notifications, failing SQL, transactional bulk inserts, and the update URIs with
 * their types. Tests that register an observer collect every notified URI in notified, so they can
 * count which calls reported a change.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.pelnenix.bearing.client.ApplicationDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

    private final ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
    private final List<Uri> notified = new ArrayList<>();

    private void observe(Uri uri) {
        // notifyForDescendants is true, so changes at the table URI or below it are seen; with a
        // null Handler onChange runs directly on the notifying thread, so notified is filled by
        // the time the resolver call returns.
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                notified.add(changed);
            }
        });
    }

    private static ContentValues row(String oid) {
        ContentValues values = new ContentValues();
        values.put("oid", oid);
        values.put("data", "{}");
        return values;
    }

    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void insertsAndReadsRows() {
        // ApplicationDelegate keeps the application context, which under Robolectric is the test
        // application.
        assertSame(RuntimeEnvironment.getApplication(), ApplicationDelegate.getContext());
        Uri table = GameContentProvider.getUri("achievements");
        observe(table);

        Uri first = resolver.insert(table, row("a1"));
        // A row URI is the table URI with the row's _id appended; a1 is the first row in the
        // table, so its id is 1.
        assertEquals("content://com.pelnenix.appcnHrv1pBLA.game.provider/game/achievements/1", first.toString());
        assertEquals("2", resolver.insert(table, row("a2")).getLastPathSegment());
        // Both inserts notify on the table URI, not on their row URIs.
        assertEquals(List.of(table, table), notified);
        // the database refuses a second row with the same oid
        assertEquals(Uri.EMPTY, resolver.insert(table, row("a1")));
        // The refused insert answered Uri.EMPTY and sent no notification, so the count stays at
        // two.
        assertEquals(2, notified.size());

        try (Cursor cursor = resolver.query(table, null, null, null, "oid")) {
            assertEquals(2, cursor.getCount());
            // The cursor is tied to the table URI, so observers of the cursor hear later changes
            // to the table.
            assertEquals(table, cursor.getNotificationUri());
        }
        // A row URI still accepts the caller's own selection and arguments.
        try (Cursor cursor = resolver.query(first, new String[]{"oid"}, "_id = ?", new String[]{"1"}, null)) {
            cursor.moveToFirst();
            assertEquals("a1", cursor.getString(0));
        }
    }

    @Test
    public void updatesAndDeletesNotifyOnlyWhenRowsChange() {
        Uri table = GameContentProvider.getUri("categories");
        resolver.insert(table, row("c1"));
        resolver.insert(table, row("c2"));
        observe(table);

        assertEquals(1, resolver.update(table, row("c3"), "oid = ?", new String[]{"c1"}));
        assertEquals(0, resolver.update(table, row("c4"), "oid = ?", new String[]{"none"}));
        // Only the update that changed a row notified; an update matching nothing sends no change.
        assertEquals(1, notified.size());
        assertEquals(2, resolver.delete(table, null, null));
        assertEquals(0, resolver.delete(table, null, null));
        // Deleting both rows notifies once; the second delete finds nothing and stays silent.
        assertEquals(2, notified.size());
    }

    @Test
    public void failingDeleteIsLoggedAndFailingUpdateThrows() {
        Uri table = GameContentProvider.getUri("rule_actions");
        resolver.insert(table, row("r1"));
        observe(table);

        // The unknown column makes the delete fail; the provider logs an error under its tag and
        // answers 0 instead of throwing.
        assertEquals(0, resolver.delete(table, "missing = 1", null));
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("GameContentProvider").get(0).type);
        // The same failing selection in an update reaches the caller as an SQLiteException.
        assertThrows(SQLiteException.class, () -> resolver.update(table, row("r2"), "missing = 1", null));
        assertEquals(0, notified.size());
        assertEquals(1, count(table));
    }

    @Test
    public void bulkInsertKeepsAllRowsOrNone() {
        Uri table = GameContentProvider.getUri("game_info");

        assertEquals(2, resolver.bulkInsert(table, new ContentValues[]{row("g1"), row("g2")}));
        // g3 is written before g1 breaks the unique oid, and the whole batch rolls back, so the
        // count stays at 2.
        assertThrows(SQLiteConstraintException.class,
                () -> resolver.bulkInsert(table, new ContentValues[]{row("g3"), row("g1")}));
        assertEquals(2, count(table));
    }

    @Test
    public void updateUrisHaveTheirTypesAndReachTheirTables() {
        Uri playerUpdate = GameContentProvider.getUpdateUri("player");
        assertEquals("playerUpdateType", resolver.getType(playerUpdate));
        assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
        // Only update URIs have a type; a plain table URI has none.
        assertNull(resolver.getType(GameContentProvider.getUri("player")));

        resolver.insert(playerUpdate, row("p1"));
        // An insert at the player update URI lands in the player table and not in player_progress.
        assertEquals(1, count(GameContentProvider.getUri("player")));
        assertEquals(0, count(GameContentProvider.getUri("player_progress")));
        // A table that the provider does not know is refused with an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.insert(GameContentProvider.getUri("unknown"), row("x")));
    }
}
