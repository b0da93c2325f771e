/*
 * Checks which song MusicPlayerManager.playNext picks for each loop type and with an empty queue.
 * next() runs the pending main-looper work after each call and returns the current id. field()
 * reads the private queue lists by reflection so the tests can see and clear them.
 */
package com.yy.adam.yplayer.player;

import android.os.Looper;

import com.yy.adam.yplayer.AppTestCase;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.util.AppSettings;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** playNext's rules: loop type 0 plays in order, 1 in shuffle order, 2 repeats unless forced. */
public class MusicPlayerManagerTest extends AppTestCase {

    /**
     * The manager is a singleton, so its queue carries over from one test to the next.
     */
    private static final MusicPlayerManager player = MusicPlayerManager.INSTANCE;

    private static List<Music> songs(String... ids) {
        List<Music> songs = new ArrayList<>();
        for (String id : ids) {
            songs.add(song(id));
        }
        return songs;
    }

    /**
     * Reads a private List field of the manager by name, for example "playlist" or
     * "shuffledPlaylist".
     */
    @SuppressWarnings("unchecked")
    private static List<Music> field(String name) throws Exception {
        Field field = MusicPlayerManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return (List<Music>) field.get(player);
    }

    private static String next(boolean force) {
        MusicPlayerManager.playNext(force);
        shadowOf(Looper.getMainLooper()).idle();
        return MusicPlayerManager.getCurrentMusicId();
    }

    @Test
    public void inOrderWrapsAndSingleRepeatsUnlessForced() {
        AppSettings.instance.setLoopType(0);
        player.setPlaylist(songs("a", "b", "c"));
        // In order mode, the first next() on a new queue plays the first song, and after "c" it
        // wraps to "a".
        assertEquals("a", next(false));
        assertEquals("b", next(false));
        assertEquals("c", next(false));
        assertEquals("a", next(false));

        AppSettings.instance.setLoopType(2);
        // Single-repeat mode replays "a" unless forced, and a forced call moves on to "b".
        assertEquals("a", next(false));
        assertTrue(MusicPlayerManager.isPlaying());
        assertEquals("b", next(true));

        // A null or empty list keeps the queue.
        player.setPlaylist(null);
        player.setPlaylist(Collections.<Music>emptyList());
        // The queue is still a, b, c, so the forced next after "b" gives "c".
        assertEquals("c", next(true));
    }

    @Test
    public void shufflePlaysEverySongOnceThenReshuffles() throws Exception {
        AppSettings.instance.setLoopType(1);
        player.setPlaylist(songs("a", "b", "c", "d", "e"));
        next(false);
        // Copies the shuffle order now, because it is replaced once every song has played.
        List<Music> order = new ArrayList<>(field("shuffledPlaylist"));
        assertEquals(order.get(0).getId(), MusicPlayerManager.getCurrentMusicId());
        Set<String> played = new HashSet<>(Collections.singleton(order.get(0).getId()));
        for (int i = 1; i < order.size(); i++) {
            assertEquals(order.get(i).getId(), next(false));
            played.add(order.get(i).getId());
        }
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c", "d", "e")), played);
        // Past the last one a new order starts.
        String first = next(false);
        // The new round starts at the first song of the newly built shuffle list.
        assertEquals(field("shuffledPlaylist").get(0).getId(), first);
    }

    @Test
    public void anEmptyQueueKeepsTheCurrentSong() throws Exception {
        // The queue outlives a test, so it is emptied as a fresh start has it.
        field("playlist").clear();
        // playMusic followed by loadCurrentVideo starts "x" without putting it in the queue.
        player.playMusic(songs("x").get(0));
        player.loadCurrentVideo();
        for (int loopType = 0; loopType < 3; loopType++) {
            AppSettings.instance.setLoopType(loopType);
            // With the queue empty, a forced next keeps "x" playing under each of the three loop
            // types.
            assertEquals("x", next(true));
            assertTrue(MusicPlayerManager.isPlaying());
        }
    }
}
