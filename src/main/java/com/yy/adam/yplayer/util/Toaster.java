package com.yy.adam.yplayer.util;

import android.support.annotation.Nullable;
import android.widget.Toast;

import com.yy.adam.yplayer.MainApp;

/**
 * Uses the application context, so toasts need no activity. Call it from a thread with a Looper,
 * normally the main thread.
 */
public final class Toaster {

    public static final Toaster instance = new Toaster();

    private Toaster() {
    }

    /**
     * show toast with resource id of string.
     *
     * @param resId - resource id of string.
     */
    public final void showToastResId(int resId) {
        Toast.makeText(MainApp.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * show toast with direct string text.
     *
     * @param text - the toast text.
     */
    public final void showToast(@Nullable String text) {
        // Null text is ignored.
        if (text != null) {
            Toast.makeText(MainApp.getAppContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
