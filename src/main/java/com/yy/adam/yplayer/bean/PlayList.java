/*
 * Named, ordered song list whose identity is its name. equals and hashCode both use the name, so
 * DataCenter can look up a list's songs in a map keyed by separately loaded PlayList objects. The
 * create and update times are -1 until set.
 */
package com.yy.adam.yplayer.bean;

import java.util.LinkedList;
import java.util.Objects;

public final class PlayList {
    /**
     * Final and returned live by getMusicList, so callers such as DataCenter change the songs in
     * place rather than replacing the list.
     */
    private final LinkedList<Music> musicList = new LinkedList();
    private long createTime = -1;
    private String name;
    private long updateTime = -1;

    public final long getCreateTime() {
        return this.createTime;
    }

    public final LinkedList<Music> getMusicList() {
        return this.musicList;
    }

    public final String getName() {
        return this.name;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int hashCode() {
        // A null name hashes to the fixed value 37. It equals only itself.
        return this.name != null ? this.name.hashCode(): 37;
    }

    /**
     * Equal for the same instance, or when both names are non-null and equal. This agrees with
     * hashCode, so HashMap lookups find a list by its name.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj != null && obj instanceof  PlayList) {
            String otherName = ((PlayList) obj).name;
            if (otherName != null) {
                return Objects.equals(otherName, this.name);
            }
        }
        return false;
    }
}
