package com.belravel.nba.mobile.accounts;

import android.content.Intent;

/**
 * Where a user signs in or registers before the info gate, to which the user then goes on with
 * the same extras. The sign-in is the stand-in of SSOLandingActivity.
 */
public class AuthInfoGateLandingActivity extends SSOLandingActivity {

    @Override
    protected void goOn() {
        startActivity(new Intent(getIntent()).setClass(this, InfoGateActivity.class));
    }
}
