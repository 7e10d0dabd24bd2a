/*
 * Handles the menu-open action by acting on the current screen instead of returning an Intent.
 * When the context is a YinzMenuActivity, it shows the More tab under bottom navigation or opens
 * the side drawer otherwise. Any other context is ignored, and errors are logged rather than
 * thrown.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nfl.giants.R;

public class MenuOpenActionResolver extends AbstractYcUrlResolver {
    @Override
    public Intent resolve(YCUrl url, Context context) {
        try {
            // Only a YinzMenuActivity context is acted on; a plain Context does nothing.
            if (context instanceof YinzMenuActivity) {
                YinzMenuActivity menuContext = (YinzMenuActivity) context;
                if (ExpandableNavigationMenu.isBottomNav()) {
                    menuContext.moreTabClicked();
                } else {
                    DrawerLayout drawerLayout = menuContext.findViewById(R.id.drawer_layout);
                    // Gravity.LEFT opens the drawer anchored to the left edge.
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        } catch (Exception e){
            // Catching every Exception turns a failure, such as a null drawer_layout view, into a
            // log entry instead of a crash.
            Log.e("Menu", "exception in menu open resolver", e);
        }

        // Always null, because the action is already done here.
        return null;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"MENU_OPEN"};
    }
}
