package com.belravel.nba.mobile.accounts;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * Where a user signs in for a feature that needs an account.
 */
public class SSOLandingActivity extends YinzMenuActivity {
}
