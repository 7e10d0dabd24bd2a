/*
 * Starts the vendor's TMLoginActivity once and waits for its result. On a successful result with a
 * token, the token is written to the same preferences file and key that IgniteIntegration reads,
 * so isSignedIn turns true. The gated ycURL is then resolved. The activity finishes whether
 * sign-in succeeded or not.
 */
package com.belravel.integrations.ticketmaster;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.dranotix.authenticationsdk.AccessTokenData;
import com.dranotix.authenticationsdk.TMLoginActivity;

/**
 * The ticket gate's sign-in: opens the ticket vendor's sign-in, keeps the token it gives back for
 * IgniteIntegration, then opens the gated link (the "ycURL" extra).
 */
public class IgniteLoginActivity extends ComponentActivity {

    /**
     * This is registered as a field because the Activity Result API needs the callback in place
     * before the activity starts.
     */
    private final ActivityResultLauncher<Intent> login = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        AccessTokenData token = result.getData() == null ? null : result.getData().getParcelableExtra("ACCESS_TOKEN_DATA");
        if (result.getResultCode() == RESULT_OK && token != null) {
            getSharedPreferences(IgniteIntegration.PREFERENCES_FILE_NAME, MODE_PRIVATE).edit()
                    .putString(IgniteIntegration.PREFERENCE_ACCESS_TOKEN, token.getAccessToken()).apply();
            YCUrlResolver.get().resolveUrl(new YCUrl(getIntent().getStringExtra("ycURL")), this);
        }
        finish();
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch happens only on first creation. After recreation the registered callback
        // still receives the pending result, so launching again would open a second sign-in.
        if (savedInstanceState == null) {
            login.launch(new Intent(this, TMLoginActivity.class));
        }
    }
}
