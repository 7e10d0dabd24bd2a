package com.belravel.common.android.ui.menu.side;

/**
 * The app's menu: a side drawer, or the More tab of a bottom navigation bar.
 */
public class ExpandableNavigationMenu {

    private static boolean bottomNav = false;

    public static boolean isBottomNav() {
        return bottomNav;
    }
}
