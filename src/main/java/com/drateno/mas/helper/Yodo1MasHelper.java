/*
 * Builds one shared instance up front. Its only job is to open the library's named preferences
 * file in private mode for an Application.
 */
package com.drateno.mas.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared helper of the library; gives the library's own private SharedPreferences.
 */
public class Yodo1MasHelper {
    private static final String SHARED_PREFERENCES_NAME = "drateno_mas_settings";
    private static final Yodo1MasHelper INSTANCE = new Yodo1MasHelper();

    private Yodo1MasHelper() {
    }

    public static Yodo1MasHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Every call opens the same file name, so all callers share one store.
     */
    public SharedPreferences getSharedPreferences(Application application) {
        return application.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
