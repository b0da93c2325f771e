/*
 * Stores favorite Music items as flat rows of favor_table and rebuilds them into nested Music
 * objects. insertAll flattens each item's snippet, content details, statistics and high thumbnail
 * into one column each, loadFavorites reverses that mapping, and remove deletes by id. Each of
 * those three methods opens the database through DbManager and calls closeDatabase in its finally
 * block, so every open is matched by a close on any exit path. createTable instead works on a
 * database handle that its caller supplies.
 */
package com.yy.adam.yplayer.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.bean.Music.ContentDetails;
import com.yy.adam.yplayer.bean.Music.Snippet;
import com.yy.adam.yplayer.bean.Music.Statistics;
import com.yy.adam.yplayer.bean.Music.Thumbnail;
import com.yy.adam.yplayer.bean.Music.Thumbnails;
import com.yy.adam.yplayer.db.DbManager;

import java.util.LinkedList;
import java.util.List;

public final class FavorDao {
    /**
     * Single shared instance created at class load; the private constructor keeps other code from
     * making more.
     */
    public static final FavorDao instance = new FavorDao();

    private FavorDao() {
    }

    /**
     * Returns every favorite with the newest last_playtime first. On a SQLiteException it logs and
     * returns the rows read before the failure, so a returned list is never null but may be empty
     * or partial.
     */
    public final LinkedList<Music> loadFavorites() {
        LinkedList<Music> list = new LinkedList<Music>();
        Cursor cursor = null;
        SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
        try {
            cursor = db
                    .rawQuery(
                            "select * from favor_table order by last_playtime desc;",
                            null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // The cursor holds each song flat, so every nested object (Snippet,
                    // ContentDetails, Statistics, Thumbnails, high Thumbnail) is created first and
                    // then filled from its column.
                    Music video = new Music();
                    video.setId(cursor.getString(cursor
                            .getColumnIndex("music_id")));
                    video.setSnippet(new Snippet());
                    Snippet snippet = video.getSnippet();
                    if (null != snippet) {
                        snippet.setTitle(cursor.getString(cursor
                                .getColumnIndex("title")));
                    }
                    video.setContentDetails(new ContentDetails());
                    ContentDetails contentDetails = video.getContentDetails();
                    if (null != contentDetails) {
                        contentDetails.setDuration(cursor.getString(cursor
                                .getColumnIndex("duration")));
                    }
                    snippet = video.getSnippet();
                    if (null != snippet) {
                        snippet.setPublishedAt(cursor.getString(cursor
                                .getColumnIndex("publish_at")));
                    }
                    snippet = video.getSnippet();
                    if (null != snippet) {
                        snippet.setChannelId(cursor.getString(cursor
                                .getColumnIndex("channel_id")));
                    }
                    snippet = video.getSnippet();
                    if (null != snippet) {
                        snippet.setChannelTitle(cursor
                                .getString(cursor
                                        .getColumnIndex("channel_title")));
                    }
                    video.setStatistics(new Statistics());
                    Statistics statistics = video.getStatistics();
                    if (null != statistics) {
                        statistics.setViewCount(cursor
                                .getString(cursor
                                        .getColumnIndex("view_count")));
                    }
                    snippet = video.getSnippet();
                    if (null != snippet) {
                        snippet.setThumbnails(new Thumbnails());
                    }
                    snippet = video.getSnippet();
                    if (null != snippet) {
                        Thumbnails thumbnails = snippet.getThumbnails();
                        if (null != thumbnails) {
                            // The thumbnail chain is built in two steps, Thumbnails and then its
                            // high Thumbnail, so the url step below has objects to reach.
                            thumbnails.setHigh(new Thumbnail());
                        }
                    }
                    snippet = video.getSnippet();
                    if (null != snippet) {
                        Thumbnails thumbnails = snippet.getThumbnails();
                        if (null != thumbnails) {
                            Thumbnail thumbnail = thumbnails.getHigh();
                            if (null != thumbnail) {
                                thumbnail.setUrl(cursor
                                        .getString(cursor
                                                .getColumnIndex("thumb_url")));
                            }
                        }
                    }
                    // last_playtime is stored as INTEGER and read back as a long. It is also the
                    // query's sort key, and addLast keeps cursor order, so the first element is
                    // the most recently played.
                    video.setLastPlayTime(cursor.getLong(
                            cursor.getColumnIndex("last_playtime")));
                    list.addLast(video);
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
     * Creates favor_table only when it is absent, using the handle passed in; a null handle does
     * nothing. music_id is the primary key, so there is one row per id, and every other column may
     * hold NULL.
     */
    public final void createTable(SQLiteDatabase db) {
        if (null != db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS favor_table (music_id TEXT PRIMARY KEY," +
                    "title TEXT," +
                    "duration TEXT," +
                    "publish_at TEXT," +
                    "channel_id TEXT," +
                    "channel_title TEXT," +
                    "view_count TEXT," +
                    "thumb_url TEXT," +
                    "last_playtime INTEGER" +
                    ")");
        }
    }

    /**
     * Deletes the row whose music_id equals the item's id inside a transaction. A null item does
     * nothing, and an id with no row deletes nothing without error.
     */
    public final void remove(Music video) {
        if (null != video) {
            SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
            try {
                db.beginTransaction();
                db.delete("favor_table",
                        "music_id = ?", new String[]{
                                video.getId()
                        });
                // Success is marked only after delete returns; endTransaction in finally commits
                // when it is marked and rolls back otherwise.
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
     * Inserts all items in one transaction, so the rows written commit together only if the loop
     * finishes. A null list does nothing.
     */
    public final void insertAll(List<Music> videoList) {
        if (null != videoList) {
            SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
            try {
                db.beginTransaction();
                // A null element throws NullPointerException, which the catch does not handle. The
                // finally block still ends the unmarked transaction, so rows added so far in this
                // call are rolled back.
                for (Music video : videoList) {
                    ContentValues value = new ContentValues();
                    // Because music_id is the primary key, SQLiteDatabase.insert reports a
                    // duplicate id by returning -1 instead of throwing. The existing row is kept
                    // and the loop goes on.
                    value.put("music_id", video.getId());
                    Snippet snippet = video.getSnippet();
                    // A missing nested object maps to SQL NULL instead of throwing; loadFavorites
                    // later reads such columns back as null strings.
                    value.put("title",
                            null == snippet ? null : snippet.getTitle());
                    ContentDetails contentDetails = video.getContentDetails();
                    value.put("duration", null == contentDetails ? null : contentDetails.getDuration());
                    snippet = video.getSnippet();
                    value.put("publish_at",
                            null == snippet ? null : snippet.getPublishedAt());
                    snippet = video.getSnippet();
                    value.put("channel_id", null == snippet ? null : snippet.getChannelId());
                    snippet = video.getSnippet();
                    value.put("channel_title",
                            null == snippet ? null : snippet.getChannelTitle());
                    Statistics statistics = video.getStatistics();
                    value.put("view_count", null == statistics ? null : statistics.getViewCount());
                    snippet = video.getSnippet();
                    Thumbnails thumbnails;
                    Thumbnail high;
                    String url = null;
                    // The assignments inside the condition walk snippet, then thumbnails, then
                    // high, and stop at the first null, so url stays null unless the whole chain
                    // exists.
                    if (null != snippet &&
                            null != (thumbnails = snippet.getThumbnails()) &&
                            null != (high = thumbnails.getHigh())
                            ) {
                        url = high.getUrl();
                    }
                    value.put("thumb_url", url);
                    value.put("last_playtime", video.getLastPlayTime());
                    db.insert("favor_table", null, value);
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
}
