/*
 * Shares one writable SQLite connection among callers by counting them. init must run first to
 * build the MusicDbHelper. openDatabase then opens the connection for the first caller and hands
 * the same object to later ones, and closeDatabase shuts it only when the last holder releases it.
 * Both methods are synchronized, so the counter and the stored connection always change together.
 */
package com.yy.adam.yplayer.db;

import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

import com.yy.adam.yplayer.MainApp;

import java.util.concurrent.atomic.AtomicInteger;

public final class DbManager {
    private static MusicDbHelper dbHelper;
    private static SQLiteDatabase database;
    public static final DbManager INSTANCE = new DbManager();

    private DbManager() {

    }

    // Number of callers currently holding the database open
    private static final AtomicInteger openCount = new AtomicInteger();

    public final void init() {
        dbHelper = new MusicDbHelper(MainApp.getAppContext());
    }

    /**
     * Example: two opens give a count of 2 and the same connection. One close leaves it open at 1.
     * The second close reaches 0 and closes it, and a later open gets a fresh connection from the
     * helper.
     */
    public final synchronized SQLiteDatabase openDatabase() {
        SQLiteDatabase result;
        if (openCount.incrementAndGet() == 1) {
            MusicDbHelper musicDbHelper = dbHelper;
            if (musicDbHelper == null) {
                // Reached only if init was never called; the Kotlin runtime call throws, so
                // execution does not continue past it.
                Intrinsics.throwUninitializedPropertyAccessException("mDbOpenHelper");
            }
            SQLiteDatabase writableDatabase = musicDbHelper.getWritableDatabase();
            Intrinsics.checkNotNullExpressionValue(writableDatabase, "mDbOpenHelper.writableDatabase");
            database = writableDatabase;
        }
        result = database;
        if (result == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDatabase");
        }
        return result;
    }

    public final synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            SQLiteDatabase db = database;
            if (db == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDatabase");
            }
            db.close();
        }
    }
}
