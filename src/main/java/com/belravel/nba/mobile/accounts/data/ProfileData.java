package com.belravel.nba.mobile.accounts.data;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * A device profile as the account server keeps it: for each segment, the user's game-day
 * preferences by key.
 */
public class ProfileData {

    public HashMap<String, HashMap<String, String>> gamedayPrefs = new HashMap<>();

    public void setUserGamedayPrefs(String value, String key, String segment) {
        HashMap<String, String> prefs = gamedayPrefs.get(segment);
        if (prefs == null) {
            prefs = new HashMap<>();
            gamedayPrefs.put(segment, prefs);
        }
        prefs.put(key, value);
    }

    public void printToLog() {
        Log.d("YCAuth|Profile", new Gson().toJson(this));
    }
}
