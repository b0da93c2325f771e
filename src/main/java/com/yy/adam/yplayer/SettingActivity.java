/*
 * Settings screen with one switch for the remove-music dialog setting, a back button and a title.
 * onCreate binds the views, attaches the shared RemoveMusicListener, and then sets the switch from
 * AppSettings. The launcher opens the screen from any FragmentActivity.
 */
package com.yy.adam.yplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.adam.yplayer.util.AppSettings;

public final class SettingActivity extends AppCompatActivity{

    private SwitchCompat removeMusicSwitch;

    private ImageView backButton;

    private TextView titleView;


    public static final SettingLauncher launcher = new SettingLauncher();


    private void syncSwitchState(){
        removeMusicSwitch.setChecked(AppSettings.instance.getShowDialogWhenRemoveMusic());

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);

        removeMusicSwitch = (SwitchCompat) this.findViewById(R.id.id_remove_music_switch);
        backButton = (ImageView) this.findViewById(R.id.id_back);
        titleView = (TextView) this.findViewById(R.id.id_title);



        // The listener is attached before syncSwitchState. If setting the checked state there
        // changes the switch, the listener fires and writes the same value back to AppSettings.
        removeMusicSwitch.setOnCheckedChangeListener(RemoveMusicListener.instance);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });

        titleView.setText("Setting");

        syncSwitchState();
    }


    public static final class SettingLauncher {
        private SettingLauncher(){}

        /**
         * MainActivity fits this parameter type through AppCompatActivity; a null activity is
         * ignored.
         */
        public void launch(FragmentActivity activity){
            if (activity != null){
                Intent navToSetting = new Intent(activity, SettingActivity.class);
                activity.startActivity(navToSetting);
            }
        }
    }

}
