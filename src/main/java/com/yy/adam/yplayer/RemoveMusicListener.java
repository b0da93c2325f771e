/*
 * Shared switch listener that stores the switch's checked state as the setting for showing a
 * dialog when music is removed.
 */
package com.yy.adam.yplayer;

import android.widget.CompoundButton;

import com.yy.adam.yplayer.util.AppSettings;

final class RemoveMusicListener implements CompoundButton.OnCheckedChangeListener{


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both branches store isChecked as the new setting.
        if (isChecked){
            AppSettings.instance.setShowDialogWhenRemoveMusic(true);
        }
        else {
            AppSettings.instance.setShowDialogWhenRemoveMusic(false);
        }
    }


    public static final RemoveMusicListener instance = new RemoveMusicListener();
}
