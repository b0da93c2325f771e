/*
 * Checks the search screen end to end under Robolectric by typing a word, starting the search,
 * waiting for the loading bar to go away and then reading the result list. open() has to run first
 * because it fills the three fields that every helper and assertion uses. Each search reads the
 * row titles back, which checks both which matches are shown and their order.
 */
package com.yy.adam.yplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.yy.adam.yplayer.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SearchTest extends AppTestCase {

    private SearchActivity search;
    private EditText box;
    private View loading;

    /**
     * Builds and sets up a fresh SearchActivity, then caches the search box and loading bar that
     * later calls reuse.
     */
    private void open() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        box = search.findViewById(R.id.id_search_et);
        loading = search.findViewById(R.id.id_loading_bar);
    }

    /**
     * Starts a search either through the keyboard's search action or through the search button, so
     * both paths are covered. The loading bar must be visible right after the trigger, and the
     * helper returns only once it is gone, so titles() sees the finished list.
     */
    private void searchWith(boolean imeAction, String word) throws Exception {
        box.setText(word);
        if (imeAction) {
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            search.findViewById(R.id.id_search).performClick();
        }
        assertEquals(View.VISIBLE, loading.getVisibility());
        idleUntil(() -> loading.getVisibility() == View.GONE);
    }

    /**
     * Binds each adapter position through bindRow and collects the text of its id_title view, in
     * list order.
     */
    private List<String> titles() {
        RecyclerView list = search.findViewById(R.id.id_recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(bindRow(list, i), R.id.id_title));
        }
        return titles;
    }

    private int emptyView() {
        return search.findViewById(R.id.id_empty_view).getVisibility();
    }

    @Test
    public void searchButtonAndImeActionShowMatchesAndUnknownWordShowsEmptyView() throws Exception {
        open();
        searchWith(false, "lantern");
        assertEquals(Arrays.asList("Summer Rain on Harbor Street", "Paper Lanterns Downstream (Acoustic)"), titles());
        assertEquals(View.GONE, emptyView());

        searchWith(true, "static");
        assertEquals(Arrays.asList("Midnight Bicycle", "Running Past the Lighthouse", "Sunday Morning Static"), titles());

        // A word with no match leaves the adapter with zero items and turns the empty view
        // visible.
        searchWith(false, "zzzz");
        assertEquals(0, titles().size());
        assertEquals(View.VISIBLE, emptyView());
    }

    @Test
    public void blankInputShowsToastAndSendsNothing() {
        open();
        // Text of spaces only counts as no input: a toast appears and the loading bar never shows.
        box.setText("   ");
        search.findViewById(R.id.id_search).performClick();
        assertEquals("Please input what you what to search", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, emptyView());
    }
}
