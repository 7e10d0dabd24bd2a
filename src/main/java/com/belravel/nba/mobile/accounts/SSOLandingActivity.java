package com.belravel.nba.mobile.accounts;

import android.widget.Button;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;

import java.util.UUID;

/**
 * Where a user signs in for a feature that needs an account, then goes on to that feature (the
 * "auth info gate feature ycurl" extra).
 * Stand-in for the maker's sign-in service, which can't be had here: "Sign in" signs the user in
 * at once, with an access ticket made on this device.
 */
public class SSOLandingActivity extends YinzMenuActivity {

    @Override
    protected void populateViews() {
        setContentView(R.layout.account_gate_activity);
        Button signIn = findViewById(R.id.account_gate_button);
        signIn.setText(R.string.sso_gate_sign_in);
        signIn.setOnClickListener(v -> {
            BelravelAccountManager.signIn(UUID.randomUUID().toString());
            goOn();
            finish();
        });
    }

    /**
     * Where the user goes once signed in.
     */
    protected void goOn() {
        YCUrlResolver.get().resolveUrl(new YCUrl(getIntent().getStringExtra("auth info gate feature ycurl")), this);
    }
}
