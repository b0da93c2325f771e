/*
 * Opens the app's SQLite file through SQLiteOpenHelper and builds its schema when the file is
 * first created. Each table's definition comes from its DAO singleton, and those five tables are
 * created in a fixed order.
 */
package com.yy.adam.yplayer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.yy.adam.yplayer.dao.FavorDao;
import com.yy.adam.yplayer.dao.PlayListDao;
import com.yy.adam.yplayer.dao.PlayListMusicDao;
import com.yy.adam.yplayer.dao.RecentPlayDao;
import com.yy.adam.yplayer.dao.SearchHistoryDao;

public final class MusicDbHelper extends SQLiteOpenHelper {
    public static final Companion Companion = new Companion(null);

    public MusicDbHelper(Context context) {
        // File name and schema version 1: SQLiteOpenHelper compares this version with the one
        // stored in the file to decide between onCreate and onUpgrade.
        super(context, "music.db", null, 1);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    private final void createTables(SQLiteDatabase db) {
        FavorDao.instance.createTable(db);
        RecentPlayDao.instance.createTable(db);
        PlayListDao.instance.createTable(db);
        PlayListMusicDao.instance.createTable(db);
        SearchHistoryDao.instance.createTable(db);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
