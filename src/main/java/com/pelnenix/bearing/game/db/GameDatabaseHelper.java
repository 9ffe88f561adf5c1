/*
 * Opens game.db through one SQLiteOpenHelper and hands out its writable database wrapped in an
 * SQLiteDatabaseHolder.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Opens the game database, creating its tables on first use.
 */
public class GameDatabaseHelper {

    private static final String DATABASE_NAME = "game.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Every table gets the same three columns: an autoincrement _id, a unique oid and a data text.
     */
    private static final String[] TABLES = {"achievements", "categories", "game_info", "rule_actions",
            "player_progress", "player", "player_actions"};

    private final SQLiteOpenHelper helper;

    public GameDatabaseHelper(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // onCreate runs only when game.db does not exist yet, so these tables are made
                // once, when the database is first opened.
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table
                            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE, data TEXT)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabaseHolder getWritableDatabase() {
        // Each call makes a new holder, but the helper keeps its open database and returns it
        // again, so all holders share one connection.
        return new SQLiteDatabaseHolder(helper.getWritableDatabase());
    }
}
