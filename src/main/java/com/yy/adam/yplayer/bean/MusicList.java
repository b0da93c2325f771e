/*
 * One page of songs plus the token for requesting the next page; items stays null until set.
 */
package com.yy.adam.yplayer.bean;

import java.util.List;

public final class MusicList {
    private List<Music> items;
    private String nextPageToken;

    public final List<Music> getItems() {
        return this.items;
    }

    public final String getNextPageToken() {
        return this.nextPageToken;
    }

    public final void setItems(List<Music> list) {
        this.items = list;
    }

    public final void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }
}
