/*
 * Tests the recently played list. Plays appear newest first on the recent screen. Replaying a song
 * moves it to the front without adding a second entry. A swipe removes one song, and the rest
 * reload in the same order after a restart. Loading keeps the 51 newest stored plays and deletes
 * the others from RecentPlayDao while favorites stay empty. Each step polls the DAO, because
 * writes run on a pool in no fixed order.
 */
package com.yy.adam.yplayer;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.dao.FavorDao;
import com.yy.adam.yplayer.dao.RecentPlayDao;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.playlist.HostActivity;
import com.yy.adam.yplayer.playlist.MusicListFragment;
import com.yy.adam.yplayer.playlist.MusicSwipeCallback;
import com.yy.adam.yplayer.util.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecentTest extends ListsTestCase {

    /** Plays a song as the player does; the wall clock moves on so each play has its own time. */
    private static void play(String id) throws InterruptedException {
        Thread.sleep(5);
        MusicPlayerManager.INSTANCE.playMusic(song(id));
    }

    @Test
    public void recentScreenListsPlaysNewestFirstSwipeRemovesKeptAcrossRestart() throws Exception {
        play("a");
        play("b");
        play("c");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HostActivity host = tapToHost(main, playlistPage(main).getView().findViewById(R.id.id_recenty_ly));
        RecyclerView list = host.findViewById(R.id.id_recycler_view);
        // The order is the reverse of the play order a, b, c.
        assertEquals(asList("c", "b", "a"), titles(list));

        // Playing a listed song again moves it to the front, once. The app's writes run on a
        // pool with no order, so the first plays are let land as seconds apart on a device.
        idleUntil(() -> RecentPlayDao.instance.getRecentPlays().size() == 3);
        play("a");
        // Replaying "a" moves it ahead of "c" and "b" while the list keeps three entries.
        assertEquals(asList("a", "c", "b"), titles(list));
        idleUntil(() -> ids(RecentPlayDao.instance.getRecentPlays()).equals(asList("a", "c", "b")));

        AppSettings.instance.setShowDialogWhenRemoveMusic(false);
        new MusicSwipeCallback(host, (MusicListFragment) host.getSupportFragmentManager().findFragmentById(R.id.id_frag))
                .onSwiped(row(list, 1), ItemTouchHelper.LEFT);
        assertEquals(asList("a", "b"), titles(list));
        idleUntil(() -> RecentPlayDao.instance.getRecentPlays().size() == 2);

        restart(() -> DataCenter.instance.getRecentlyPlayed().size() == 2);
        assertEquals(asList("a", "b"), ids(DataCenter.instance.getRecentlyPlayed()));
    }

    @Test
    public void loadKeeps51NewestAndDeletesTheRestFromRecentPlays() throws Exception {
        List<Music> stored = new ArrayList<>();
        // Sixty songs get play times 1000 to 1059, so m59 is the newest and m0 the oldest.
        for (int i = 0; i < 60; i++) {
            Music music = song("m" + i);
            music.setLastPlayTime(1000 + i);
            stored.add(music);
        }
        RecentPlayDao.instance.insertMusics(stored);

        // The 51 newest run from m59 down to m9, since 59 - 9 + 1 = 51; the nine rows m0 to m8
        // must be dropped.
        restart(() -> DataCenter.instance.getRecentlyPlayed().size() == 51);
        assertEquals("m59", DataCenter.instance.getRecentlyPlayed().getFirst().getId());
        assertEquals("m9", DataCenter.instance.getRecentlyPlayed().getLast().getId());
        // The wait also ends if favorites gain rows, so that case is reported by the checks below
        // instead of leaving the wait to stall.
        idleUntil(() -> RecentPlayDao.instance.getRecentPlays().size() < 60
                || !FavorDao.instance.loadFavorites().isEmpty());
        // The table must now hold exactly the 51 kept plays, in the same order as memory.
        assertEquals(ids(DataCenter.instance.getRecentlyPlayed()), ids(RecentPlayDao.instance.getRecentPlays()));
        assertTrue(FavorDao.instance.loadFavorites().isEmpty());
    }
}
