package com.belravel.nba.mobile.rewards;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The loyalty programme's landing screen.
 */
public class LoyaltyLandingActivity extends YinzMenuActivity {
}
