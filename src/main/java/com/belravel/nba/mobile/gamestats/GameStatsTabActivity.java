package com.belravel.nba.mobile.gamestats;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The game stats screen, opened on the tab the link names.
 */
public class GameStatsTabActivity extends YinzMenuActivity {
}
