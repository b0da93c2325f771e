/*
 * Drives the app as a device launch would: builds SplashActivity, follows the intent it starts
 * into MainActivity, then pumps the main looper until every hot-list page has rows or 20 seconds
 * pass. It then prints, for each page, the favorite and recent counters if the page has them, and
 * every adapter row's title, view count and count. Output goes to standard out and nothing is
 * asserted.
 */
package com.yy.adam.yplayer;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host part (not a test; see README): launches the app as a device would,
 * runs its main looper until the pages have loaded, and prints what the three pages show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts MainActivity itself; reusing that intent carries along whatever extras
        // it set.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        // On timeout the loop just ends, and the pages print with whatever rows they have.
        long deadline = System.currentTimeMillis() + 20000;
        while (!loaded(pages) && System.currentTimeMillis() < deadline) {
            // idle runs the callbacks Retrofit posted to the main thread; the sleep gives its
            // network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Indexed by fragment position, so the names follow the order in which the fragment
        // manager lists the pages.
        String[] names = {"Billboard hot list", "Trending list", "My playlists"};
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.get(i).getView();
            System.out.println("== Page " + (i + 1) + ": " + names[i] + " ==");
            // Only the playlist page has these counters, so the hot-list pages skip the two lines.
            if (page instanceof android.view.ViewGroup && page.findViewById(R.id.id_favor_count) != null) {
                System.out.println("Favorite: " + text(page, R.id.id_favor_count));
                System.out.println("Recently Played: " + text(page, R.id.id_recent_count));
            }
            printRows((RecyclerView) page.findViewById(R.id.id_recycler_view));
        }
    }

    /**
     * Fragments other than HotListFragment count as loaded, so only an empty hot list keeps the
     * loop waiting; with no fragments at all this returns true at once.
     */
    private static boolean loaded(List<Fragment> pages) {
        for (Fragment page : pages) {
            if (page instanceof HotListFragment) {
                RecyclerView list = page.getView().findViewById(R.id.id_recycler_view);
                if (list.getAdapter().getItemCount() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Binds each row through the page's own adapter, so rows below the screen print too.
     */
    @SuppressWarnings("unchecked")
    private static void printRows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // The view type is asked per position, so a row with its own layout gets a matching
            // holder.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            StringBuilder row = new StringBuilder("  " + (position + 1) + ".");
            // An id missing from a row's layout gives null and is left out, so a row with only a
            // title and a view count prints as "  1.  Neon Tide  7.3M Views".
            for (int id : new int[]{R.id.id_title, R.id.id_view_count, R.id.id_count}) {
                String value = text(holder.itemView, id);
                if (value != null) {
                    row.append("  ").append(value);
                }
            }
            System.out.println(row);
        }
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        // Null both when the id is absent and when the view is not a TextView.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
