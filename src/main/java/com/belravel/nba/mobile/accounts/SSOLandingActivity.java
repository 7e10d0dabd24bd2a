package com.belravel.nba.mobile.accounts;

import com.belravel.nfl.giants.R;

import java.util.UUID;

/**
 * Where a user signs in for a feature that needs an account, then goes on to that feature.
 * Stand-in for the maker's sign-in service, which can't be had here: "Sign in" signs the user in
 * at once, with an access ticket made on this device.
 */
public class SSOLandingActivity extends AccountGateActivity {

    @Override
    protected int getButtonText() {
        return R.string.sso_gate_sign_in;
    }

    @Override
    protected void onButtonTapped() {
        BelravelAccountManager.signIn(UUID.randomUUID().toString());
    }
}
