/*
 * Defines the search history table through the singleton: search_item text plus a create_time
 * integer, with no key, so duplicate items can be stored; a null database is ignored.
 */
package com.yy.adam.yplayer.dao;

import android.database.sqlite.SQLiteDatabase;

public final class SearchHistoryDao {

    public static final SearchHistoryDao instance = new SearchHistoryDao();

    private SearchHistoryDao() {
    }

    /**
     * create table.
     */
    public final void createTable(SQLiteDatabase database) {
        if (database != null) {
            database.execSQL("CREATE TABLE IF NOT EXISTS search_history_table" +
                    " (search_item TEXT," +
                    "create_time INTEGER)");
        }
    }
}
