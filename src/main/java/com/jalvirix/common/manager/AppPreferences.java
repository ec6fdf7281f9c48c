/*
 * One process-wide instance whose preferences field stays null until init runs; init stores the
 * default SharedPreferences of the application context.
 */
package com.jalvirix.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's default SharedPreferences, opened once by MyApplication. */
public final class AppPreferences {

    private static final AppPreferences INSTANCE = new AppPreferences();

    private SharedPreferences preferences;

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Calling init again replaces the stored preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
