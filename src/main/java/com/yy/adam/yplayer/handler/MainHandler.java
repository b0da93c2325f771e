/*
 * Shows the rate dialog two seconds after a request, on the thread whose Looper the handler was
 * created on. scheduleCheck posts message code 1 with a 2000 ms delay, and handleMessage reacts to
 * that code only. handleMessage reaches the activity through a weak reference, so setActivity must
 * be called before the delay ends, and an activity that has been collected skips the dialog.
 */
package com.yy.adam.yplayer.handler;

import android.os.Handler;
import android.os.Message;

import com.yy.adam.yplayer.MainActivity;
import com.yy.adam.yplayer.util.AppHelper;

import java.lang.ref.WeakReference;

public final class MainHandler extends Handler {

    /**
     * Instantiates a new Handler.
     */
    public MainHandler() {
        super();
    }

    /**
     * Schedule rate dialog showing.
     */
    public final void scheduleCheck() {
        this.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * set activity to use in this handler.
     *
     * @param activity - MainActivity.
     */
    public final void setActivity(MainActivity activity) {
        // Passing null leaves any earlier reference in place.
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final MainHandler.Companion Companion = new MainHandler.Companion();

    private WeakReference<MainActivity> activityRef;

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            if (msg.what == 1 && activityRef != null) {
                MainActivity activity = activityRef.get();
                if (activity != null) {
                    AppHelper.INSTANCE.showRateDialog(activity);
                }
            }
        }
    }
}
