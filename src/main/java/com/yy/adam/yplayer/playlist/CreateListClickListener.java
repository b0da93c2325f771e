/*
 * Handles the OK button of the create-playlist dialog: for a new non-empty name it stores a
 * playlist, confirms with a toast, posts PlaylistChangeEvent and closes the dialog.
 */
package com.yy.adam.yplayer.playlist;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.bean.PlayList;
import com.yy.adam.yplayer.data.DataCenter;
import com.yy.adam.yplayer.event.PlaylistChangeEvent;
import com.yy.adam.yplayer.util.Toaster;

import org.greenrobot.eventbus.EventBus;

final class CreateListClickListener implements View.OnClickListener {
    final EditText text;
    final AlertDialog dialog;

    @Override
    public final void onClick(View it) {
        String listName = this.text.getText().toString();
        // An empty name does nothing and the dialog stays open. The name is not trimmed, so a
        // single space counts as a name.
        if (listName.length() > 0) {
            // A duplicate name only shows a toast, leaving the dialog open so the name can be
            // edited.
            if (DataCenter.instance.hasPlayList(listName)) {
                Toaster.instance.showToastResId(R.string.play_list_exists);
            } else {
                PlayList list = new PlayList();
                list.setName(listName);
                list.setCreateTime(System.currentTimeMillis());
                // A new list starts with its update time equal to its creation time.
                list.setUpdateTime(list.getCreateTime());
                DataCenter.instance.addPlayList(list);
                Toaster.instance.showToastResId(R.string.create_list_succ);
                EventBus.getDefault().post(new PlaylistChangeEvent());
                // The dialog is null-checked, so with no dialog the list is still created and
                // nothing closes.
                AlertDialog shownDialog = this.dialog;
                if (shownDialog != null) {
                    shownDialog.dismiss();
                }
            }
        }

    }

    CreateListClickListener(EditText text, AlertDialog dialog) {
        this.text = text;
        this.dialog = dialog;
    }
}
