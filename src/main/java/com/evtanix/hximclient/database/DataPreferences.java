package com.evtanix.hximclient.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtanix.plat.android.HexinApplication;

/**
 * A named preference file of the chat (the account, the sales' avatars and profiles); a missing
 * key reads as "".
 */
public class DataPreferences {

    private final SharedPreferences preferences;

    private DataPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static DataPreferences getPreferences(String name) {
        return new DataPreferences(HexinApplication.getHxApplication()
                .getSharedPreferences("hxim_" + name, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
