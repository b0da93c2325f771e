/*
 * Keeps one shared set of three overlay windows: a draggable mini-player window, plus a bottom and
 * a top drop target that are visible only while the player is being dragged. The constructor
 * inflates every view and builds its layout params once. show() adds all three windows and
 * attaches the mini-player view, and hide() removes them. Each drag move shifts the player window,
 * shows the targets and recomputes which target the player's center is over. When the drag ends,
 * the last result is acted on. The close target tears playback down and posts CloseEvent, and the
 * top target opens the player activity.
 */
package com.yy.adam.yplayer.player.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.yy.adam.yplayer.MainApp;
import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.event.CloseEvent;
import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.player.PlayerActivity;
import com.yy.adam.yplayer.player.SleepTimer;
import com.yy.adam.yplayer.player.control.MediaPlaybackService;
import com.yy.adam.yplayer.util.AdManager;
import com.yy.adam.yplayer.util.AppHelper;
import com.yy.adam.yplayer.util.AppSettings;

import org.greenrobot.eventbus.EventBus;

public class FloatWindowManager {
    /**
     * Container inside floatView that reports taps and drags to listener and hosts the mini-player
     * view.
     */
    PlayerStubView stubView;
    View floatView;
    View bottomView;
    View topView;
    WindowManager windowManager;
    WindowManager.LayoutParams playerParams;
    WindowManager.LayoutParams bottomParams;
    WindowManager.LayoutParams topParams;
    /**
     * True only between a completed show() and the next hide(), so the same views are never added
     * to WindowManager twice, which it rejects with an exception.
     */
    boolean shown = false;
    /**
     * Set by close() and cleared by show(), so isClosed() tells a user close apart from a plain
     * hide or dismiss.
     */
    boolean closed = false;
    /**
     * Target under the player as of the latest onMove; onDragEnd acts on it.
     */
    FloatState state = FloatState.NORMAL;
    private static FloatWindowManager instance;

    /**
     * All views and params exist before any show() call, because initViews runs here.
     */
    public FloatWindowManager(){
        initViews();
    }

    /**
     * Lazily builds the manager on first use. The second null check inside the lock stops two
     * threads that both saw null from each building a manager.
     */
    public static FloatWindowManager getInstance(){
        if (instance == null){
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    private PlayerStubView.PlayerStubListener listener = new PlayerStubView.PlayerStubListener() {
        @Override
        public void onClick() {
            PlayerActivity.startPlayer(false, MainApp.getAppContext());
        }

        @Override
        public void onMove(int dx, int dy) {
            // Moves are ignored while the windows are detached, since updateViewLayout needs an
            // attached view.
            if (shown) {
                // With LEFT|TOP gravity, x and y are the window's top-left offsets. For example,
                // x=540 with dx=-20 becomes 520.
                playerParams.x += dx;
                playerParams.y += dy;
                if (windowManager != null) {
                    windowManager.updateViewLayout(floatView, playerParams);
                }

                // The drop targets appear only during a drag and are hidden again in onDragEnd.
                if (bottomView != null)
                    bottomView.setVisibility(View.VISIBLE);

                if (topView != null){
                    topView.setVisibility(View.VISIBLE);
                }

                updateHoverState();

            }
        }

        @Override
        public void onPlayClick() {
            // Passes whether music is playing right now, so playOrPause gets the current state at
            // tap time.
            MusicPlayerManager.playOrPause(MusicPlayerManager.isPlaying());
        }

        @Override
        public void onDragEnd() {
            if (bottomView != null) {
                bottomView.setVisibility(View.GONE);
            }

            if (topView != null){
                topView.setVisibility(View.GONE);
            }

            // A drag that ends over neither target leaves state NORMAL, and the window stays where
            // it was dropped.
            switch (state){
                case CLOSE:
                    close();
                    break;
                case BATTERY:
                    openPlayer();
                    break;
                default:
                    break;
            }

        }
    };

    // Highlights the bottom (close) or top area when the player's center is dragged over it
    private void updateHoverState() {

        // Uses the player's bounding box from its window offset and the stub's measured size, so
        // before layout the sizes are 0 and the center is the top-left corner. Example: on a
        // 1080x1920 screen, a 200x200 stub at (440,1700) has center (540,1800).
        int left = playerParams.x;
        int right = playerParams.x + stubView.getWidth();
        int bottom = playerParams.y + stubView.getHeight();
        int top = playerParams.y;

        int centerX = (left + right)/2;
        int centerY = (top + bottom)/2;



        // The bottom target is bottom-aligned and horizontally centered by bottomParams. With a
        // 300x150 target, its center is (540, 1920-75=1845).
        int hotspotX = AppHelper.screenWidth()/2;
        int hotspotY = AppHelper.screenHeight() - bottomView.getHeight()/2;

        // The top target's center is taken as 48 px below the top edge plus half its height.
        int topHotspotY = 48 + topView.getHeight()/2;

        int dx = centerX - hotspotX;
        int dy = centerY - hotspotY;

        // Both targets are horizontally centered, so the same hotspotX serves for both.
        int topDx = centerX - hotspotX;
        int topDy = centerY - topHotspotY;

        // Hit when the player's center lies within half the target's width and height of the
        // target's center. In the example, dx=0<150 and dy=-45 (|45|<75) gives CLOSE. The bottom
        // target is tested first, so it wins if both would match.
        if (Math.abs(dx) < (bottomView.getWidth()/2) && Math.abs(dy) < (bottomView.getHeight()/2)){
            state = FloatState.CLOSE;
            // Each branch sets both backgrounds, so at most one target shows as selected.
            topView.setBackgroundResource(R.drawable.top_semi_circle);
            bottomView.setBackgroundResource(R.drawable.bottom_semi_circle_selected);
        } else if (Math.abs(topDx) < (topView.getWidth()/2) && Math.abs(topDy) < (topView.getHeight()/2)){
            state = FloatState.BATTERY;
            topView.setBackgroundResource(R.drawable.top_semi_circle_selected);
            bottomView.setBackgroundResource(R.drawable.bottom_semi_circle);
        } else {
            state = FloatState.NORMAL;
            topView.setBackgroundResource(R.drawable.top_semi_circle);
            bottomView.setBackgroundResource(R.drawable.bottom_semi_circle);
        }

    }

    private void initViews() {
        windowManager = (WindowManager) MainApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = LayoutInflater.from(MainApp.getAppContext());
        // Inflated with no parent, so the window's size and position come only from the
        // WindowManager params.
        floatView = layoutInflater.inflate(R.layout.float_window_layout, null);

        stubView = (PlayerStubView) floatView.findViewById(R.id.id_player_stub);
        stubView.setListener(listener);

        playerParams = new WindowManager.LayoutParams();

        // From API 26 on, app overlays must use TYPE_APPLICATION_OVERLAY. Older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            playerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            playerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        playerParams.format = PixelFormat.RGBA_8888;
        playerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        playerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        playerParams.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_FOCUSABLE leaves key input with the app underneath. NOT_TOUCH_MODAL lets touches
        // outside this window reach the windows behind it.
        playerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


        // The start position puts the window's top-left corner at screen center. close() restores
        // the same position.
        playerParams.x = AppHelper.screenWidth()/2;
        playerParams.y = AppHelper.screenHeight()/2;

        bottomView = layoutInflater.inflate(R.layout.float_bottom_layout, null);
        // Hidden until the first drag move shows it.
        bottomView.setVisibility(View.GONE);

        bottomParams = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bottomParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            bottomParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        bottomParams.format = PixelFormat.RGBA_8888;
        bottomParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        bottomParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bottomParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bottomParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


        topView = layoutInflater.inflate(R.layout.float_top_layout, null);
        topView.setVisibility(View.GONE);

        topParams = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            topParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            topParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        topParams.format = PixelFormat.RGBA_8888;
        topParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        topParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        topParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        topParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

    }

    private void attachPlayerView(){
        stubView.addView(MusicPlayerManager.getMiniPlayerView());
    }

    private void openPlayer(){

        PlayerActivity.startPlayer(true, MainApp.getAppContext());
    }

    /**
     * closed is cleared even when the windows are already up. The windows count as shown only if
     * WindowManager was available to add them.
     */
    public void show(){
        closed = false;
        if (shown)
            return;
        if (windowManager != null){
            windowManager.addView(floatView, playerParams);
            windowManager.addView(bottomView, bottomParams);
            windowManager.addView(topView, topParams);
            attachPlayerView();
            shown = true;
        }
    }

    public void hide(){
        if (shown){
            if (windowManager != null){
                // Removed synchronously, so a following show() can add the same views again at
                // once.
                windowManager.removeViewImmediate(floatView);
                windowManager.removeViewImmediate(bottomView);
                windowManager.removeViewImmediate(topView);

            }
        }
        shown = false;


    }

    /**
     * Order: windows are dismissed first, then the playback service is stopped and the player
     * reset. Position and hover state go back to their defaults so the next show() starts fresh.
     * The sleep settings are cleared, and CloseEvent is posted so subscribers such as HostActivity
     * drop their bar player.
     */
    public void close(){
        closed = true;
        dismiss();
        MediaPlaybackService.stop(MainApp.getAppContext());
        MusicPlayerManager.playOrPause(true);
        MusicPlayerManager.reset();
        playerParams.x = AppHelper.screenWidth()/2;
        playerParams.y = AppHelper.screenHeight()/2;
        state = FloatState.NORMAL;
        AppSettings.closeAfterCurrentMusic = false;
        SleepTimer.INSTANCE.reset();
        EventBus.getDefault().post(new CloseEvent());
        AdManager.instance.show();
    }

    /**
     * Releases the stub's contents before removing the windows. Unlike close(), it leaves
     * playback, position and the closed flag untouched.
     */
    public void dismiss(){
        if (stubView != null) {
            stubView.release();
        }
        hide();
    }

    public boolean isClosed(){
        return closed;
    }

    private enum FloatState{
        NORMAL,
        CLOSE,
        BATTERY
    }
}
