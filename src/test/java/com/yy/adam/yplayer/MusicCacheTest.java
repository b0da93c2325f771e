/*
 * Tests MusicCache's freshness rule and its persistence. A saved list is fresh up to exactly eight
 * hours after saving and expired one millisecond later. Saved lists also come back from
 * preferences after the in-memory state is cleared. The tests set the private statics cachedList,
 * cachedBillboardList and cacheTimestamp through setStatic to fake a list's age or a fresh
 * process.
 */
package com.yy.adam.yplayer;

import com.yy.adam.yplayer.bean.MusicList;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MusicCacheTest extends AppTestCase {

    private static MusicList listOf(String title) {
        MusicList list = new MusicList();
        list.setItems(Collections.singletonList(song(title)));
        return list;
    }

    private static final long EIGHT_HOURS = 8 * 60 * 60 * 1000L;

    @Test
    public void cacheExpiresOnlyWhenOlderThan8Hours() throws Exception {
        MusicCache.instance.saveList(listOf("a"));
        assertFalse(MusicCache.instance.isCacheExpired());
        // At an age of exactly 28,800,000 ms the list is still fresh, and at 28,800,001 ms it is
        // expired, so the cutoff is strictly greater than eight hours.
        assertFalse(expiredAtAge(EIGHT_HOURS));
        assertTrue(expiredAtAge(EIGHT_HOURS + 1));
    }

    /**
     * MusicCache reads the real clock, so the check is repeated until it ran within one millisecond.
     */
    private boolean expiredAtAge(long ageMillis) throws Exception {
        while (true) {
            long now = System.currentTimeMillis();
            setStatic(MusicCache.class, "cacheTimestamp", now - ageMillis);
            boolean expired = MusicCache.instance.isCacheExpired();
            if (System.currentTimeMillis() == now) {
                return expired;
            }
        }
    }

    @Test
    public void savedListsSurviveAReloadFromPreferences() throws Exception {
        MusicCache.instance.saveList(listOf("trending"));
        MusicCache.instance.saveBillboardList(listOf("billboard"));
        // Clearing both lists and zeroing the timestamp mimics a new process, so load() must
        // restore all three values; the final freshness check shows the timestamp came back too.
        setStatic(MusicCache.class, "cachedList", null);
        setStatic(MusicCache.class, "cachedBillboardList", null);
        setStatic(MusicCache.class, "cacheTimestamp", 0L);

        MusicCache.instance.load();
        assertEquals("trending", MusicCache.instance.getList().getItems().get(0).getSnippet().getTitle());
        assertEquals("billboard", MusicCache.instance.getBillboardList().getItems().get(0).getSnippet().getTitle());
        assertFalse(MusicCache.instance.isCacheExpired());
    }
}
