/*
 * Gives UI code one entry point to the favorites, recent-play and play-list tables by forwarding
 * each call to the matching DAO singleton. Queries and most writes are wrapped in Runnables for
 * TaskExecutor. Query results come back through ResultCallback.onSuccess, called from inside that
 * task rather than on the caller's thread. Because every call is a separate task, whether a query
 * sees an earlier write depends on how TaskExecutor orders its tasks. No method here catches
 * exceptions thrown by the DAOs.
 */
package com.yy.adam.yplayer.db;

import kotlin.jvm.internal.Intrinsics;

import com.yy.adam.yplayer.api.ResultCallback;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.bean.PlayList;
import com.yy.adam.yplayer.dao.FavorDao;
import com.yy.adam.yplayer.dao.PlayListDao;
import com.yy.adam.yplayer.dao.PlayListMusicDao;
import com.yy.adam.yplayer.dao.RecentPlayDao;
import com.yy.adam.yplayer.executor.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide singleton. Every write below except addMusicToPlayList is handed to TaskExecutor, so
 * it returns before the database changes and the caller gets no completion or error signal.
 */
public final class MusicRepository {
    public static final MusicRepository INSTANCE = new MusicRepository();

    private MusicRepository() {

    }

    /**
     * Whatever loadFavorites returns is passed to onSuccess unchanged, and no failure callback is
     * ever invoked.
     */
    public final void queryFavorites(ResultCallback<LinkedList<Music>> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Held weakly so a pending query does not keep the caller alive
        final WeakReference<ResultCallback<LinkedList<Music>>> reference = new WeakReference<>(callback);
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                LinkedList<Music> favorites = FavorDao.instance.loadFavorites();
                // The reference is checked after the query, not before. The DAO work is done even
                // if the callback is already gone, and a null here just drops the result.
                ResultCallback resultCallback = reference.get();
                if (resultCallback != null) {
                    resultCallback.onSuccess(favorites);
                }
            }
        });
    }

    /**
     * The Runnable captures the caller's Music object, so the DAO sees its fields as they are when
     * the task runs, not when this method is called.
     */
    public final void removeFavorite(final Music music) {
        Intrinsics.checkNotNullParameter(music, "music");
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                FavorDao.instance.remove(music);
            }
        });
    }

    /**
     * The DAO takes the list name first and the music second, the reverse of this method's
     * parameter order.
     */
    public final void removeMusicFromPlayList(final Music removed, final String listName) {
        Intrinsics.checkNotNullParameter(removed, "removed");
        Intrinsics.checkNotNullParameter(listName, "listName");
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                PlayListMusicDao.instance.removeMusic(listName, removed);
            }
        });
    }

    /**
     * The insert is queued. A queryPlayLists issued right after may or may not include the new
     * list.
     */
    public final void addPlayList(final PlayList data) {
        Intrinsics.checkNotNullParameter(data, "data");
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                PlayListDao.instance.insert(data);
            }
        });
    }

    /**
     * Unlike the other writes, the DAO call happens on the caller's thread before this method
     * returns.
     */
    public final void addMusicToPlayList(String name, Music data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // A null name is skipped silently, while a null data still throws from the check above.
        if (name != null) {
            PlayListMusicDao.instance.insert(name, data);
        }
    }

    /**
     * The task hands the same LinkedList object to the DAO when it runs, so changes the caller
     * makes to it in the meantime are what gets removed.
     */
    public final void removeRecentPlays(final LinkedList<Music> removedList) {
        Intrinsics.checkNotNullParameter(removedList, "removedList");
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                RecentPlayDao.instance.removeRecentPlays(removedList);
            }
        });
    }

    /**
     * The whole list goes to insertAll in a single task rather than one task per item.
     */
    public final void addFavorites(final List<Music> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                FavorDao.instance.insertAll(list);
            }
        });
    }

    /**
     * Delivers the recent-play list, with the same weak-callback rules as queryFavorites.
     */
    public final void queryRecentPlays(ResultCallback<LinkedList<Music>> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        final WeakReference<ResultCallback<LinkedList<Music>>> reference = new WeakReference<>(callback);
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // The query runs on the executor; the result is passed on only if the weakly held
                // callback still exists.
                LinkedList<Music> recentPlays = RecentPlayDao.instance.getRecentPlays();
                ResultCallback resultCallback = reference.get();
                if (resultCallback != null) {
                    resultCallback.onSuccess(recentPlays);
                }
            }
        });
    }

    /**
     * Queued like the other writes; the Music object is read by the DAO when the task runs.
     */
    public final void updatePlayTime(final Music music) {
        Intrinsics.checkNotNullParameter(music, "music");
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                RecentPlayDao.instance.updatePlayTime(music);
            }
        });
    }

    /**
     * Removes the list's music entries and then the list row.
     */
    public final void removePlayList(final PlayList removed) {
        Intrinsics.checkNotNullParameter(removed, "removed");
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // Both deletions run in the same task, entries keyed by name first and then the
                // list row. getName() is read when the task runs, not when removePlayList is
                // called.
                PlayListMusicDao.instance.removeList(removed.getName());
                PlayListDao.instance.remove(removed);
            }
        });
    }

    /**
     * Batch insert: the whole list goes to insertMusics in one task.
     */
    public final void addRecentPlays(final List<Music> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                RecentPlayDao.instance.insertMusics(data);
            }
        });
    }

    /**
     * Single-item counterpart of removeRecentPlays, queued the same way.
     */
    public final void removeRecentPlay(final Music removed) {
        Intrinsics.checkNotNullParameter(removed, "removed");
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                RecentPlayDao.instance.removeMusic(removed);
            }
        });
    }

    /**
     * Same weak-callback rules as queryFavorites: onSuccess is skipped if the callback is already
     * collected.
     */
    public final void queryPlayLists(ResultCallback<LinkedList<PlayList>> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        final WeakReference<ResultCallback<LinkedList<PlayList>>> reference = new WeakReference<>(callback);
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                LinkedList<PlayList> playLists = PlayListDao.instance.loadPlayLists();
                ResultCallback resultCallback = reference.get();
                if (resultCallback != null) {
                    resultCallback.onSuccess(playLists);
                }
            }
        });
    }

    /**
     * Each play list maps to its music. The callback is held weakly, as in queryFavorites.
     */
    public final void queryPlayListMusicMap(ResultCallback<HashMap<PlayList, LinkedList<Music>>> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        final WeakReference<ResultCallback<HashMap<PlayList, LinkedList<Music>>>> reference = new WeakReference<>(callback);
        TaskExecutor.instance.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // The map is keyed by PlayList objects, so a caller looking up entries with its
                // own PlayList instance depends on PlayList's equals and hashCode.
                HashMap<PlayList, LinkedList<Music>> playListMap = PlayListMusicDao.instance.loadPlayListMap();
                ResultCallback resultCallback = reference.get();
                if (resultCallback != null) {
                    resultCallback.onSuccess(playListMap);
                }
            }
        });
    }
}
