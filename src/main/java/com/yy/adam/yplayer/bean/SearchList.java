/*
 * Page of search hits plus a next-page token; each hit wraps an Id carrying a video id.
 * generateIdStrs joins those video ids into one comma-separated string.
 */
package com.yy.adam.yplayer.bean;

import java.util.Iterator;
import java.util.List;

public final class SearchList {
    private List<Item> items;
    private String nextPageToken;

    /**
     * Appends each video id followed by a comma, so ids a and b give "a,b," with a trailing comma.
     * Null or empty items give an empty string.
     */
    public final String generateIdStrs() {
        StringBuilder stringBuilder = new StringBuilder();
        List<Item> list = this.items;
        if (list != null) {
            Iterator<Item> iterator = list.iterator();
            while (iterator.hasNext()) {
                SearchList.Id id = iterator.next().getId();
                // Items without an Id are skipped. An Id whose videoId is null appends the text
                // null, as StringBuilder does for a null String.
                if (id != null) {
                    stringBuilder.append(id.getVideoId());
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    public final List<Item> getItems() {
        return this.items;
    }

    public final String getNextPageToken() {
        return this.nextPageToken;
    }

    public final void setItems(List<Item> list) {
        this.items = list;
    }

    public final void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public static final class Id {
        private String videoId;

        public final String getVideoId() {
            return this.videoId;
        }

        public final void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }

    public static final class Item {
        private SearchList.Id id;

        public final SearchList.Id getId() {
            return this.id;
        }

        public final void setId(SearchList.Id id) {
            this.id = id;
        }
    }
}
