/*
 * Starts MainActivity at once and closes itself.
 */
package com.yy.adam.yplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public final class SplashActivity extends AppCompatActivity {



    private void launchMainActivity(){

        //  jump directly to the MainActivity
        MainActivity.launcher.launch(this);
        // Finishing removes the splash from the back stack, so Back never returns to it.
        this.finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchMainActivity();
    }
}
