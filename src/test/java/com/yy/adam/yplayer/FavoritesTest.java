/*
 * Tests the favorites screen: favorites added through DataCenter are stored by FavorDao in the
 * background, counted on the playlist page and listed newest first on HostActivity.
 * MusicSwipeCallback is built against the host's list fragment and its onSwiped called by hand, so
 * the remove path runs without touch input. The tests follow a removal through the confirm dialog,
 * its "don't ask again" box, the setting and storage.
 */
package com.yy.adam.yplayer;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yy.adam.yplayer.dao.FavorDao;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.playlist.HostActivity;
import com.yy.adam.yplayer.playlist.MusicListFragment;
import com.yy.adam.yplayer.playlist.MusicSwipeCallback;
import com.yy.adam.yplayer.util.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FavoritesTest extends ListsTestCase {

    @Test
    public void favoriteScreenListsFavoritesAndSwipeRemovesAskingPerSetting() throws Exception {
        for (String id : new String[]{"a", "b", "c", "d"}) {
            DataCenter.instance.addFavorite(song(id));
        }
        // Stored rows appear after background work, so the test waits for all four before
        // MainActivity reads the count.
        idleUntil(() -> FavorDao.instance.loadFavorites().size() == 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = playlistPage(main).getView().findViewById(R.id.id_favor_count);
        assertEquals("4 Songs", count.getText().toString());
        HostActivity host = tapToHost(main, playlistPage(main).getView().findViewById(R.id.id_favor_ly));
        RecyclerView list = host.findViewById(R.id.id_recycler_view);
        // Added as a, b, c, d and shown as d, c, b, a: the newest favorite comes first.
        assertEquals(asList("d", "c", "b", "a"), titles(list));
        MusicSwipeCallback swipe = new MusicSwipeCallback(host,
                (MusicListFragment) host.getSupportFragmentManager().findFragmentById(R.id.id_frag));

        // Confirm on (the default): the swipe asks; "remove" with the box unchecked takes the
        // song out of the list and favor_table and keeps asking.
        swipe.onSwiped(row(list, 0), ItemTouchHelper.LEFT);
        // The latest dialog is the one this swipe just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list shrinks at once, while the stored row goes later, hence the idleUntil below.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("c", "b", "a"), titles(list));
        assertEquals("Song removed", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> FavorDao.instance.loadFavorites().size() == 3);
        assertFalse(ids(FavorDao.instance.loadFavorites()).contains("d"));
        // With the box unchecked the setting stays on, so the next swipe asks again.
        assertTrue(AppSettings.instance.getShowDialogWhenRemoveMusic());

        // Cancel keeps the song.
        swipe.onSwiped(row(list, 0), ItemTouchHelper.LEFT);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel leaves "c" at the top, unchanged.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(asList("c", "b", "a"), titles(list));

        // "Don't ask again" checked: removed, and the setting turns off.
        swipe.onSwiped(row(list, 0), ItemTouchHelper.LEFT);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.id_checkbox)).setChecked(true);
        // Removes "c", leaving b and a, and turns the setting off.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppSettings.instance.getShowDialogWhenRemoveMusic());

        // Setting off: the next swipe removes at once, with no new dialog.
        swipe.onSwiped(row(list, 1), ItemTouchHelper.LEFT);
        // The same dialog object as before shows no new one opened; row 1 was "a", so only "b" is
        // left.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(asList("b"), titles(list));
        idleUntil(() -> FavorDao.instance.loadFavorites().size() == 1);
        // The in-memory list matches what storage holds.
        assertEquals(asList("b"), ids(DataCenter.instance.getFavorites()));
    }

    @Test
    public void everyRowOfALongListCanBeSwiped() throws Exception {
        for (int i = 0; i < 12; i++) {
            DataCenter.instance.addFavorite(song("s" + i));
        }
        idleUntil(() -> FavorDao.instance.loadFavorites().size() == 12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HostActivity host = tapToHost(main, playlistPage(main).getView().findViewById(R.id.id_favor_ly));
        RecyclerView list = host.findViewById(R.id.id_recycler_view);
        MusicSwipeCallback swipe = new MusicSwipeCallback(host,
                (MusicListFragment) host.getSupportFragmentManager().findFragmentById(R.id.id_frag));
        // No drag directions and left as the only swipe direction.
        int swipeLeft = ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT);
        for (int i = 0; i < 12; i++) {
            // Each of the twelve positions must allow that swipe, not only the first rows.
            assertEquals("row " + i, swipeLeft, swipe.getMovementFlags(list, row(list, i)));
        }
    }
}
