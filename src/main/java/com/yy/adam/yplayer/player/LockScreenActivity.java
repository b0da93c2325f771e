/*
 * An activity that appears over the lock screen, wakes and keeps the screen on, and shows a tips
 * dialog. The activity finishes once that dialog is dismissed. LockScreenLauncher starts it from
 * any context.
 */
package com.yy.adam.yplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.yy.adam.yplayer.R;

public final class LockScreenActivity extends AppCompatActivity {

    /**
     * Kept so that a later onResume can tell a dialog is already showing.
     */
    private AlertDialog tipsDialog;

    private void showLockScreenTips() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.lock_screen_tips)
                .setPositiveButton(R.string.got_it, null)
                .create();
        // Any dismissal finishes the activity, including the positive button, whose null listener
        // still closes the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
        tipsDialog = dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags show the window over the keyguard, dismiss a non-secure keyguard, turn the
        // screen on and keep it on while visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; a dialog still showing from before is kept, not stacked.
        showLockScreenTips();
    }

    public static final class LockScreenLauncher {

        private LockScreenLauncher() {
        }

        public final void start(Context context) {
            // A null context makes this a no-op.
            if (context != null) {
                Intent intent = new Intent(context, LockScreenActivity.class);
                if (!(context instanceof Activity)) {
                    // Starting an activity from a non-Activity context such as a service or
                    // receiver requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }

    }

    public static final LockScreenLauncher launcher = new LockScreenLauncher();
}
