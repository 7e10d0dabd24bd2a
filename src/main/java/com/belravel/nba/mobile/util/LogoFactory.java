/*
 * Maps a team tricode to a colour int. A static table of tricode/hex-string pairs is loaded once,
 * and each lookup is parsed with Color.parseColor.
 */
package com.belravel.nba.mobile.util;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Locale;

/**
 * The league's teams' colours, by tricode.
 */
public class LogoFactory {

    private static final HashMap<String, String> PRIMARY_COLORS = new HashMap<>();

    static {
        // A flat array that alternates tricode and colour string, so an even index holds a key and
        // the next index holds its value.
        String[] teams = {
                "ARI", "#97233F", "ATL", "#A71930", "BAL", "#241773", "BUF", "#00338D", "CAR", "#0085CA", "CHI", "#0B162A",
                "CIN", "#FB4F14", "CLE", "#311D00", "DAL", "#003594", "DEN", "#FB4F14", "DET", "#0076B6", "GB", "#203731",
                "HOU", "#03202F", "IND", "#002C5F", "JAX", "#006778", "KC", "#E31837", "LAC", "#0080C6", "LAR", "#003594",
                "LV", "#000000", "MIA", "#008E97", "MIN", "#4F2683", "NE", "#002244", "NO", "#D3BC8D", "NYG", "#0B2265",
                "NYJ", "#125740", "PHI", "#004C54", "PIT", "#FFB612", "SEA", "#002244", "SF", "#AA0000", "TB", "#D50A0A",
                "TEN", "#0C2340", "WAS", "#5A1414"};
        // Steps two at a time, pairing each key with the entry after it; an odd-length array would
        // throw on its last key.
        for (int i = 0; i < teams.length; i += 2) {
            PRIMARY_COLORS.put(teams[i], teams[i + 1]);
        }
    }

    /**
     * The team's primary colour; grey for a tricode the league doesn't have.
     */
    public static int primaryColorIntForTriCode(String triCode) {
        // Upper-casing with Locale.US makes "nyg" match "NYG" whatever the device locale. A null
        // tricode or an unknown one falls through to Color.GRAY.
        String color = triCode == null ? null : PRIMARY_COLORS.get(triCode.toUpperCase(Locale.US));
        return color == null ? Color.GRAY : Color.parseColor(color);
    }
}
