/*
 * Shows an SSO gate for a link, reading gateId, allowUrl, denyUrl and allowOnFailure from the
 * query. Inside a YinzMenuActivity it adds an SSOGateFragment over the current screen and returns
 * null. From any other context it returns a VIEW Intent that passes the whole link to
 * NBAHomeActivity.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.SSOGateFragment;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nfl.giants.R;

public class SSOGateActionResolver extends AbstractYcUrlResolver {
    @Override
    public Intent resolve(YCUrl url, Context context) {
        parseYCUrl(url);

        String gateId = url.getQueryParameter("gateId");
        String allowUrl = url.getQueryParameter("allowUrl");
        String denyUrl = url.getQueryParameter("denyUrl");
        // Boolean.parseBoolean is true only for "true", ignoring case, so a missing or other value
        // gives false.
        boolean allowOnFailure = Boolean.parseBoolean(url.getQueryParameter("allowOnFailure"));

        if (context instanceof YinzMenuActivity) {
            YinzMenuActivity activity = (YinzMenuActivity) context;

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment newFragment = SSOGateFragment.newInstance(gateId, allowUrl, denyUrl, allowOnFailure);
            // The fragment is stored on the activity before the transaction commits, so the
            // activity holds the gate it is showing.
            activity.ssoFragment = newFragment;
            // Putting it on the back stack lets Back remove the gate, and add keeps the existing
            // content under sso_wrapper_container.
            fragmentManager.beginTransaction()
                .addToBackStack(null)
                .add(R.id.sso_wrapper_container, newFragment)
                .commit();

            return null;
        } else {
            // Passes the full link as data, with the VIEW action and the DEFAULT and BROWSABLE
            // categories, in the shape of an incoming deep link.
            return new Intent(context, NBAHomeActivity.class)
                .setData(Uri.parse(url.toStringUrl()))
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .addCategory(Intent.CATEGORY_BROWSABLE);
        }
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"SSO_GATE"};
    }
}
