package com.belravel.nba.mobile.accounts;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * Where a user signs in or registers before the info gate.
 */
public class AuthInfoGateLandingActivity extends YinzMenuActivity {
}
