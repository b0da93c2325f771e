/*
 * Drives DataCenter, the in-memory owner of favorites, recent plays and playlists, and checks that
 * its changes also reach the DAOs. The database side is only checked after idleUntil, because the
 * stored copy shows up later than the in-memory one. playList() registers a named list through
 * DataCenter so that it exists in both places.
 */
package com.yy.adam.yplayer.data;

import com.yy.adam.yplayer.ListsTestCase;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.bean.PlayList;
import com.yy.adam.yplayer.dao.FavorDao;
import com.yy.adam.yplayer.dao.PlayListDao;
import com.yy.adam.yplayer.dao.PlayListMusicDao;
import com.yy.adam.yplayer.dao.RecentPlayDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataCenterTest extends ListsTestCase {

    private static final DataCenter data = DataCenter.instance;

    private static PlayList playList(String name) {
        PlayList list = new PlayList();
        list.setName(name);
        data.addPlayList(list);
        return list;
    }

    @Test
    public void favoritesRejectDuplicatesAndNull() throws Exception {
        // The first add succeeds, and both a second add of the same id and an add of null return
        // false.
        assertTrue(data.addFavorite(song("a")));
        assertFalse(data.addFavorite(song("a")));
        assertFalse(data.addFavorite(null));
        assertEquals(asList("a"), ids(data.getFavorites()));
        idleUntil(() -> FavorDao.instance.loadFavorites().size() == 1);
    }

    @Test
    public void removeMusicTouchesOnlyTheNamedList() throws Exception {
        Music song = song("x");
        data.addFavorite(song);
        data.recordPlay(song);
        PlayList road = playList("Road");
        PlayList mix = playList("Mix");
        data.addMusicToPlayList(road, song);
        data.addMusicToPlayList(mix, song);
        idleUntil(() -> RecentPlayDao.instance.getRecentPlays().size() == 1
                && FavorDao.instance.loadFavorites().size() == 1);

        // "Recently Played", "Road" and "Favorite" are passed as list names. Each removal only
        // touches the list it names.
        data.removeMusic(song, "Recently Played");
        idleUntil(() -> RecentPlayDao.instance.getRecentPlays().isEmpty());
        data.removeMusic(song, "Road");
        // Once Road's only song is removed, Road no longer appears as a key in the stored map.
        idleUntil(() -> !PlayListMusicDao.instance.loadPlayListMap().containsKey(road));
        assertTrue(data.getRecentlyPlayed().isEmpty());
        assertTrue(road.getMusicList().isEmpty());
        assertEquals(asList("x"), ids(mix.getMusicList()));
        // The song remains in Mix both in memory and in storage, and it stays a favorite.
        assertEquals(asList("x"), ids(PlayListMusicDao.instance.loadPlayListMap().get(mix)));
        assertEquals(asList("x"), ids(FavorDao.instance.loadFavorites()));

        data.removeMusic(song, "Favorite");
        idleUntil(() -> FavorDao.instance.loadFavorites().isEmpty());
        assertFalse(data.isFavorite(song));
        // Removing the favorite leaves Mix unchanged.
        assertEquals(1, mix.getMusicList().size());
    }

    @Test
    public void playlistNamesAreExactAndAddingNoSongToasts() throws Exception {
        PlayList road = playList("Road");
        // A null name counts as an existing list.
        assertTrue(data.hasPlayList(null));
        assertTrue(data.hasPlayList("Road"));
        // Name matching is case-sensitive.
        assertFalse(data.hasPlayList("road"));
        // Adding a null song fails and shows the toast "Unknown error", while the list itself is
        // still stored.
        assertFalse(data.addMusicToPlayList(road, null));
        assertEquals("Unknown error", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> PlayListDao.instance.loadPlayLists().size() == 1);
    }
}
