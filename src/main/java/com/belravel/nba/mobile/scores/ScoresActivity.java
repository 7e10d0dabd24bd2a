package com.belravel.nba.mobile.scores;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The scores screen.
 */
public class ScoresActivity extends YinzMenuActivity {
}
