/*
 * Writes songs and playlists through the DAO singletons and reads them back, checking order,
 * duplicates and that every stored field survives. full() fills every field a song stores and
 * derives each from its id and time, so fields() can compare two songs with one string.
 * ListsTestCase supplies song() and ids().
 */
package com.yy.adam.yplayer.dao;

import com.yy.adam.yplayer.ListsTestCase;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.bean.PlayList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DaoTest extends ListsTestCase {

    /** A song with every stored field set, played at time. */
    private static Music full(String id, long time) {
        Music music = song(id);
        music.getSnippet().setPublishedAt("2018-01-0" + time);
        music.getSnippet().setChannelId("ch-" + id);
        music.getSnippet().setChannelTitle("Channel " + id);
        music.getSnippet().setThumbnails(new Music.Thumbnails());
        music.getSnippet().getThumbnails().setHigh(new Music.Thumbnail());
        music.getSnippet().getThumbnails().getHigh().setUrl("http://img/" + id);
        music.setContentDetails(new Music.ContentDetails());
        music.getContentDetails().setDuration("PT" + time + "M");
        music.setStatistics(new Music.Statistics());
        music.getStatistics().setViewCount(time + "00");
        // The play time drives the order in which loaded lists come back.
        music.setLastPlayTime(time);
        return music;
    }

    /**
     * Joins the stored fields with "|" so that one assertEquals compares all of them at once.
     */
    private static String fields(Music m) {
        Music.Snippet s = m.getSnippet();
        return String.join("|", m.getId(), s.getTitle(), s.getPublishedAt(), s.getChannelId(),
                s.getChannelTitle(), s.getThumbnails().getHigh().getUrl(),
                m.getContentDetails().getDuration(), m.getStatistics().getViewCount());
    }

    private static List<String> names(List<PlayList> lists) {
        List<String> names = new ArrayList<>();
        for (PlayList list : lists) {
            names.add(list.getName());
        }
        return names;
    }

    @Test
    public void favoritesAndRecentPlaysRoundTripNewestFirstOncePerSong() {
        // Song "x" appears twice, at times 1 and 9.
        List<Music> songs = asList(full("x", 1), full("y", 3), full("z", 2), full("x", 9));
        FavorDao.instance.insertAll(songs);
        RecentPlayDao.instance.insertMusics(songs);
        for (LinkedList<Music> loaded : asList(FavorDao.instance.loadFavorites(),
                RecentPlayDao.instance.getRecentPlays())) {
            // The result is y(3), z(2), x(1): newest first, one row per song, keeping the first
            // "x" inserted and not the later one at time 9.
            assertEquals(asList("y", "z", "x"), ids(loaded));
            // The first loaded song matches "y" on every field.
            assertEquals(fields(songs.get(1)), fields(loaded.get(0)));
            assertEquals(1, loaded.getLast().getLastPlayTime());
        }
    }

    @Test
    public void playlistsGroupSongsByNameAndRemoveListDropsOnlyThatList() {
        for (String name : new String[]{"Road", "Mix"}) {
            PlayList list = new PlayList();
            list.setName(name);
            // The creation time is the name length, so Road gets 4 and Mix gets 3.
            list.setCreateTime(name.length());
            PlayListDao.instance.insert(list);
        }
        PlayListMusicDao.instance.insert("Road", full("a", 1));
        PlayListMusicDao.instance.insert("Road", full("b", 2));
        PlayListMusicDao.instance.insert("Mix", full("a", 3));

        LinkedList<PlayList> lists = PlayListDao.instance.loadPlayLists();
        assertEquals(asList("Road", "Mix"), names(lists));
        HashMap<PlayList, LinkedList<Music>> map = PlayListMusicDao.instance.loadPlayListMap();
        assertEquals(2, map.size());
        // Road returns b (played at 2) before a (played at 1).
        assertEquals(asList("b", "a"), ids(map.get(lists.get(0))));
        // Song "a" in Mix keeps its own copy of the fields, with time 3, separate from Road's.
        assertEquals(fields(full("a", 3)), fields(map.get(lists.get(1)).get(0)));

        // Both calls are needed: one drops Road's songs and the other drops the Road list row.
        PlayListMusicDao.instance.removeList("Road");
        PlayListDao.instance.remove(lists.get(0));
        map = PlayListMusicDao.instance.loadPlayListMap();
        assertFalse(map.containsKey(lists.get(0)));
        assertEquals(asList("a"), ids(map.get(lists.get(1))));
        assertEquals(asList("Mix"), names(PlayListDao.instance.loadPlayLists()));
    }
}
