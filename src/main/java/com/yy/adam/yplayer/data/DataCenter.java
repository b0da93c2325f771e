/*
 * Keeps the app's favorites, recently played songs, playlists and current song in static in-memory
 * lists shared across the process, and mirrors each change to MusicRepository. registerCallbacks
 * starts the loads: it queries favorites, recent plays and playlists. Once playlists arrive, their
 * song map is queried and copied into each matching list by name. Mutators update memory first and
 * then persist, and favorite changes also post a FavorEvent on the default EventBus. Getters
 * return the live lists, so callers see and can change the cached state directly.
 */
package com.yy.adam.yplayer.data;

import kotlin.collections.CollectionsKt;

import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.api.ResultCallback;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.bean.PlayList;
import com.yy.adam.yplayer.db.MusicRepository;
import com.yy.adam.yplayer.event.FavorEvent;
import com.yy.adam.yplayer.util.Logger;
import com.yy.adam.yplayer.util.Toaster;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public final class DataCenter {
    public static final DataCenter instance = new DataCenter();
    /**
     * Songs added at runtime go to the head, so the newest sits first.
     */
    private static final LinkedList<Music> favorites = new LinkedList<>();
    private static final LinkedList<Music> recentlyPlayed = new LinkedList<>();
    private static final LinkedList<PlayList> playLists = new LinkedList<>();
    /**
     * Replaces the favorites with the loaded songs only when the result is non-empty; a null or
     * empty result leaves the in-memory list untouched.
     */
    private static final ResultCallback<LinkedList<Music>> favoritesCallback =
            new ResultCallback<LinkedList<Music>>() {

                @Override
                public void onError(int code, String msg) {
                    Logger.logError("DataCenter", msg != null ? msg: "" );
                }

                @Override
                public void onSuccess(LinkedList<Music> musics) {
                    if (musics != null && !musics.isEmpty()) {
                        instance.getFavorites().clear();
                        instance.getFavorites().addAll(musics);
                    }
                }
            };
    /**
     * Rebuilds the recent list from storage and trims long results; a null or empty result leaves
     * memory unchanged.
     */
    private static final ResultCallback<LinkedList<Music>> recentCallback =
            new ResultCallback<LinkedList<Music>>() {

                @Override
                public void onError(int code, String msg) {
                    Logger.logError("DataCenter", msg != null ? msg: "" );

                }

                @Override
                public void onSuccess(LinkedList<Music> musics) {
                    if (musics != null && !musics.isEmpty()) {
                        instance.getRecentlyPlayed().clear();
                        // The check runs after each add, so 51 songs are kept. For example, 80
                        // results keep the first 51 and delete the other 29 from the recent-play
                        // table. Exactly 50 keeps all 50 and deletes nothing.
                        if (musics.size() >= 50) {
                            int cnt = 0;
                            for (Music music : musics) {
                                instance.getRecentlyPlayed().addLast(music);
                                cnt++;
                                if (cnt > 50) {
                                    break;
                                }
                            }
                            // After removeAll, musics holds only the songs that were not kept,
                            // matched by id through Music.equals, and only those are deleted from
                            // storage.
                            musics.removeAll(instance.getRecentlyPlayed());
                            MusicRepository.INSTANCE.removeRecentPlays(musics);
                        } else {
                            instance.getRecentlyPlayed().addAll(musics);
                        }

                    }
                }
            };
    /**
     * Playlists must be in memory before their songs are copied in, so the song-map query is
     * chained here rather than started by registerCallbacks.
     */
    private static final ResultCallback<LinkedList<PlayList>> playListsCallback =
            new ResultCallback<LinkedList<PlayList>>() {

                @Override
                public void onError(int code, String msg) {
                    Logger.logError("DataCenter", msg != null ? msg: "" );

                }

                @Override
                public void onSuccess(LinkedList<PlayList> playLists) {
                    if (playLists != null && !playLists.isEmpty()) {
                        instance.getPlayLists().clear();
                        instance.getPlayLists().addAll(playLists);
                        //callback for musics
                        MusicRepository.INSTANCE.queryPlayListMusicMap(playListMusicCallback);
                    }
                }
            };
    /**
     * Copies songs into each in-memory playlist whose name keys the map; PlayList equality by name
     * lets the separately loaded keys match. Playlists missing from the map keep their current
     * songs.
     */
    private static final ResultCallback<HashMap<PlayList, LinkedList<Music>>> playListMusicCallback =
            new ResultCallback<HashMap<PlayList, LinkedList<Music>>>() {
                @Override
                public void onError(int code, String msg) {
                    Logger.logError("DataCenter", msg != null ? msg: "" );
                }

                @Override
                public void onSuccess(HashMap<PlayList, LinkedList<Music>> hashMap) {
                    if (hashMap != null && !hashMap.isEmpty()) {
                        for (PlayList playList : instance.getPlayLists()) {
                            LinkedList<Music> musics = hashMap.get(playList);
                            if (musics != null) {
                                playList.getMusicList().clear();
                                playList.getMusicList().addAll(musics);
                            }
                        }
                    }
                }
            };

    private DataCenter() {
    }

    // static var
    private static Music currentMusic = null;

    // public method
    public final boolean addFavorite(Music music) {
        // A null song, or one already present with the same id, returns false with no storage
        // write and no event.
        if (music != null && !favorites.contains(music)) {
            music.setLastPlayTime(System.currentTimeMillis());
            favorites.addFirst(music);
            // Persisted as a one-element list; the event lets listeners refresh their favorite
            // state.
            MusicRepository.INSTANCE.addFavorites(CollectionsKt.listOf(music));
            EventBus.getDefault().post(new FavorEvent());
            return true;
        }
        return false;
    }

    public final boolean removeFavorite(Music music) {
        // Returns false with no side effects when the song is null or is not a favorite.
        if (music != null && favorites.contains(music)) {
            favorites.remove(music);
            MusicRepository.INSTANCE.removeFavorite(music);
            EventBus.getDefault().post(new FavorEvent());
            return true;
        }
        return false;
    }

    public final boolean isFavorite(Music music) {
        return music != null && favorites.contains(music);
    }


    /**
     * A replayed song moves to the head, and only its play time is updated in storage; a new song
     * is inserted at the head and stored. No size cap applies here: the trim happens only when
     * recentCallback loads from storage.
     */
    public final void recordPlay(Music music) {
        if (music != null) {
            music.setLastPlayTime(System.currentTimeMillis());
            if (recentlyPlayed.contains(music)) {
                recentlyPlayed.remove(music);
                recentlyPlayed.addFirst(music);
                MusicRepository.INSTANCE.updatePlayTime(music);
            } else {
                recentlyPlayed.addFirst(music);
                MusicRepository.INSTANCE.addRecentPlays(CollectionsKt.listOf(music));
            }
        }
    }

    public final LinkedList<PlayList> getPlayLists() {
        return playLists;
    }

    public final LinkedList<Music> getRecentlyPlayed() {
        return recentlyPlayed;
    }

    public final LinkedList<Music> getFavorites() {
        return favorites;
    }

    /**
     * The name is not checked here; hasPlayList reports whether a name is already used.
     */
    public final void addPlayList(PlayList playList) {
        if (playList != null) {
            playLists.addFirst(playList);
            MusicRepository.INSTANCE.addPlayList(playList);
        }
    }

    public final void removePlayList(PlayList playList) {
        // Removal matches by name through PlayList.equals, so any instance carrying the same name
        // removes the cached list.
        playLists.remove(playList);
        MusicRepository.INSTANCE.removePlayList(playList);
    }

    public final void removeMusic(Music music, String listName) {
        // listName must be non-null. Any other name falls through to the playlist search.
        switch (listName) {
            case "Recently Played":
                recentlyPlayed.remove(music);
                MusicRepository.INSTANCE.removeRecentPlay(music);
                return;
            case "Favorite":
                favorites.remove(music);
                MusicRepository.INSTANCE.removeFavorite(music);
                return;
            default:
                break;
        }
        // Every playlist with the matching name loses the song, and storage is updated once per
        // match.
        for (PlayList playList : playLists) {
            if (Objects.equals(playList.getName(), listName)) {
                playList.getMusicList().remove(music);
                MusicRepository.INSTANCE.removeMusicFromPlayList(music,listName);
            }
        }
    }

    /**
     * Each query reports through its own callback, and playlist songs follow later through
     * playListsCallback. Until the callbacks run, the lists stay as they were.
     */
    public final void registerCallbacks() {
        MusicRepository.INSTANCE.queryFavorites(favoritesCallback);
        MusicRepository.INSTANCE.queryRecentPlays(recentCallback);
        MusicRepository.INSTANCE.queryPlayLists(playListsCallback);
    }

    public final boolean hasPlayList(String name) {
        // A null name reports true, as if that name were already in use.
        if (name == null) return true;
        for (PlayList playList : playLists) {
            if (Objects.equals(playList.getName(),name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live song list of the first playlist with this name, or null for a null or
     * unknown name.
     */
    public final List<Music> getPlayListMusic(String listName) {
        if (listName != null) {
            for (PlayList playList : playLists) {
                if (Objects.equals(listName, playList.getName())) {
                    return playList.getMusicList();
                }
            }
        }
        return null;
    }

    public final boolean addMusicToPlayList(PlayList playList, Music music) {
        // A null song, or one already in the list with the same id, shows a toast and returns
        // false. playList itself must be non-null whenever a song is given.
        if (music != null) {
            if (!playList.getMusicList().contains(music)) {
                music.setLastPlayTime(System.currentTimeMillis());
                // A new song goes to the head, stamped with the current time, and is stored under
                // the list's name.
                playList.getMusicList().addFirst(music);
                MusicRepository.INSTANCE.addMusicToPlayList(playList.getName(), music);
                Toaster.instance.showToastResId(R.string.add_to_list_succ);
                return true;
            } else {
                Toaster.instance.showToastResId(R.string.already_exists_in_playlist);
            }
        } else {
            Toaster.instance.showToastResId(R.string.unknown_error);
        }
        return false;
    }

    public final Music getCurrentMusic() {
        return currentMusic;
    }

    /**
     * The field is static, so the current song is shared by every caller of the single instance.
     */
    public final void setCurrentMusic(Music currentMusic) {
        DataCenter.currentMusic = currentMusic;
    }


}
