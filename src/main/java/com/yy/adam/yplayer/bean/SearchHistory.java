/*
 * One search history entry holding a name and a time; searchTime stays -1 until setSearchTime is
 * called.
 */
package com.yy.adam.yplayer.bean;

public final class SearchHistory {
    private String name;
    private long searchTime;

    public SearchHistory() {
        this.searchTime = -1;
    }

    public final String getName() {
        return this.name;
    }

    public final long getSearchTime() {
        return this.searchTime;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
