/*
 * Keeps playlist names with their creation and update times in playlist_name_table. It reads them
 * back newest-created first, adds one row per insert and deletes rows by name. Each method opens
 * the database via DbManager and closes it in finally. The songs of a playlist live in a separate
 * table that these methods do not touch.
 */
package com.yy.adam.yplayer.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.yy.adam.yplayer.bean.PlayList;
import com.yy.adam.yplayer.db.DbManager;

import java.util.LinkedList;

public final class PlayListDao {

    public static final PlayListDao instance = new PlayListDao();

    private PlayListDao() {
    }

    /**
     * Returns all playlists ordered by create_time descending. On a SQLiteException it logs and
     * returns the rows read so far; the list is never null.
     */
    public final LinkedList<PlayList> loadPlayLists() {
        LinkedList<PlayList> list = new LinkedList<PlayList>();
        Cursor cursor = null;
        SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
        try {
            cursor = db
                    .rawQuery(
                            "select * from playlist_name_table order by create_time desc;",
                            null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    PlayList playList = new PlayList();
                    playList.setName(cursor.getString(cursor
                            .getColumnIndex("playlist_name")));
                    playList.setCreateTime(cursor.getLong(cursor
                            .getColumnIndex("create_time")));
                    playList.setUpdateTime(cursor.getLong(cursor
                            .getColumnIndex("update_time")));
                    list.addLast(playList);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DbManager.INSTANCE.closeDatabase();
        }
        return list;
    }

    /**
     * playlist_name has no key or unique constraint, so inserting the same name twice keeps two
     * rows.
     */
    public final void createTable(SQLiteDatabase db) {
        if (null != db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS playlist_name_table (playlist_name TEXT,"
                    + "create_time INTEGER,"
                    + "update_time INTEGER"
                    + ")");
        }
    }

    /**
     * Adds a row without checking for an existing name. A null playList throws
     * NullPointerException past the catch, and the finally block ends the unmarked transaction, so
     * nothing is written.
     */
    public final void insert(PlayList playList) {
        SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
        try {
            db.beginTransaction();
            ContentValues value = new ContentValues();
            value.put("playlist_name",
                    playList.getName());
            value.put("create_time",
                    playList.getCreateTime());
            value.put("update_time",
                    playList.getUpdateTime());
            db.insert("playlist_name_table", null,
                    value);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DbManager.INSTANCE.closeDatabase();
        }
    }

    /**
     * Deletes every row with this name, duplicates included. Rows for the same name in
     * playlist_table stay until PlayListMusicDao.removeList is called.
     */
    public final void remove(PlayList playList) {
        SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
        try {
            db.beginTransaction();
            db.delete("playlist_name_table",
                    "playlist_name = ?", new String[]{
                            playList.getName()
                    });
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DbManager.INSTANCE.closeDatabase();
        }
    }
}
