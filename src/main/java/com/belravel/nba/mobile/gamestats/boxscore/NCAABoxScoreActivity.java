package com.belravel.nba.mobile.gamestats.boxscore;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The box score of a college basketball game.
 */
public class NCAABoxScoreActivity extends YinzMenuActivity {
}
