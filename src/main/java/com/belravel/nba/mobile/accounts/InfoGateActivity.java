package com.belravel.nba.mobile.accounts;

import android.widget.Button;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;

/**
 * The info gate: the signed-in user confirms the profile details a feature asks for, then goes on
 * to the feature (the "auth info gate feature ycurl" extra).
 */
public class InfoGateActivity extends YinzMenuActivity {

    /**
     * Whether the user has confirmed the profile in this visit to a gated feature.
     */
    public static boolean profileConfirmed;

    @Override
    protected void populateViews() {
        setContentView(R.layout.account_gate_activity);
        Button confirm = findViewById(R.id.account_gate_button);
        confirm.setText(R.string.info_gate_confirm);
        confirm.setOnClickListener(v -> {
            profileConfirmed = true;
            YCUrlResolver.get().resolveUrl(new YCUrl(getIntent().getStringExtra("auth info gate feature ycurl")), this);
            finish();
        });
    }
}
