/*
 * Drives the playlists through the playlist page's UI. It creates lists in the create dialog,
 * where empty and duplicate names are refused and the dialog stays open. It adds songs through the
 * select-playlist dialog, opens a list in HostActivity, and swipes out a song and then a whole
 * playlist. Last, it checks that only what remains comes back from SQLite after a restart.
 * createDialog and addTo wrap the dialog steps. Between phases the test polls the DAOs, because
 * database writes run off the main thread in no fixed order.
 */
package com.yy.adam.yplayer;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.yy.adam.yplayer.dao.PlayListDao;
import com.yy.adam.yplayer.dao.PlayListMusicDao;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.playlist.HostActivity;
import com.yy.adam.yplayer.playlist.MusicListFragment;
import com.yy.adam.yplayer.playlist.MusicSwipeCallback;
import com.yy.adam.yplayer.playlist.PlaylistDialogs;
import com.yy.adam.yplayer.playlist.PlaylistFragment;
import com.yy.adam.yplayer.util.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistTest extends ListsTestCase {

    /**
     * staysOpen is the expected outcome: true when the name is refused and the dialog keeps
     * showing, false when it is accepted and the dialog dismisses.
     */
    private static AlertDialog createDialog(View page, String name, boolean staysOpen) {
        page.findViewById(R.id.id_create_list).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is the first child of the layout inside the dialog's custom frame, so
        // this lookup depends on that layout order.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(staysOpen, dialog.isShowing());
        return dialog;
    }

    /** Opens the select-playlist dialog for a song and taps the playlist row at position. */
    private static DialogFragment addTo(MainActivity main, int position, String id) {
        PlaylistDialogs.INSTANCE.addToPlaylist(main, song(id));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment select = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("select_list");
        // Position counts rows of the dialog's list; in this test position 1 is "Road", which the
        // later checks on "Road" confirm.
        row((RecyclerView) select.getView().findViewById(R.id.id_recycler_view), position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The returned fragment's isAdded tells whether the dialog closed: it closes after an add
        // and stays after a duplicate.
        return select;
    }

    @Test
    public void createAddOpenAndSwipeOutPlaylistsKeptAcrossRestart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlaylistFragment page = playlistPage(main);
        View view = page.getView();
        RecyclerView lists = view.findViewById(R.id.id_recycler_view);

        // Steps: "" refused, "Road" created, "Road" refused as a duplicate, "Empty" created; the
        // page then lists "Empty", created last, above "Road".
        createDialog(view, "", true);
        createDialog(view, "Road", false);
        assertEquals("Playlist created", ShadowToast.getTextOfLatestToast());
        createDialog(view, "Road", true);
        assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());
        createDialog(view, "Empty", false);
        assertEquals(asList("Empty", "Road"), titles(lists));

        // s1 then s2 go into "Road"; adding s1 again is refused, and the dialog stays up.
        addTo(main, 1, "s1");
        assertFalse(addTo(main, 1, "s2").isAdded());
        assertEquals("Added to the playlist", ShadowToast.getTextOfLatestToast());
        assertTrue(addTo(main, 1, "s1").isAdded());
        assertEquals("This song is already in the playlist", ShadowToast.getTextOfLatestToast());

        // The app's writes run on a pool with no order; let these land before the removals,
        // as seconds of use would on a device.
        idleUntil(() -> PlayListDao.instance.loadPlayLists().size() == 2
                && PlayListMusicDao.instance.loadPlayListMap().values().stream().mapToInt(s -> s.size()).sum() == 2);
        // Tapping the empty playlist only shows a toast and starts no activity.
        row(lists, 0).itemView.performClick();
        assertEquals("This playlist is empty", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        HostActivity host = tapToHost(main, row(lists, 1).itemView);
        RecyclerView songs = host.findViewById(R.id.id_recycler_view);
        // s2 above s1: the song added last is listed first.
        assertEquals(asList("s2", "s1"), titles(songs));
        // With the confirm setting off, the song swipe removes at once; the playlist swipe below
        // still asks and needs the positive button.
        AppSettings.instance.setShowDialogWhenRemoveMusic(false);
        new MusicSwipeCallback(host, (MusicListFragment) host.getSupportFragmentManager().findFragmentById(R.id.id_frag))
                .onSwiped(row(songs, 0), ItemTouchHelper.LEFT);
        assertEquals(asList("s1"), titles(songs));

        // Row 0 is "Empty" here, so confirming leaves only "Road".
        new PlaylistFragment.PlaylistSwipeCallback(main, page).onSwiped(row(lists, 0), ItemTouchHelper.LEFT);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Playlist removed", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Road"), titles(lists));

        // The restart waits for the database to hold one playlist with one song, so it reloads the
        // final state and not a half-written one.
        idleUntil(() -> PlayListDao.instance.loadPlayLists().size() == 1
                && PlayListMusicDao.instance.loadPlayListMap().values().iterator().next().size() == 1);
        restart(() -> DataCenter.instance.getPlayLists().size() == 1
                && DataCenter.instance.getPlayLists().get(0).getMusicList().size() == 1);
        assertEquals("Road", DataCenter.instance.getPlayLists().get(0).getName());
        assertEquals("s1", DataCenter.instance.getPlayLists().get(0).getMusicList().get(0).getId());
    }
}
