/*
 * Stateless negative-button handler for dialogs; it has no fields, so the one shared INSTANCE can
 * serve any number of dialogs.
 */
package com.yy.adam.yplayer.playlist;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    CancelClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing to do; the dialog closes itself
    }
}
