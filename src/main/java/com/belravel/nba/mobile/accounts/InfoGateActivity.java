package com.belravel.nba.mobile.accounts;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The info gate: the signed-in user confirms the profile details a feature asks for.
 */
public class InfoGateActivity extends YinzMenuActivity {

    /**
     * Whether the user has confirmed the profile in this visit to a gated feature.
     */
    public static boolean profileConfirmed;
}
