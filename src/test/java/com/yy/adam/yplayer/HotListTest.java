/*
 * Tests MainActivity's two hot-list pages, found by their "arg_type" argument, against
 * AppTestCase's local server: a first load fills both lists, a cached list shows without the
 * network and is fetched again only once older than eight hours, pull-to-refresh fetches again,
 * and a stopped server gives an error toast and the empty view. Rows are bound through the
 * adapter, so any position can be read.
 */
package com.yy.adam.yplayer;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.bean.MusicList;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.playlist.SelectPlaylistDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HotListTest extends AppTestCase {

    /**
     * The "arg_type" values of the two pages.
     */
    private static final int TRENDING = 1;
    private static final int BILLBOARD = 2;

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View page(MainActivity main, int type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HotListFragment && fragment.getArguments().getInt("arg_type") == type) {
                return fragment.getView();
            }
        }
        // Fails the test if no page of that type was created.
        throw new AssertionError("no hot list of type " + type);
    }

    private static RecyclerView.Adapter rows(View page) {
        return ((RecyclerView) page.findViewById(R.id.id_recycler_view)).getAdapter();
    }

    private static View row(View page, int position) {
        return bindRow((RecyclerView) page.findViewById(R.id.id_recycler_view), position);
    }

    private static void seedCache() {
        // One song with a duration of PT3M45S and no view count, saved as both lists; the fresh
        // save counts as recent in the test below.
        Music music = song("Cached Song");
        music.setContentDetails(new Music.ContentDetails());
        music.getContentDetails().setDuration("PT3M45S");
        MusicList list = new MusicList();
        list.setItems(Collections.singletonList(music));
        MusicCache.instance.saveList(list);
        MusicCache.instance.saveBillboardList(list);
    }

    @Test
    public void firstLoadFetchesBothListsAndRowAddOpensSelectPlaylist() throws Exception {
        MainActivity main = launch();
        View trending = page(main, TRENDING);
        View billboard = page(main, BILLBOARD);
        // The server answers with seven rows for each list.
        idleUntil(() -> rows(trending).getItemCount() == 7 && rows(billboard).getItemCount() == 7);

        View first = row(trending, 0);
        assertEquals("Neon Tide", text(first, R.id.id_title));
        // Large counts are shortened, e.g. 7.3M, while 982340 is shown in full.
        assertEquals("7.3M Views", text(first, R.id.id_view_count));
        assertEquals("982340 Views", text(row(trending, 6), R.id.id_view_count));
        assertEquals("Glass Balloon Sky", text(row(billboard, 0), R.id.id_title));
        assertEquals(View.GONE, trending.findViewById(R.id.id_empty_view).getVisibility());

        // Add sets the row's song as DataCenter's current music and shows SelectPlaylistDialog
        // tagged "select_list"; the dialog arrives through a transaction, hence
        // executePendingTransactions.
        first.findViewById(R.id.id_add).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("select_list") instanceof SelectPlaylistDialog);
        assertEquals("Wx4eP1iLs5g", DataCenter.instance.getCurrentMusic().getId());
    }

    @Test
    public void cachedListShowsAtOnceWithoutServerAndIsFetchedAgainOnlyWhenOlderThan8h() throws Exception {
        // Stopped first, so any fetch would fail and show a toast.
        server.stop(0);
        seedCache();
        View fresh = page(launch(), TRENDING);
        assertEquals("Cached Song", text(row(fresh, 0), R.id.id_title));
        // Without a view count the row shows the duration.
        assertEquals("03:45", text(row(fresh, 0), R.id.id_view_count));
        // 25 rounds of 20 ms, about half a second, in which no fetch may start.
        for (int i = 0; i < 25; i++) {
            // A fetch from the stopped server would fail within this time and show its toast.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(ShadowToast.getTextOfLatestToast());

        // Nine hours back, past the eight-hour limit: the cached row still shows first, then the
        // fetch fails with a toast and the list keeps its one row.
        setStatic(MusicCache.class, "cacheTimestamp", System.currentTimeMillis() - 9 * 60 * 60 * 1000L);
        View old = page(launch(), TRENDING);
        assertEquals("Cached Song", text(row(old, 0), R.id.id_title));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, rows(old).getItemCount());
    }

    @Test
    public void pullToRefreshFetchesAgain() throws Exception {
        seedCache();
        View trending = page(launch(), TRENDING);
        assertEquals(1, rows(trending).getItemCount());

        SwipeRefreshLayout swipe = trending.findViewById(R.id.id_swipe_refresh);
        // The refresh listener sits in a private field, so it is read by reflection and called as
        // a swipe gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner stays on until the fetch replaces the one cached row with seven.
        assertTrue(swipe.isRefreshing());
        idleUntil(() -> rows(trending).getItemCount() == 7);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void serverDownShowsErrorToastAndEmptyView() throws Exception {
        // No cache was seeded, so the page has nothing to show until the fetch fails.
        server.stop(0);
        View trending = page(launch(), TRENDING);
        SwipeRefreshLayout swipe = trending.findViewById(R.id.id_swipe_refresh);
        idleUntil(() -> !swipe.isRefreshing() && ShadowToast.getTextOfLatestToast() != null);
        // An I/O failure passes its exception message to onError, and here that message names the
        // server's host.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        assertEquals(0, rows(trending).getItemCount());
        // Zero rows makes the empty view visible.
        assertEquals(View.VISIBLE, trending.findViewById(R.id.id_empty_view).getVisibility());
    }
}
