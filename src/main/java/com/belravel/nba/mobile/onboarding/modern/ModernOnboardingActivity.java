/*
 * Builds one title and one text view per page that ModernOnboardingManager holds, stacked in
 * order. After that it tells the manager the pages were seen.
 */
package com.belravel.nba.mobile.onboarding.modern;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.nfl.giants.R;

/**
 * Shows the onboarding pages, after which they count as seen.
 */
public class ModernOnboardingActivity extends YinzMenuActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ModernOnboardingActivity.class);
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.onboarding_activity);
        ModernOnboardingManager manager = ModernOnboardingManager.getInstance().getValue();
        // With no manager yet, the screen stays empty and nothing is marked seen.
        if (manager == null) {
            return;
        }
        LinearLayout pages = findViewById(R.id.onboarding_pages);
        for (Node page : manager.pages) {
            TextView title = new TextView(this);
            title.setText(page.getTextForChild("Title"));
            pages.addView(title);
            TextView text = new TextView(this);
            text.setText(page.getTextForChild("Text"));
            pages.addView(text);
        }
        // Reached only after every page was added, so the pages count as seen only once they were
        // shown.
        manager.markPagesSeen();
    }
}
