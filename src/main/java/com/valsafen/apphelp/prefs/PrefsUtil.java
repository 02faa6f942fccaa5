/*
 * Static access point to SharedPreferences files; init stores the application context that every
 * later getPrefs call depends on.
 */
package com.valsafen.apphelp.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's preference files by name; init must run first, with the application context.
 */
public class PrefsUtil {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static SharedPreferences getPrefs(String name) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(String name) {
        return getPrefs(name);
    }
}
