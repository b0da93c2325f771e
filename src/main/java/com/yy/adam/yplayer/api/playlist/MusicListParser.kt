/*
 * Turns a JSON response string into a MusicList of Music items, for two response layouts: a
 * playlist page and a related-videos list. Both public parsers walk a fixed chain of nested
 * objects with opt lookups, then map each matching renderer into a Music through the two private
 * helpers. Each Music gets an id, title, high thumbnail url, duration and view count. The helpers
 * read only the first run's text and one thumbnail, so every field is a single string taken from
 * the response. A null response gives null; an exception during parsing is printed, and the list
 * built so far is returned.
 */
package com.yy.adam.yplayer.api.playlist

import com.yy.adam.yplayer.bean.Music
import com.yy.adam.yplayer.bean.MusicList
import org.json.JSONObject

object MusicListParser {
    /**
     * Returns null when the renderer, its thumbnail object or the thumbnails array is missing.
     * With entries [a, b, c] it returns b's url, and with [a] it returns a's. optString gives an
     * empty string, not null, for an entry without a url.
     */
    private fun parseThumbnailUrl(renderer: JSONObject?): String? {
        val thumbnail = renderer?.optJSONObject("thumbnail")
        val thumbnails = thumbnail?.optJSONArray("thumbnails") ?: return null

        // Prefer the second thumbnail when there is one
        return if (thumbnails.length() > 1) {
            (thumbnails.get(1) as JSONObject).optString("url")
        } else if (thumbnails.length() > 0) {
            (thumbnails.get(0) as JSONObject).optString("url")
        } else {
            null
        }
    }

    /**
     * Reads only the first element of the runs array under key, so runs [{text:"Foo"},{text:"
     * Bar"}] give "Foo". A missing container, or missing or empty runs, give null.
     */
    private fun parseRunsText(renderer: JSONObject?, key: String): String? {
        val container = renderer?.optJSONObject(key)
        val runs = container?.optJSONArray("runs")
        return if (runs != null && runs.length() > 0) {
            (runs.get(0) as JSONObject).optString("text")
        } else {
            null
        }
    }

    /**
     * Takes only the first element at each level: first tab, first section, first item section and
     * its first entry, down to the playlistVideoListRenderer contents. Other tabs or sections are
     * ignored.
     */
    fun parsePlaylist(response: String?): MusicList? {
        if (response == null) return null

        val musicList = MusicList()
        // Items is set before the try so callers get an empty list rather than a null one when
        // parsing fails early.
        musicList.items = ArrayList()

        try {
            val json = JSONObject(response)
            val contents = json.optJSONObject("response")
                ?.optJSONObject("contents")
                ?.optJSONObject("singleColumnBrowseResultsRenderer")
                ?.optJSONArray("tabs")

            if (contents != null && contents.length() > 0) {
                val sections = (contents.get(0) as JSONObject)
                    .optJSONObject("tabRenderer")
                    ?.optJSONObject("content")
                    ?.optJSONObject("sectionListRenderer")
                    ?.optJSONArray("contents")

                if (sections != null && sections.length() > 0) {
                    val itemSection = (sections.get(0) as JSONObject)
                        .optJSONObject("itemSectionRenderer")
                        .optJSONArray("contents")

                    if (itemSection != null && itemSection.length() > 0) {
                        val videoList = (itemSection.get(0) as JSONObject)
                            .optJSONObject("playlistVideoListRenderer")
                            .optJSONArray("contents")

                        if (videoList != null) {
                            for (i in 0 until videoList.length()) {
                                val music = Music()
                                val renderer = (videoList.get(i) as JSONObject)
                                    .optJSONObject("playlistVideoRenderer")

                                // Entries that are not playlistVideoRenderer objects are skipped,
                                // so the result may hold fewer items than videoList.
                                if (renderer != null) {
                                    // optString yields an empty id rather than null when videoId
                                    // is absent.
                                    music.id = renderer.optString("videoId")

                                    music.snippet = Music.Snippet()
                                    music.snippet?.title = parseRunsText(renderer, "title")

                                    music.snippet?.thumbnails = Music.Thumbnails()
                                    music.snippet?.thumbnails?.high = Music.Thumbnail()
                                    music.snippet?.thumbnails?.high?.url = parseThumbnailUrl(renderer)

                                    music.contentDetails = Music.ContentDetails()
                                    music.contentDetails?.duration = parseRunsText(renderer, "lengthText")

                                    music.statistics = Music.Statistics()
                                    music.statistics?.viewCount = parseRunsText(renderer, "viewCountText")

                                    musicList.items?.add(music)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A parse or cast failure ends the walk here, and items added before it stay in the
            // returned list.
            e.printStackTrace()
        }

        return musicList
    }

    /**
     * Unlike parsePlaylist, this searches every section for the first one holding an
     * itemSectionRenderer instead of assuming it comes first, then maps that section's
     * compactVideoRenderer entries.
     */
    fun parseRelatedVideos(response: String?): MusicList? {
        if (response == null) return null

        val musicList = MusicList()
        musicList.items = ArrayList()

        try {
            val json = JSONObject(response)
            val contents = json.optJSONObject("response")
                ?.optJSONObject("contents")
                ?.optJSONObject("sectionListRenderer")
                ?.optJSONArray("contents")

            if (contents != null && contents.length() > 0) {
                var itemSection: JSONObject? = null
                for (i in 0 until contents.length()) {
                    val item = contents.get(i) as JSONObject
                    // Break keeps the first match, so later item sections are not read.
                    if (item.has("itemSectionRenderer")) {
                        itemSection = item.optJSONObject("itemSectionRenderer")
                        break
                    }
                }

                // If no section matched, itemSection stays null and the result is an empty list.
                val itemSectionContents = itemSection?.optJSONArray("contents")
                if (itemSectionContents != null) {
                    for (i in 0 until itemSectionContents.length()) {
                        val music = Music()
                        val renderer = (itemSectionContents.get(i) as JSONObject)
                            .optJSONObject("compactVideoRenderer")

                        // Entries of other renderer types are skipped.
                        if (renderer != null) {
                            music.id = renderer.optString("videoId")

                            music.snippet = Music.Snippet()
                            music.snippet?.title = parseRunsText(renderer, "title")

                            music.snippet?.thumbnails = Music.Thumbnails()
                            music.snippet?.thumbnails?.high = Music.Thumbnail()
                            music.snippet?.thumbnails?.high?.url = parseThumbnailUrl(renderer)

                            music.contentDetails = Music.ContentDetails()
                            music.contentDetails?.duration = parseRunsText(renderer, "lengthText")

                            music.statistics = Music.Statistics()
                            music.statistics?.viewCount = parseRunsText(renderer, "viewCountText")

                            musicList.items?.add(music)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The list is non-null both on success and after a caught failure; only a null response
        // yields null.
        return musicList
    }
}
