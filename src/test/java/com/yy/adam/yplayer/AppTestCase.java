package com.yy.adam.yplayer;

import android.os.Looper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener;
import com.sun.net.httpserver.HttpServer;
import stubs.YouTubeStandIn;
import com.yy.adam.yplayer.api.playlist.MusicApi;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.player.SleepTimer;
import com.yy.adam.yplayer.player.floatview.FloatWindowManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric creates MainApp from the manifest for each test, with the stand-in YouTube server
 * from stubs/ behind MusicApi. The app's singletons outlive one test in the shared sandbox, so
 * their state is put back to a fresh start's.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected HttpServer server;

    @Before
    public void startServerAndResetApp() throws Exception {
        server = YouTubeStandIn.start(0, Paths.get("stubs/server"));
        pointMusicApiAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(FloatWindowManager.class, "instance", null);
        setStatic(MusicCache.class, "cachedList", null);
        setStatic(MusicCache.class, "cachedBillboardList", null);
        setStatic(MusicCache.class, "cacheTimestamp", 0L);
        MusicPlayerManager.reset();
        MusicPlayerManager.setPlaybackStateListener(null);
        SleepTimer.INSTANCE.reset();
        DataCenter.instance.getFavorites().clear();
        DataCenter.instance.getRecentlyPlayed().clear();
        DataCenter.instance.getPlayLists().clear();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected static void pointMusicApiAt(String baseUrl) {
        System.setProperty(MusicApi.BASE_URL_PROPERTY, baseUrl);
        MusicApi.INSTANCE.init();
    }

    /**
     * Runs the main looper until the condition holds, as a device would while background work
     * (network, database) finishes.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A song with the given id, titled by its id. */
    protected static Music song(String id) {
        Music music = new Music();
        music.setId(id);
        music.setSnippet(new Music.Snippet());
        music.getSnippet().setTitle(id);
        return music;
    }

    /** Binds the row at position through the list's own adapter; rows off screen work too. */
    @SuppressWarnings("unchecked")
    protected static View bindRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The listener MusicPlayerManager gives the player; the stand-in player never reports a video's
     * end (state 0) by itself.
     */
    protected static YouTubePlayerListener playerListener() throws Exception {
        Field field = MusicPlayerManager.class.getDeclaredField("playerListener");
        field.setAccessible(true);
        return (YouTubePlayerListener) field.get(MusicPlayerManager.INSTANCE);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
