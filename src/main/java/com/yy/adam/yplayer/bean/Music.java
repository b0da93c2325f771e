/*
 * Holds one song: an id plus nested details, snippet, statistics and thumbnail groups, as plain
 * fields with getters and setters. A reflective JSON mapper such as Gson can fill this shape.
 * Equality goes by id alone, and DataCenter's contains and remove calls on its song lists rely on
 * that. lastPlayTime is the only field DataCenter writes, stamping it in epoch milliseconds.
 */
package com.yy.adam.yplayer.bean;

import java.util.Objects;

public final class Music {
    /**
     * Identity of the song; while it is null the object is unequal to everything.
     */
    private String id;
    /**
     * Epoch milliseconds from System.currentTimeMillis, set by DataCenter when the song is played,
     * favored or added to a playlist; it is 0 until then.
     */
    private long lastPlayTime;
    private ContentDetails contentDetails;
    private Snippet snippet;
    private Statistics statistics;


    /**
     * Equal when the argument is a Music whose non-null id matches this id, whatever the other
     * fields hold. A Music whose id is null equals nothing, not even itself, so contains never
     * finds it and remove never removes it.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Music) {
            Music music = (Music) obj;
            if (music.id != null) {
                return Objects.equals(music.id, this.id);
            }
        }
        return false;
    }

    public final ContentDetails getContentDetails() {
        return this.contentDetails;
    }

    public final String getId() {
        return this.id;
    }

    public final long getLastPlayTime() {
        return this.lastPlayTime;
    }

    public final Snippet getSnippet() {
        return this.snippet;
    }

    public final Statistics getStatistics() {
        return this.statistics;
    }

    public final void setContentDetails(ContentDetails contentDetails) {
        this.contentDetails = contentDetails;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public final void setSnippet(Snippet snippet) {
        this.snippet = snippet;
    }

    public final void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    /**
     * The duration is kept as the raw string supplied and is not parsed here.
     */
    public static final class ContentDetails {
        private String duration;

        public final String getDuration() {
            return this.duration;
        }

        public final void setDuration(String duration) {
            this.duration = duration;
        }
    }
    /**
     * One thumbnail image: its URL, width and height.
     */
    public static final class Thumbnail {
        private int height;
        private String url;
        private int width;

        public final int getHeight() {
            return this.height;
        }

        public final String getUrl() {
            return this.url;
        }

        public final int getWidth() {
            return this.width;
        }

        public final void setHeight(int height) {
            this.height = height;
        }

        public final void setUrl(String url) {
            this.url = url;
        }

        public final void setWidth(int width) {
            this.width = width;
        }
    }
    /**
     * Descriptive data: title, channel id and title, audio language, publish time as a string, and
     * thumbnails.
     */
    public static final class Snippet {
        private String channelId;
        private String channelTitle;
        private String defaultAudioLanguage;
        private String publishedAt;
        private Thumbnails thumbnails;
        private String title;

        public final String getChannelId() {
            return this.channelId;
        }

        public final String getChannelTitle() {
            return this.channelTitle;
        }

        public final String getDefaultAudioLanguage() {
            return this.defaultAudioLanguage;
        }

        public final String getPublishedAt() {
            return this.publishedAt;
        }

        public final Thumbnails getThumbnails() {
            return this.thumbnails;
        }

        public final String getTitle() {
            return this.title;
        }

        public final void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public final void setChannelTitle(String channelTitle) {
            this.channelTitle = channelTitle;
        }

        public final void setDefaultAudioLanguage(String defaultAudioLanguage) {
            this.defaultAudioLanguage = defaultAudioLanguage;
        }

        public final void setPublishedAt(String publishedAt) {
            this.publishedAt = publishedAt;
        }

        public final void setThumbnails(Thumbnails thumbnails) {
            this.thumbnails = thumbnails;
        }

        public final void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Counts are held as strings, not numbers, so callers must parse them before doing arithmetic.
     */
    public static final class Statistics {
        private String commentCount;
        private String dislikeCount;
        private String favoriteCount;
        private String likeCount;
        private String viewCount;

        public final String getCommentCount() {
            return this.commentCount;
        }

        public final String getDislikeCount() {
            return this.dislikeCount;
        }

        public final String getFavoriteCount() {
            return this.favoriteCount;
        }

        public final String getLikeCount() {
            return this.likeCount;
        }

        public final String getViewCount() {
            return this.viewCount;
        }

        public final void setCommentCount(String commentCount) {
            this.commentCount = commentCount;
        }

        public final void setDislikeCount(String dislikeCount) {
            this.dislikeCount = dislikeCount;
        }

        public final void setFavoriteCount(String favoriteCount) {
            this.favoriteCount = favoriteCount;
        }

        public final void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
        }

        public final void setViewCount(String viewCount) {
            this.viewCount = viewCount;
        }
    }

    /**
     * Only one thumbnail size, high, is held.
     */
    public static final class Thumbnails {
        private Thumbnail high;

        public final Thumbnail getHigh() {
            return this.high;
        }

        public final void setHigh(Thumbnail thumbnail) {
            this.high = thumbnail;
        }
    }
}
