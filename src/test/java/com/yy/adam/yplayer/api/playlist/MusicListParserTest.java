/*
 * Feeds hand-written JSON pages to MusicListParser and checks which entries become Music items and
 * how their fields are filled. PLAYLIST holds the nested path a playlist page must have, and VIDEO
 * is one complete video entry. Entries are dropped into PLAYLIST with String.format and written
 * with single quotes, which json() turns into double quotes. The tests cover partial entries,
 * broken input and the related-videos page layout.
 */
package com.yy.adam.yplayer.api.playlist;

import com.yy.adam.yplayer.AppTestCase;
import com.yy.adam.yplayer.bean.Music;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MusicListParserTest extends AppTestCase {

    /**
     * The %s slot receives the comma-separated entries of the playlistVideoListRenderer contents
     * array.
     */
    private static final String PLAYLIST = "{'response':{'contents':{'singleColumnBrowseResultsRenderer':{'tabs':["
            + "{'tabRenderer':{'content':{'sectionListRenderer':{'contents':[{'itemSectionRenderer':{'contents':["
            + "{'playlistVideoListRenderer':{'contents':[%s]}}]}}]}}}}]}}}}";

    /**
     * The title has two runs and there are two thumbnails, so the asserts can show that the first
     * run's text and the second thumbnail's url are used.
     */
    private static final String VIDEO = "{'videoId':'a','title':{'runs':[{'text':'Song A'},{'text':'x'}]},"
            + "'thumbnail':{'thumbnails':[{'url':'small'},{'url':'big'}]},"
            + "'lengthText':{'runs':[{'text':'3:45'}]},'viewCountText':{'runs':[{'text':'1234'}]}}";

    /**
     * Swapping every single quote for a double quote lets the JSON be written in Java literals
     * without escapes. The text itself therefore must not contain a single quote.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    private static List<Music> playlist(String entries) {
        return MusicListParser.INSTANCE.parsePlaylist(json(String.format(PLAYLIST, entries))).getItems();
    }

    @Test
    public void playlistSkipsNonVideoEntriesPrefersSecondThumbnailAndKeepsSongsBeforeABadEntry() {
        // Six entries: a continuation item, a full video, a video with one thumbnail, a video with
        // an empty thumbnail array, a bare string, and the full video again.
        List<Music> songs = playlist("{'continuationItemRenderer':{}},{'playlistVideoRenderer':" + VIDEO + "},"
                + "{'playlistVideoRenderer':{'thumbnail':{'thumbnails':[{'url':'only'}]}}},"
                + "{'playlistVideoRenderer':{'thumbnail':{'thumbnails':[]}}},'not an object',"
                + "{'playlistVideoRenderer':" + VIDEO + "}");
        // Three songs result. The continuation item is skipped, and parsing stops at the bare
        // string, so the last video is lost even though it is valid.
        assertEquals(3, songs.size());
        Music a = songs.get(0);
        assertEquals("a", a.getId());
        assertEquals("Song A", a.getSnippet().getTitle());
        assertEquals("big", a.getSnippet().getThumbnails().getHigh().getUrl());
        assertEquals("3:45", a.getContentDetails().getDuration());
        assertEquals("1234", a.getStatistics().getViewCount());
        Music bare = songs.get(1);
        // A missing videoId becomes an empty string, yet a missing title or view count stays null.
        assertEquals("", bare.getId());
        assertEquals("only", bare.getSnippet().getThumbnails().getHigh().getUrl());
        assertNull(bare.getSnippet().getTitle());
        assertNull(bare.getStatistics().getViewCount());
        // An empty thumbnail array still yields a high thumbnail object, only with a null url.
        assertNull(songs.get(2).getSnippet().getThumbnails().getHigh().getUrl());
    }

    @Test
    public void playlistWithMissingPartsIsEmptyAndNullResponseIsNull() {
        MusicListParser parser = MusicListParser.INSTANCE;
        // Null input gives null, while broken or incomplete input gives an empty list.
        assertNull(parser.parsePlaylist(null));
        assertTrue(parser.parsePlaylist("not json").getItems().isEmpty());
        assertTrue(parser.parsePlaylist(json("{'response':{}}")).getItems().isEmpty());
        // Renaming the itemSectionRenderer key removes that level, so the path breaks and no items
        // are read.
        String noItemSection = json(String.format(PLAYLIST, "").replace("{'itemSectionRenderer'", "{'other'"));
        assertTrue(parser.parsePlaylist(noItemSection).getItems().isEmpty());
        assertTrue(playlist("").isEmpty());
    }

    @Test
    public void searchResultsUseFirstItemSectionAndOnlyCompactVideos() {
        MusicListParser parser = MusicListParser.INSTANCE;
        assertNull(parser.parseRelatedVideos(null));
        // The page has a promo first, then a section with an ad and one compact video, then a
        // second section whose video "late" must be ignored.
        String page = "{'response':{'contents':{'sectionListRenderer':{'contents':[{'promo':{}},"
                + "{'itemSectionRenderer':{'contents':[{'adRenderer':{}},{'compactVideoRenderer':" + VIDEO + "}]}},"
                + "{'itemSectionRenderer':{'contents':[{'compactVideoRenderer':{'videoId':'late'}}]}}]}}}}";
        List<Music> songs = parser.parseRelatedVideos(json(page)).getItems();
        assertEquals(1, songs.size());
        assertEquals("a", songs.get(0).getId());
        assertEquals("big", songs.get(0).getSnippet().getThumbnails().getHigh().getUrl());
        // A page with no item section gives an empty list, not null.
        assertTrue(parser.parseRelatedVideos(json("{'response':{'contents':{'sectionListRenderer':{'contents':[{'promo':{}}]}}}}"))
                .getItems().isEmpty());
    }
}
