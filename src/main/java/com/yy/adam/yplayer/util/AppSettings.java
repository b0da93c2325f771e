/*
 * Holds user preferences in static fields mirrored into the default SharedPreferences, reached
 * through the singleton. init must run first: it reads the locale's country, obtains the
 * preferences and copies all six persisted values into the fields. Before init, getters return the
 * field defaults and the persisting setters throw NullPointerException. Each persisting setter
 * updates its field and then writes it with apply, which updates the in-memory preferences at once
 * and writes to disk in the background. adFree, premium and closeAfterCurrentMusic live only in
 * memory.
 */
package com.yy.adam.yplayer.util;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.yy.adam.yplayer.MainApp;

import java.util.Locale;

public final class AppSettings {

    public static final AppSettings instance = new AppSettings();
    private static String country = "US";
    /**
     * A public mutable flag read and written directly; it is never saved, so it is false again on
     * each process start.
     */
    public static boolean closeAfterCurrentMusic = false;
    // common shared preferences.
    private static SharedPreferences sSharedPreferences;
    // sp key for play loop type: 0: loop all, 1: shuffle, 2: loop single
    private final static String SP_KEY_LOOP_TYPE = "sp_key_loop_type";
    /**
     * The default 0 matches neither isShuffle nor isLoopSingle.
     */
    private static int loopType = 0;
    // sp key for showing a dialog when removing music.
    private final static String SP_KEY_SHOW_DIALOG_WHEN_REMOVE_MUSIC = "sp_key_show_dialog_when_remove_music";
    private static boolean showDialogWhenRemoveMusic = true;
    // sp key for play the last one to the end:play the last music to its end.
    private final static String SP_KEY_PLAY_LAST_ONE_TO_END = "sp_key_play_last_one_to_end";
    private static boolean playLastOneToEnd = false;
    // sp key for whether the guide needs to be shown.
    private final static String SP_KEY_NEED_SHOW_GUIDE = "sp_key_need_show_guide";
    private static boolean needShowGuide = true;
    // sp key for rate policy: counted launch times.
    private final static String SP_KEY_RATE_POLICY_LAUNCH_TIMES = "sp_key_rate_policy_launch_times";
    /**
     * Launch counter for the rate policy; incrementRateLaunchTimes stops it at 4.
     */
    private static int rateLaunchTimes = 0;

    private static boolean adFree = false;
    /**
     * Private, with no initializer and no assignment in this class, so it stays false; AdManager
     * checks it before any ad work.
     */
    private static boolean premium;


    // sp key for rate policy: whether the rate dialog has been shown.
    private final static String SP_KEY_RATE_IS_DIALOG_SHOWED = "sp_key_rate_is_dialog_showed";
    private static boolean rateDialogShown = false;

    private AppSettings() {
    }

    /**
     * The defaults here match the field initializers, so a fresh install reads the same values the
     * fields held before init.
     */
    private void loadPreferences() {
        loopType = sSharedPreferences.getInt(SP_KEY_LOOP_TYPE, 0);
        showDialogWhenRemoveMusic = sSharedPreferences.getBoolean(SP_KEY_SHOW_DIALOG_WHEN_REMOVE_MUSIC, true);
        playLastOneToEnd = sSharedPreferences.getBoolean(SP_KEY_PLAY_LAST_ONE_TO_END, false);
        needShowGuide = sSharedPreferences.getBoolean(SP_KEY_NEED_SHOW_GUIDE, true);
        rateLaunchTimes = sSharedPreferences.getInt(SP_KEY_RATE_POLICY_LAUNCH_TIMES, 0);
        rateDialogShown = sSharedPreferences.getBoolean(SP_KEY_RATE_IS_DIALOG_SHOWED, false);
    }

    public final int getLoopType() {
        return loopType;
    }

    /**
     * There is no range check: any int is stored, and values such as 3 make both isShuffle and
     * isLoopSingle return false.
     */
    public final void setLoopType(int loopType) {
        AppSettings.loopType = loopType;
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putInt(SP_KEY_LOOP_TYPE, AppSettings.loopType);
        editor.apply();
    }

    public final boolean isLoopSingle() {
        return 2 == loopType;
    }

    public final boolean isShuffle() {
        return 1 == loopType;
    }

    public final void setShowDialogWhenRemoveMusic(boolean show) {
        AppSettings.showDialogWhenRemoveMusic = show;
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putBoolean(SP_KEY_SHOW_DIALOG_WHEN_REMOVE_MUSIC, AppSettings.showDialogWhenRemoveMusic);
        editor.apply();
    }

    public final boolean getShowDialogWhenRemoveMusic() {
        return showDialogWhenRemoveMusic;
    }

    public final void setPlayLastOneToEnd(boolean playToEnd) {
        AppSettings.playLastOneToEnd = playToEnd;
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putBoolean(SP_KEY_PLAY_LAST_ONE_TO_END, AppSettings.playLastOneToEnd);
        editor.apply();
    }

    public final boolean getPlayLastOneToEnd() {
        return playLastOneToEnd;
    }

    public final void setNeedShowGuide(boolean need) {
        AppSettings.needShowGuide = need;
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putBoolean(SP_KEY_NEED_SHOW_GUIDE, AppSettings.needShowGuide);
        editor.apply();
    }

    public final boolean getAdFree() {
        return adFree;
    }

    /**
     * Kept only in memory, unlike the neighbouring setters, so it reverts to false on the next
     * process start.
     */
    public final void setAdFree(boolean adFree) {
        AppSettings.adFree = adFree;
    }

    public final void setRateDialogShown(boolean rateDialogShown) {
        AppSettings.rateDialogShown = rateDialogShown;
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putBoolean(SP_KEY_RATE_IS_DIALOG_SHOWED, AppSettings.rateDialogShown);
        editor.apply();
    }

    public final boolean getNeedShowGuide() {
        return needShowGuide;
    }

    public final int getRateLaunchTimes() {
        return rateLaunchTimes;
    }

    public final void incrementRateLaunchTimes() {
        // Counting stops once the value exceeds 3. From 3 it becomes 4, and at 4 later calls
        // return without writing, so the stored count never passes 4.
        if (AppSettings.rateLaunchTimes > 3) {
            return;
        }
        AppSettings.rateLaunchTimes = AppSettings.rateLaunchTimes + 1;
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putInt(SP_KEY_RATE_POLICY_LAUNCH_TIMES, AppSettings.rateLaunchTimes);
        editor.apply();
    }

    public final boolean getPremium() {
        return premium;
    }

    public final boolean getRateDialogShown() {
        return rateDialogShown;
    }

    /**
     * read the current country and initialize the internal shared preferences.
     */
    public final void init() {
        Resources resources = MainApp.getAppContext().getResources();
        // Configuration.locale is the primary locale, and its country code replaces the US default
        // held in country.
        Locale locale = resources.getConfiguration().locale;
        country = locale.getCountry();
        // Must precede loadPreferences, which reads through this field.
        sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApp.getAppContext());
        loadPreferences();
    }
}
