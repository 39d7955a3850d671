/*
 * Stores four server-supplied settings in SharedPreferences obtained from Yodo1MasHelper: one
 * string blacklist and three boolean flags, each with a static getter and setter. Every call looks
 * up the preferences afresh through the helper and works on a single key. Getters fall back to
 * null or false for keys never written. Setters persist with apply(), so later reads in the same
 * process see the new value while the disk write finishes in the background.
 */
package com.drateno.mas.utils;

import android.app.Application;
import android.content.SharedPreferences;

import com.drateno.mas.helper.Yodo1MasHelper;

public class Yodo1MasSettiingConfigUtil {
    /**
     * These strings are the stored key names, so renaming one leaves values saved under the old
     * name unread; only this key is public for use outside the class.
     */
    public static final String KEY_DEBUGLOG_ENABLE_ONSERVER = "DRATENO_ENABLEDEBUGLOG_ONSERVER";
    private static final String KEY_UMP_ENABLE_ONSERVER = "DRATENO_ENABLEUMP_ONSERVER";
    private static final String KEY_DEBUGGER_ENABLE_ONSERVER = "DRATENO_BUGGER_ENABLEDE_ONSERVER";
    private static final String KEY_TD_BLACKLIST_ONSERVER = "DRATENO_TD_BLACKLIST_ONSERVER";

    public static String getTDConfigBlackListOnServer(Application application){
        SharedPreferences sharedPreferences = Yodo1MasHelper.getInstance().getSharedPreferences(application);
        // Yields null until a setter has stored a value, so callers must handle null.
        return sharedPreferences.getString(KEY_TD_BLACKLIST_ONSERVER, null);
    }

    public static boolean isDebuglogEnableOnServer(Application application){
        SharedPreferences sharedPreferences = Yodo1MasHelper.getInstance().getSharedPreferences(application);
        // Defaults to false when the key is absent, so a never-synced flag reads as off.
        return sharedPreferences.getBoolean(KEY_DEBUGLOG_ENABLE_ONSERVER,false);
    }

    public static boolean isUmpEanbleOnServer(Application application){
        SharedPreferences sharedPreferences = Yodo1MasHelper.getInstance().getSharedPreferences(application);
        return sharedPreferences.getBoolean(KEY_UMP_ENABLE_ONSERVER,false);
    }

    public static boolean isDebuggerEanbleOnServer(Application application){
        SharedPreferences sharedPreferences = Yodo1MasHelper.getInstance().getSharedPreferences(application);
        return sharedPreferences.getBoolean(KEY_DEBUGGER_ENABLE_ONSERVER,false);
    }

    public static void setTDConfigBlackListOnServer(Application application, String tdBlackList){
        SharedPreferences sharedPreferences = Yodo1MasHelper.getInstance().getSharedPreferences(application);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null tdBlackList makes putString remove the key, so the getter returns null again.
        editor.putString(KEY_TD_BLACKLIST_ONSERVER,tdBlackList);
        // apply() returns nothing, so a failed disk write is never reported to the caller.
        editor.apply();
    }

    public static void setDebuglogEnableOnServer(Application application, boolean enable){
        SharedPreferences sharedPreferences = Yodo1MasHelper.getInstance().getSharedPreferences(application);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_DEBUGLOG_ENABLE_ONSERVER,enable);
        editor.apply();
    }

    public static void setUmpEnableOnServer(Application application, boolean enable){
        SharedPreferences sharedPreferences = Yodo1MasHelper.getInstance().getSharedPreferences(application);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_UMP_ENABLE_ONSERVER,enable);
        editor.apply();
    }

    public static void setDebuggerEnableOnServer(Application application, boolean enable){
        SharedPreferences sharedPreferences = Yodo1MasHelper.getInstance().getSharedPreferences(application);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_DEBUGGER_ENABLE_ONSERVER,enable);
        editor.apply();
    }
}
