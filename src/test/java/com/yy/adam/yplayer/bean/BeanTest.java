/*
 * Checks that SearchList.generateIdStrs joins the video ids of its items into one comma-separated
 * string. The item() helper builds an item with or without an Id object.
 */
package com.yy.adam.yplayer.bean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class BeanTest {

    private static SearchList.Item item(boolean withId, String videoId) {
        SearchList.Item item = new SearchList.Item();
        if (withId) {
            item.setId(new SearchList.Id());
            item.getId().setVideoId(videoId);
        }
        return item;
    }

    @Test
    public void generateIdStrsJoinsIdsWithTrailingCommaSkippingItemsWithoutId() {
        SearchList list = new SearchList();
        // With items never set, the result is an empty string.
        assertEquals("", list.generateIdStrs());
        list.setItems(new ArrayList<SearchList.Item>());
        assertEquals("", list.generateIdStrs());
        list.setItems(Arrays.asList(item(true, "a"), item(false, null), item(true, "b"), item(true, null)));
        // The item without an Id is skipped. The Id whose videoId is null still shows up, as the
        // text null, and every id is followed by a comma.
        assertEquals("a,b,null,", list.generateIdStrs());
    }
}
