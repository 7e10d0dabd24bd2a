package com.belravel.nba.mobile.accounts;

import android.widget.Button;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;

/**
 * An account gate's screen: one button, after which the user goes on to the feature behind the
 * gate (the "auth info gate feature ycurl" extra).
 */
public abstract class AccountGateActivity extends YinzMenuActivity {

    protected abstract int getButtonText();

    /**
     * What the button does before the user goes on.
     */
    protected abstract void onButtonTapped();

    @Override
    protected void populateViews() {
        setContentView(R.layout.account_gate_activity);
        Button button = findViewById(R.id.account_gate_button);
        button.setText(getButtonText());
        button.setOnClickListener(v -> {
            onButtonTapped();
            goOn();
            finish();
        });
    }

    protected void goOn() {
        YCUrlResolver.get().resolveUrl(new YCUrl(getIntent().getStringExtra("auth info gate feature ycurl")), this);
    }
}
