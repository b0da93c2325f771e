/*
 * The full-screen player, which hosts activity_player with transparent system bars. It has a
 * power-save mode that overrides window brightness to zero and can restore it. PlayerLauncher puts
 * a boolean extra in the intent, and onResume reads it on every resume and dims when it is true.
 * Back in landscape switches to portrait rather than leaving. A CloseEvent finishes the activity,
 * and the EventBus registration spans onCreate to onDestroy.
 */
package com.yy.adam.yplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.yy.adam.yplayer.R;
import com.yy.adam.yplayer.event.CloseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class PlayerActivity extends AppCompatActivity {

    private void applyTransparentWindow(Activity activity) {
        // setStatusBarColor and setNavigationBarColor need API 21.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what makes those colors take effect, and below API
        // 21 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window activityWindow = activity.getWindow();
            activityWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activityWindow.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            activityWindow.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            activityWindow.setBackgroundDrawableResource(R.drawable.player_bg_layer);
        }
    }

    /**
     * Holds the window's brightness from before dimming. A negative value, the override-none
     * setting, hands control back to the system brightness on restore.
     */
    private float originalBrightness = 1.0f;
    private boolean dimmed;

    private void dimScreen() {
        // The guard keeps a second dim, for example from a repeated onResume, from overwriting the
        // saved brightness with 0.
        if (!dimmed) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            originalBrightness = params.screenBrightness;
            // 0.0f is the lowest brightness override, and it applies to this window only.
            params.screenBrightness = 0.0f;
            getWindow().setAttributes(params);
            dimmed = true;
        }
    }

    public final void toggleDim() {
        if (dimmed) {
            restoreBrightness();
        } else {
            dimScreen();
        }
    }

    public final void restoreBrightness() {
        // This is a no-op unless dimScreen ran, so the saved value is only written back after it
        // was captured.
        if (dimmed) {
            dimmed = false;
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = originalBrightness;
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The first back in landscape only rotates to portrait, and a second back then leaves
            // through the default handling.
            setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentWindow(this);
        setContentView(R.layout.activity_player);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private boolean powerSave;

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // The launching intent's extra is read on each resume, so a power-save launch dims again
        // whenever the activity returns to the foreground.
        powerSave = intent.getBooleanExtra("intent_params_power_save", false);
        if (powerSave) {
            dimScreen();
        }
    }

    @Subscribe
    public final void onMusicClose(CloseEvent event) {
        finish();
    }

    public static final class PlayerLauncher {

        private PlayerLauncher() {
        }

        public final void start(boolean powerSave, Context context) {
            if (context != null) {
                Intent intent = new Intent(context, PlayerActivity.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The key must match the one read in onResume.
                intent.putExtra("intent_params_power_save", powerSave);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Passes powerSave through to the launcher.
     */
    public static final void startPlayer(boolean powerSave, Context context) {
        launcher.start(powerSave, context);
    }

    public static final PlayerLauncher launcher = new PlayerLauncher();
}
