package com.belravel.nba.mobile.accounts;

import com.belravel.nfl.giants.R;

/**
 * The info gate: the signed-in user confirms the profile details a feature asks for, then goes on
 * to the feature.
 */
public class InfoGateActivity extends AccountGateActivity {

    /**
     * Whether the user has confirmed the profile in this visit to a gated feature.
     */
    public static boolean profileConfirmed;

    @Override
    protected int getButtonText() {
        return R.string.info_gate_confirm;
    }

    @Override
    protected void onButtonTapped() {
        profileConfirmed = true;
    }
}
