/*
 * Stateless helpers, reached through INSTANCE, for two playlist dialogs: one creates a named
 * playlist and one picks a playlist for a song. Both do nothing when given a null activity, and
 * adding to a playlist also needs a non-null song.
 */
package com.yy.adam.yplayer.playlist;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.data.DataCenter;

public final class PlaylistDialogs {

    public static final PlaylistDialogs INSTANCE;

    public final void showCreateDialog(FragmentActivity activity) {
        if (activity != null) {
            EditText text = new EditText(activity);
            FrameLayout layout = new FrameLayout(activity);
            text.setSingleLine();
            text.setHint(R.string.create_list_hint);
            // The margins are in pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 60;
            params.topMargin = 20;
            params.rightMargin = 60;
            text.setLayoutParams(params);
            layout.addView(text);
            // The positive button gets no listener here, since CreateListClickListener replaces
            // its click handling after show().
            AlertDialog dialog = (new AlertDialog.Builder(activity)).setView(layout).setTitle(R.string.create_list_title).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, CancelClickListener.INSTANCE).create();
            // AlertDialog.getButton returns the button only after the dialog has been shown, so
            // the listener is set after this call.
            dialog.show();
            // Own listener on the positive button so the dialog stays open on invalid input
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CreateListClickListener(text, dialog));
        }

    }

    public final void addToPlaylist(FragmentActivity fragmentActivity, Music music) {
        if (fragmentActivity != null && music != null) {
            // SelectPlaylistDialog.create() takes no song, so the song is stored in DataCenter
            // before the dialog opens.
            DataCenter.instance.setCurrentMusic(music);
            SelectPlaylistDialog.Companion.create().show(fragmentActivity.getSupportFragmentManager(), "select_list");
        }

    }

    private PlaylistDialogs() {
    }

    static {
        INSTANCE = new PlaylistDialogs();
    }
}
