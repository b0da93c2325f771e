package com.yy.adam.yplayer.playlist;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.bean.Music;
import com.yy.adam.yplayer.data.DataCenter;

/**
 * Stateless singleton exposed as INSTANCE.
 */
public final class PlaylistDialogs {

    public static final PlaylistDialogs INSTANCE;

    public final void showCreateDialog(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null) {
            FragmentActivity activity = fragmentActivity;
            EditText text = new EditText((Context)activity);
            FrameLayout layout = new FrameLayout((Context)activity);
            text.setSingleLine();
            text.setHint(R.string.create_list_hint);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The margins are in pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            params.leftMargin = 60;
            params.topMargin = 20;
            params.rightMargin = 60;
            text.setLayoutParams((ViewGroup.LayoutParams)params);
            layout.addView((View)text);
            // The positive button gets a null listener here and is replaced after show(), because
            // getButton returns null before then.
            AlertDialog dialog = (new AlertDialog.Builder((Context)activity)).setView((View)layout).setTitle(R.string.create_list_title).setPositiveButton(R.string.ok, (DialogInterface.OnClickListener)null).setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) CancelClickListener.INSTANCE).create();
            dialog.show();
            // Own listener on the positive button so the dialog stays open on invalid input
            dialog.getButton(-1).setOnClickListener((View.OnClickListener)(new CreateListClickListener(text, dialog)));
        }

    }

    public final void addToPlaylist(FragmentActivity fragmentActivity, Music music) {
        if (fragmentActivity != null && music != null) {
            // The song is stored in DataCenter before the dialog opens, so the dialog can read it
            // from there.
            DataCenter.instance.setCurrentMusic(music);
            SelectPlaylistDialog.Companion.create().show(fragmentActivity.getSupportFragmentManager(), "select_list");
        }

    }

    private PlaylistDialogs() {
    }

    static {
        PlaylistDialogs dialogs = new PlaylistDialogs();
        INSTANCE = dialogs;
    }
}
