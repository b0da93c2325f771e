package com.yy.adam.yplayer.shadows;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's pid is 0, so Flurry's read of /proc/0/status fails; this answers the JVM's pid.
 */
@Implements(Process.class)
public class ShadowProcessPid {

    @Implementation
    protected static int myPid() {
        return (int) ProcessHandle.current().pid();
    }
}
