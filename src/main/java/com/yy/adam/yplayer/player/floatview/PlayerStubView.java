package com.yy.adam.yplayer.player.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the mini player in the floating window and turns touches into listener calls: a tap is
 * onClick, a double tap onPlayClick, and a drag one onMove per step, then onDragEnd on release.
 * The player view itself gets no touches.
 */
public class PlayerStubView extends FrameLayout {

    public interface PlayerStubListener {
        void onClick();

        void onMove(int dx, int dy);

        void onPlayClick();

        void onDragEnd();
    }

    private PlayerStubListener listener;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public PlayerStubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onPlayClick();
                }
                return true;
            }
        });
    }

    public void setListener(PlayerStubListener listener) {
        this.listener = listener;
    }

    /**
     * Lets go of the player view, so it can be attached elsewhere.
     */
    public void release() {
        removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                // Small jitter within the touch slop still counts as a tap.
                if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    break;
                }
                dragging = true;
                lastX += dx;
                lastY += dy;
                if (listener != null) {
                    listener.onMove(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && listener != null) {
                    listener.onDragEnd();
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
