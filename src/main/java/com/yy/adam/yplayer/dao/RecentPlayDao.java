/*
 * Stores recently played Music items in a SQLite table keyed by music_id and reads them back
 * newest first. createTable must have run against the database before the other methods are used.
 * Each other method gets the database from DbManager.INSTANCE.openDatabase and releases it with
 * closeDatabase in a finally block. Writes run inside a transaction, so an SQLiteException rolls
 * back the whole batch and is only printed, never rethrown. insertMusics flattens the nested
 * snippet, details, statistics and thumbnail objects into columns, and getRecentPlays rebuilds the
 * same nesting.
 */
package com.yy.adam.yplayer.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.db.DbManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class RecentPlayDao {

    public static final RecentPlayDao instance = new RecentPlayDao();

    private RecentPlayDao() {
    }

    /**
     * create table.
     */
    public final void createTable(SQLiteDatabase database) {
        // A null database is ignored. IF NOT EXISTS makes a call on an existing table leave its
        // rows untouched.
        if (database != null) {
            // Every column is TEXT except last_playtime, an INTEGER that getRecentPlays sorts by;
            // music_id as PRIMARY KEY allows one row per id.
            database.execSQL("CREATE TABLE IF NOT EXISTS recent_play_table" +
                    " (music_id TEXT PRIMARY KEY," +
                    "title TEXT," +
                    "duration TEXT," +
                    "publish_at TEXT," +
                    "channel_id TEXT," +
                    "channel_title TEXT," +
                    "view_count TEXT," +
                    "thumb_url TEXT," +
                    "last_playtime INTEGER)");
        }
    }

    /**
     * update the last play time of a recent play item in db by its id.
     */
    public final void updatePlayTime(@NonNull Music data) {
        // Only last_playtime changes. If no row has this id, nothing is updated and no row is
        // created, so the item must already have been inserted through insertMusics.
        SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("last_playtime", data.getLastPlayTime());
            db.update("recent_play_table", cv, "music_id = ?", new String[]{data.getId()});
            // Without this mark, endTransaction in the finally block rolls the update back, which
            // is what happens after an exception.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // The transaction is ended before the database is handed back to DbManager, on every
            // path including exceptions.
            db.endTransaction();
            DbManager.INSTANCE.closeDatabase();
        }
    }

    public final void removeRecentPlays(@Nullable LinkedList<Music> musics) {
        // A null list does nothing and does not open the database; an empty list opens it and
        // commits an empty transaction.
        if (musics != null) {
            SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
            try {
                db.beginTransaction();
                Iterator<Music> it = musics.iterator();
                while (it.hasNext()) {
                    Music data = it.next();
                    // Items are deleted by id alone, and an id missing from the table deletes zero
                    // rows without error. All deletes share one transaction, so an exception on
                    // any of them also undoes the earlier ones.
                    db.delete("recent_play_table", "music_id = ?", new String[]{data.getId()});
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                DbManager.INSTANCE.closeDatabase();
            }
        }
    }

    /**
     * return local db items as list.
     */
    public final LinkedList<Music> getRecentPlays() {

        // A list is returned in every case: it is empty when the table has no rows, and if an
        // SQLiteException interrupts the loop it holds the rows read before that point.
        LinkedList<Music> musics = new LinkedList<>();
        Cursor c = null;
        SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
        try {
            // select all from recent play table, latest played first.
            c = db.rawQuery("select * from recent_play_table order by last_playtime desc;", null);
            if (c != null) {
                // Column indexes are looked up by name for each row, so the mapping follows column
                // names rather than the CREATE TABLE order.
                while (c.moveToNext()) {
                    Music music = new Music();
                    music.setId(c.getString(c.getColumnIndex("music_id")));

                    // Each holder is created before its field is set, mirroring what insertMusics
                    // flattens: snippet carries title, publish date, channel and thumbnails,
                    // content details carry duration, and statistics carry view count.
                    music.setSnippet(new Music.Snippet());
                    if (music.getSnippet() != null) {
                        music.getSnippet().setTitle(c.getString(c.getColumnIndex("title")));
                    }

                    music.setContentDetails(new Music.ContentDetails());
                    if (music.getContentDetails() != null) {
                        music.getContentDetails().setDuration(c.getString(c.getColumnIndex("duration")));
                    }

                    if (music.getSnippet() != null) {
                        music.getSnippet().setPublishedAt(c.getString(c.getColumnIndex("publish_at")));
                    }

                    if (music.getSnippet() != null) {
                        music.getSnippet().setChannelId(c.getString(c.getColumnIndex("channel_id")));
                    }

                    if (music.getSnippet() != null) {
                        music.getSnippet().setChannelTitle(c.getString(c.getColumnIndex("channel_title")));
                    }

                    music.setStatistics(new Music.Statistics());
                    if (music.getStatistics() != null) {
                        music.getStatistics().setViewCount(c.getString(c.getColumnIndex("view_count")));
                    }

                    // The thumbnail URL goes into the high slot, the same one insertMusics reads
                    // it from.
                    if (music.getSnippet() != null) {
                        music.getSnippet().setThumbnails(new Music.Thumbnails());
                    }

                    if (music.getSnippet() != null
                            && music.getSnippet().getThumbnails() != null) {
                        music.getSnippet().getThumbnails().setHigh(new Music.Thumbnail());
                    }

                    if (music.getSnippet() != null
                            && music.getSnippet().getThumbnails() != null
                            && music.getSnippet().getThumbnails().getHigh() != null) {
                        music.getSnippet().getThumbnails().getHigh().setUrl(c.getString(c.getColumnIndex("thumb_url")));
                    }

                    music.setLastPlayTime(c.getLong(c.getColumnIndex("last_playtime")));

                    // addLast keeps the query's descending last_playtime order, so index 0 is the
                    // most recently played item.
                    musics.addLast(music);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database is released, including when the query
            // throws.
            if (c != null) {
                c.close();
            }
            DbManager.INSTANCE.closeDatabase();
        }
        return musics;
    }

    /**
     * insert a group of recent play items to db in a transaction.
     */
    public final void insertMusics(@Nullable List<Music> musics) {
        if (musics != null) {
            SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
            try {
                db.beginTransaction();
                ContentValues cv;
                for (Music music : musics) {
                    cv = new ContentValues();
                    cv.put("music_id", music.getId());
                    // A column gets null whenever the holder above it is null, so partly filled
                    // Music objects still insert.
                    cv.put("title", music.getSnippet() == null ? null : music.getSnippet().getTitle());
                    cv.put("duration", music.getContentDetails() == null ? null : music.getContentDetails().getDuration());
                    cv.put("publish_at", music.getSnippet() == null ? null : music.getSnippet().getPublishedAt());
                    cv.put("channel_id", music.getSnippet() == null ? null : music.getSnippet().getChannelId());
                    cv.put("channel_title", music.getSnippet() == null ? null : music.getSnippet().getChannelTitle());
                    cv.put("view_count", music.getStatistics() == null ? null : music.getStatistics().getViewCount());
                    // Walks snippet, then thumbnails, then high; the first null link makes the
                    // stored URL null.
                    cv.put("thumb_url", (
                            music.getSnippet() == null ? null :
                                    (music.getSnippet().getThumbnails() == null ? null :
                                            (music.getSnippet().getThumbnails().getHigh() == null ? null :
                                                    music.getSnippet().getThumbnails().getHigh().getUrl()))));
                    cv.put("last_playtime", music.getLastPlayTime());
                    // SQLiteDatabase.insert returns -1 instead of throwing on a constraint
                    // failure. An item whose music_id already exists is therefore skipped while
                    // the rest still commit, and changing an existing row's time needs
                    // updatePlayTime.
                    db.insert("recent_play_table", null, cv);
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                DbManager.INSTANCE.closeDatabase();
            }
        }
    }

    /**
     * remove single music from db.
     */
    public final void removeMusic(@Nullable Music m) {
        // A null Music does nothing; otherwise the one row with its id is deleted in its own
        // transaction.
        if (m != null) {
            SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
            try {
                db.beginTransaction();
                String id = m.getId();
                db.delete("recent_play_table", "music_id = ?", new String[]{id});
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                DbManager.INSTANCE.closeDatabase();
            }
        }
    }
}
