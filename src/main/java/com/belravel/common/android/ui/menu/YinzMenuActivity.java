package com.belravel.common.android.ui.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.nfl.giants.R;

/**
 * A screen inside the app's menu: its content sits in a drawer layout with the side menu and a
 * container for the sign-in gate. Subclasses fill the content in populateViews.
 */
public class YinzMenuActivity extends YinzActivity {

    public Fragment ssoFragment;

    private ViewGroup menuContent;
    private boolean lowLevelFeature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.yinz_menu_activity);
        menuContent = findViewById(R.id.menu_content);

        String title = getIntent().getStringExtra("YinzMenuActivity title param");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // A feature opened from outside the menu gets a back arrow instead of the menu button.
        lowLevelFeature = getIntent().getBooleanExtra("Yinz Menu Activity is low level feature", false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        populateViews();
    }

    protected void populateViews() {
    }

    /**
     * The layout goes in the menu's content area, so the drawer and the sign-in gate container
     * stay.
     */
    @Override
    public void setContentView(int layoutResID) {
        menuContent.removeAllViews();
        getLayoutInflater().inflate(layoutResID, menuContent, true);
    }

    public void moreTabClicked() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (lowLevelFeature) {
                finish();
            } else {
                moreTabClicked();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
