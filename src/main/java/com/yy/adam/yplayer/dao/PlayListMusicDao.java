/*
 * Records which Music items belong to which named playlist as flat rows of playlist_table; each
 * row holds a playlist name plus a copy of the song's fields. loadPlayListMap rebuilds the rows
 * into a map from PlayList to its song list. insert adds one song row, removeMusic deletes one
 * song from one list, and removeList drops all rows of a list. These methods open the database via
 * DbManager and call closeDatabase in finally, while createTable uses a handle supplied by its
 * caller.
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
import com.yy.adam.yplayer.bean.PlayList;
import com.yy.adam.yplayer.db.DbManager;

import java.util.HashMap;
import java.util.LinkedList;

public final class PlayListMusicDao {
    /**
     * Single shared instance created at class load; the private constructor prevents others.
     */
    public static final PlayListMusicDao instance = new PlayListMusicDao();

    private PlayListMusicDao() {
    }

    /**
     * Reads all rows with the newest last_playtime first and groups them by playlist. A
     * SQLiteException is logged and the map built so far is returned, so the result is never null
     * but may be partial.
     */
    public final HashMap<PlayList, LinkedList<Music>> loadPlayListMap() {
        HashMap<PlayList, LinkedList<Music>> map = new HashMap<PlayList, LinkedList<Music>>();
        Cursor cursor = null;
        SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
        try {
            cursor = db
                    .rawQuery(
                            "select * from playlist_table order by last_playtime desc;",
                            null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    Music video = new Music();
                    // Rows are grouped into lists keyed by their playlist name
                    String name = cursor
                            .getString(cursor
                                    .getColumnIndex("playlist_name"));
                    // A fresh PlayList carrying only the name serves as the key, so map.get finds
                    // an earlier list only if PlayList equality compares names. In that case rows
                    // (Road, a), (Gym, b), (Road, c) give Road mapped to [a, c] and Gym mapped to
                    // [b]. When get returns null, a new list is started.
                    PlayList playList = new PlayList();
                    playList.setName(name);
                    LinkedList<Music> list = map.get(playList);
                    if (null == list) {
                        list = new LinkedList<Music>();
                    }
                    video.setId(cursor.getString(cursor
                            .getColumnIndex("music_id")));
                    // Song columns are rebuilt the same way as in FavorDao.loadFavorites: each
                    // nested object is created first and then filled from its column.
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
                    // addLast keeps query order, so songs within each list run from most to least
                    // recently played.
                    list.addLast(video);
                    // put runs on every row and replaces any entry with an equal key. A list seen
                    // before is stored again, and a new name adds a new entry.
                    map.put(playList, list);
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
        return map;
    }

    /**
     * Rows have no primary key, so the same song can appear in one playlist several times and in
     * many playlists. playlist_name ties rows to playlist_name_table by value only.
     */
    public final void createTable(SQLiteDatabase db) {
        if (null != db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS playlist_table (playlist_name TEXT,"
                    + "music_id TEXT,"
                    + "title TEXT,"
                    + "duration TEXT,"
                    + "publish_at TEXT,"
                    + "channel_id TEXT,"
                    + "channel_title TEXT,"
                    + "view_count TEXT,"
                    + "thumb_url TEXT,"
                    + "last_playtime INTEGER"
                    + ")");
        }
    }

    /**
     * Deletes every row of the named list in one transaction; a null name does nothing. The list's
     * entry in playlist_name_table is left for PlayListDao.remove.
     */
    public final void removeList(String listName) {
        if (null != listName) {
            SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
            try {
                db.beginTransaction();
                db.delete("playlist_table",
                        "playlist_name = ?", new String[]{
                                listName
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

    /**
     * Adds one row pairing listName with a copy of the song's fields, with no check for an
     * existing row. A null video throws NullPointerException past the catch, and the finally block
     * rolls the transaction back.
     */
    public final void insert(String listName, Music video) {
        SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
        try {
            db.beginTransaction();
            ContentValues value = new ContentValues();
            value.put("playlist_name",
                    listName);
            value.put("music_id", video.getId());
            Snippet snippet = video.getSnippet();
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
            // As in FavorDao.insertAll, nested fields become SQL NULL when an object on the way is
            // missing; the url needs snippet, thumbnails and high all present.
            snippet = video.getSnippet();
            Thumbnails thumbnails;
            Thumbnail high;
            String url = null;
            if (null != snippet &&
                    null != (thumbnails = snippet.getThumbnails()) &&
                    null != (high = thumbnails.getHigh())
                    ) {
                url = high.getUrl();
            }
            value.put("thumb_url", url);
            value.put("last_playtime", video.getLastPlayTime());
            db.insert("playlist_table",
                    null, value);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DbManager.INSTANCE.closeDatabase();
        }
    }

    /**
     * Deletes rows matching both listName and the song id. Every copy of that song in this list
     * goes, while the song stays in other lists; a null video does nothing.
     */
    public final void removeMusic(String listName, Music video) {
        if (null != video) {
            SQLiteDatabase db = DbManager.INSTANCE.openDatabase();
            try {
                db.beginTransaction();
                db.delete(
                        "playlist_table",
                        "playlist_name = ? AND music_id = ?",
                        new String[]{
                                listName, video.getId()
                        });
                // endTransaction in finally commits only when this line was reached.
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
