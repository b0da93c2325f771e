package com.yy.adam.yplayer;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.playlist.HostActivity;
import com.yy.adam.yplayer.playlist.PlaylistFragment;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the tests of the stored lists (favorites, recent plays, playlists). */
public abstract class ListsTestCase extends AppTestCase {

    /** MainActivity with its pages; returns page 3, the playlist page. */
    protected static PlaylistFragment playlistPage(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof PlaylistFragment) {
                return (PlaylistFragment) page;
            }
        }
        throw new AssertionError("no playlist page");
    }

    /** Taps a view of the activity and opens the HostActivity the tap starts. */
    protected static HostActivity tapToHost(MainActivity main, View view) {
        view.performClick();
        return Robolectric.buildActivity(HostActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    /** Taps a dialog button; AlertDialog hands the click on through the main looper. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out (nothing draws under Robolectric) and returns the row at position. */
    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(row(list, i).itemView, R.id.id_title));
        }
        return titles;
    }

    protected static List<String> ids(List<Music> musics) {
        List<String> ids = new ArrayList<>();
        for (Music music : musics) {
            ids.add(music.getId());
        }
        return ids;
    }

    /** A restart as MainApp does it: empty lists, then load them again from SQLite. */
    protected static void restart(Callable<Boolean> loaded) throws Exception {
        DataCenter.instance.getFavorites().clear();
        DataCenter.instance.getRecentlyPlayed().clear();
        DataCenter.instance.getPlayLists().clear();
        DataCenter.instance.registerCallbacks();
        idleUntil(loaded);
    }
}
