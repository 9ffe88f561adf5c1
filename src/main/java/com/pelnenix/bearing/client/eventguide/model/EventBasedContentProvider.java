/*
 * Gives a subclass a content provider over one SQLite table kept in its own database. onCreate
 * only builds the open helper; the file and the table (an autoincrement _id, a unique oid column
 * named by the subclass, and a data column) are made when the database is first opened. When the
 * URI carries an oid, query, update and delete narrow the caller's selection to it through
 * getSelection and getSelectionArgs, and insert writes that oid into the new row.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * Provider over one table of its subclass, whose rows are named by an oid column. A URI
 * content://<authority>/<path>/<oid> acts on the row with that oid.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    public abstract String getTableName();

    public abstract String getOidColumn();

    protected static Uri.Builder getUri(String authority, String oid, String path) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(path).appendPath(oid);
    }

    @Override
    public boolean onCreate() {
        // The table name is also passed as the database file name, so each subclass keeps its
        // table in a database of its own.
        helper = new SQLiteOpenHelper(getContext(), getTableName(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + getTableName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + getOidColumn() + " TEXT UNIQUE, data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return helper.getReadableDatabase().query(getTableName(), projection, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * @return the given URI, or null when the database refuses the row
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Copying into a new ContentValues leaves the caller's values untouched, and putting the
        // oid after putAll makes the URI's oid win over any oid in values.
        ContentValues row = new ContentValues();
        if (values != null) {
            row.putAll(values);
        }
        String oid = getOid(uri);
        if (oid != null) {
            row.put(getOidColumn(), oid);
        }
        // SQLiteDatabase.insert answers -1 instead of throwing when the row is refused, for
        // example a second row with an oid already stored in the UNIQUE oid column.
        return helper.getWritableDatabase().insert(getTableName(), null, row) < 0 ? null : uri;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(getTableName(), values, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs));
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(getTableName(), getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs));
    }

    private static String getOid(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(1) : null;
    }

    /**
     * Joins the caller's selection to the oid of the URI, whose value goes last in the arguments.
     */
    private String getSelection(Uri uri, String selection) {
        if (getOid(uri) == null) {
            return selection;
        }
        String byOid = getOidColumn() + " = ?";
        // The parentheses keep an OR in the caller's selection from escaping the oid filter;
        // selection data = ? with an oid gives (data = ?) AND oid = ?.
        return TextUtils.isEmpty(selection) ? byOid : "(" + selection + ") AND " + byOid;
    }

    private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        String oid = getOid(uri);
        if (oid == null) {
            return selectionArgs;
        }
        // The oid's placeholder comes last in getSelection, so its value is appended last: args
        // [GET /b] with oid r1 become [GET /b, r1], and null args become just [r1].
        String[] args = selectionArgs == null ? new String[1]
                : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = oid;
        return args;
    }
}
