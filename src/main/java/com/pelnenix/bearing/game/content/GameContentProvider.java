/*
 * Exposes the game database's seven tables through a content provider, keyed on URIs of the form
 * game/<table>/ and game/<table>/<number>, plus game/update/<table>/ for player and
 * player_progress. Each create, read, update and delete call first resolves its table through the
 * static UriMatcher in getTableName. It then runs the statement on the writable database from the
 * static helper that onCreate creates, so onCreate must run before any other call. Queries
 * register the request URI for change notification, and successful writes call notifyChange on
 * that same URI so those cursors can refresh. The numeric id in item URIs only chooses the table;
 * which rows are touched depends entirely on the selection arguments passed in.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

@Instrumented
public class GameContentProvider extends ContentProvider{
    private final static String TAG = GameContentProvider.class.getSimpleName();

    /**
     * Authority under which every URI here is matched and built; CONTENT_AUTHORITY_URI puts the
     * content scheme ahead of it.
     */
    private static final String AUTHORITY = "com.pelnenix.appcnHrv1pBLA.game.provider";
    private static final String CONTENT_AUTHORITY_URI = "content://" + AUTHORITY + "/";
    private static final String ROOT_PATH = "game";
    /**
     * Prefix for the update URIs, which resolve to the same table as the base paths but match
     * their own codes so getType can tell them apart.
     */
    private static final String UPDATE_PATH = "game/update";

    private static final String ACHIEVEMENTS = "achievements";
    private static final String CATEGORIES = "categories";
    private static final String GAME_INFO = "game_info";
    private static final String RULE_ACTIONS = "rule_actions";
    private static final String PLAYER_PROGRESS = "player_progress";
    private static final String PLAYER = "player";
    private static final String PLAYER_ACTIONS = "player_actions";

    /**
     * Returned by getType in place of a MIME type for the two update URIs.
     */
    private static final String PLAYER_PROGRESS_UPDATE_TYPE = "playerProgressUpdateType";
    private static final String PLAYER_UPDATE_TYPE = "playerUpdateType";

    /**
     * Match codes: the 100s match a whole table, the 200s a table plus a numeric id, and 304/305
     * the update paths for player_progress and player.
     */
    private static final int ACHIEVEMENTS_ALL = 100;
    private static final int CATEGORIES_ALL = 101;
    private static final int GAME_INFO_ALL = 102;
    private static final int RULE_ACTIONS_ALL = 103;
    private static final int PLAYER_PROGRESS_ALL = 104;
    private static final int PLAYER_ALL = 105;
    private static final int PLAYER_ACTIONS_ALL = 106;
    private static final int ACHIEVEMENT_ID = 200;
    private static final int CATEGORY_ID = 201;
    private static final int GAME_INFO_ID = 202;
    private static final int RULE_ACTIONS_ID = 203;
    private static final int PLAYER_PROGRESS_ID = 204;
    private static final int PLAYER_ID = 205;
    private static final int PLAYER_ACTIONS_ID = 206;
    private static final int PLAYER_PROGRESS_UPDATE = 304;
    private static final int PLAYER_UPDATE = 305;

    /**
     * Static, so every provider instance shares the helper assigned by the most recent onCreate;
     * it stays null until then.
     */
    private static GameDatabaseHelper database;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(AUTHORITY, getBasePath(ACHIEVEMENTS), ACHIEVEMENTS_ALL);
        // the '#' matches a numeric id following 'game/achievements/'
        uriMatcher.addURI(AUTHORITY, getItemBasePath(ACHIEVEMENTS), ACHIEVEMENT_ID);
        uriMatcher.addURI(AUTHORITY, getBasePath(CATEGORIES), CATEGORIES_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(CATEGORIES), CATEGORY_ID);
        uriMatcher.addURI(AUTHORITY, getBasePath(GAME_INFO), GAME_INFO_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(GAME_INFO), GAME_INFO_ID);
        uriMatcher.addURI(AUTHORITY, getBasePath(RULE_ACTIONS), RULE_ACTIONS_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(RULE_ACTIONS), RULE_ACTIONS_ID);
        uriMatcher.addURI(AUTHORITY, getBasePath(PLAYER_PROGRESS), PLAYER_PROGRESS_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(PLAYER_PROGRESS), PLAYER_PROGRESS_ID);
        // Update paths sit under game/update/, e.g. game/update/player_progress/, and map back to
        // the same table as the base path.
        uriMatcher.addURI(AUTHORITY, getUpdateBasePath(PLAYER_PROGRESS), PLAYER_PROGRESS_UPDATE);
        uriMatcher.addURI(AUTHORITY, getBasePath(PLAYER), PLAYER_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(PLAYER), PLAYER_ID);
        uriMatcher.addURI(AUTHORITY, getUpdateBasePath(PLAYER), PLAYER_UPDATE);
        uriMatcher.addURI(AUTHORITY, getBasePath(PLAYER_ACTIONS), PLAYER_ACTIONS_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath(PLAYER_ACTIONS), PLAYER_ACTIONS_ID);
    }


	/**
	 * Builds ROOT_PATH/dir/ with a trailing slash; the matcher and getUri both use it, so
	 * registered and generated URIs stay in step.
	 */
	private static String getBasePath(String dir) {
        return ROOT_PATH + "/" + dir + "/";
    }

    private static String getItemBasePath(String dir) {
        return getBasePath(dir) + "#";
    }

    /**
     * Like getBasePath but rooted at game/update, giving e.g. game/update/player/.
     */
    private static String getUpdateBasePath(String dir) {
        return UPDATE_PATH + "/" + dir + "/";
    }

    public static Uri getUri(String dir) {
        return Uri.parse(CONTENT_AUTHORITY_URI + getBasePath(dir));
    }

    /**
     * Builds the update-path URI for a table; it reaches the same table as getUri, but getType
     * reports a distinct type for it.
     */
    public static Uri getUpdateUri(String dir) {
        return Uri.parse(CONTENT_AUTHORITY_URI + getUpdateBasePath(dir));
    }


	@Override
	public boolean onCreate() {
        // Stores the helper in the static field that every other method reads.
        database = new GameDatabaseHelper(getContext());
		return false;
	}

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        // Reads also go through the writable handle, the same one the writes use.
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        // When the holder is itself an SQLiteDatabase, the call goes through the instrumentation
        // wrapper's static query; otherwise it goes straight to the holder. Group-by and having
        // are always passed as null.
        Cursor cursor = (!((Object) db instanceof SQLiteDatabase)) ? db.query(
                tableName, projection, selection, selectionArgs, null, null, sortOrder) : SQLiteInstrumentation.query(
                (SQLiteDatabase) (Object) db, tableName, projection, selection,
                selectionArgs, null, null, sortOrder);
        ContentResolver contentResolver = getContentResolver();
        // Registering the request URI lets a later write's notifyChange on that same URI reach
        // this cursor's observers.
        if(cursor != null && contentResolver != null) {
            cursor.setNotificationUri(contentResolver, uri);
        }
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String type;
        // Only the two update codes get a type; every other URI, including unmatched ones, yields
        // null rather than an exception.
        switch(uriMatcher.match(uri)) {
            case PLAYER_PROGRESS_UPDATE:
                type = PLAYER_PROGRESS_UPDATE_TYPE;
                break;
            case PLAYER_UPDATE:
                type = PLAYER_UPDATE_TYPE;
                break;
            default:
                type = null;
                break;
        }
        return type;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        long rowId;
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        // Uses the same instrumented-or-direct dispatch as query; a negative row id marks a failed
        // insert.
        rowId = (!((Object) db instanceof SQLiteDatabase)) ? db
                .insert(tableName, null, values) : SQLiteInstrumentation.insert((SQLiteDatabase) (Object) db, tableName, null, values);
        // When the insert fails, Uri.EMPTY is returned rather than null.
        Uri uriResult = Uri.EMPTY;
        if(rowId >= 0) {
            // the returned uri is the table's base uri with the new row id appended
            uriResult = ContentUris.withAppendedId(getUri(tableName), rowId);
            // Notifies on the request URI, not on the new row's URI.
            notifyChange(uri);
        }
        return uriResult;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        int count = 0;
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        // Any exception from the delete is logged and swallowed, so the caller sees a count of 0
        // and no notification is sent.
        try {
            count = (!((Object) db instanceof SQLiteDatabase)) ? db
                    .delete(tableName, selection, selectionArgs) : SQLiteInstrumentation.delete((SQLiteDatabase) (Object) db, tableName, selection, selectionArgs);
        } catch (Exception e) {
            CCLogger.error(TAG, e.getMessage());
        }
        if(count > 0) notifyChange(uri);
        return count;
    }


    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String tableName = getTableName(uri);
        int count;
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        // Unlike delete, exceptions from update propagate to the caller.
        count = (!((Object) db instanceof SQLiteDatabase)) ? db
            .update(tableName, values, selection, selectionArgs) : SQLiteInstrumentation.update((SQLiteDatabase) (Object) db, tableName, values, selection,
            selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        // All rows go in one transaction, and endTransaction runs in finally. If insertOrThrow
        // throws, setTransactionSuccessful is skipped and the exception reaches the caller.
        db.beginTransaction();
        int count = 0;
        try {
            for (ContentValues value : values) {
                long id = (!((Object) db instanceof SQLiteDatabase)) ? db
                    .insertOrThrow(tableName, null, value) : SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) db, tableName, null, value);
                // A negative id stops the loop, leaving count at the number of rows inserted
                // before it; e.g. a failure on the third of five rows returns 2.
                if (id < 0) {
                    break;
                }
                count++;
            }
            if (count >= 0) {
                db.setTransactionSuccessful();
                notifyChange(uri);
            }
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Maps each match code to its table name, and item and update codes share the table of their
     * base code. Unmatched URIs throw IllegalArgumentException, which each CRUD method reaches
     * before it opens the database.
     */
    private String getTableName(Uri uri) {
        String tableName;
        switch(uriMatcher.match(uri)) {
            case ACHIEVEMENTS_ALL:
            case ACHIEVEMENT_ID:
                tableName = ACHIEVEMENTS;
                break;
            case CATEGORIES_ALL:
            case CATEGORY_ID:
                tableName = CATEGORIES;
                break;
            case GAME_INFO_ALL:
            case GAME_INFO_ID:
                tableName = GAME_INFO;
                break;
            case RULE_ACTIONS_ALL:
            case RULE_ACTIONS_ID:
                tableName = RULE_ACTIONS;
                break;
            case PLAYER_PROGRESS_ALL:
            case PLAYER_PROGRESS_ID:
            case PLAYER_PROGRESS_UPDATE:
                tableName = PLAYER_PROGRESS;
                break;
            case PLAYER_ALL:
            case PLAYER_ID:
            case PLAYER_UPDATE:
                tableName = PLAYER;
                break;
            case PLAYER_ACTIONS_ALL:
            case PLAYER_ACTIONS_ID:
                tableName = PLAYER_ACTIONS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return tableName;
    }

    @Nullable
    private ContentResolver getContentResolver() {
        if (getContext() == null) {
            return null;
        }

        return getContext().getContentResolver();
    }

    /**
     * Every successful write calls this with the request URI, so observers of that exact URI, such
     * as cursors from query, are told of the change.
     */
    private void notifyChange(@NonNull Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        if(contentResolver != null)  {
            try {
                contentResolver.notifyChange(uri, null);
            } catch (ConcurrentModificationException e) {
                // change notification is best effort
            }
        }
    }

}
