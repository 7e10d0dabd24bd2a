package com.belravel.nba.mobile.media.news;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The news screen.
 */
public class NewsActivity extends YinzMenuActivity {
}
