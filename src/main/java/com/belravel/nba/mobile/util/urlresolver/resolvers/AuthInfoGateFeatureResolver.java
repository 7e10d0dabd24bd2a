/*
 * Maps an AUTH_INFO_GATE link to an Intent, carrying the link's featureID, infoWorkflowUuid, ycURL
 * and alwaysLaunchForm as four extras under the same keys in every branch. When the user is
 * authenticated and the feature is either absent or already authenticated, the target is
 * InfoGateActivity. When it is not, AUTH_LOGIN and AUTH_REGISTER lead to
 * AuthInfoGateLandingActivity and every other feature to SSOLandingActivity. An empty or missing
 * ycURL returns null.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.AuthInfoGateLandingActivity;
import com.belravel.nba.mobile.accounts.InfoGateActivity;
import com.belravel.nba.mobile.accounts.SSOLandingActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;

public class AuthInfoGateFeatureResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[]{"AUTH_INFO_GATE"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);
        String featureId = ycUrl.getQueryParameter("featureID");
        String infoWorkflowUuid = ycUrl.getQueryParameter("infoWorkflowUuid");
        String featureYcUrlStr = ycUrl.getQueryParameter("ycURL");
        String alwaysLaunchForm = ycUrl.getQueryParameter("alwaysLaunchForm");
        // Returns before any branch runs, so no screen opens for a link without a target.
        if (TextUtils.isEmpty(featureYcUrlStr)) {
            return null;
        }
        new YCUrl(featureYcUrlStr);

        Intent intent;
        // featureID is checked against the account manager only when it is non-empty, so an
        // authenticated user with no featureID always reaches InfoGateActivity.
        if (BelravelAccountManager.isUserAuthenticated() &&
                (TextUtils.isEmpty(featureId) || BelravelAccountManager.isFeatureAuthenticated(SSOConfigData.SSOFeatureType.fromString(featureId)))) {
            intent = new Intent(context, InfoGateActivity.class);
            intent.putExtra("auth info gate feature id", featureId);
            intent.putExtra("info gate id", infoWorkflowUuid);
            intent.putExtra("auth info gate feature ycurl", featureYcUrlStr);
            intent.putExtra("auth info gate always launch form", alwaysLaunchForm);
        } else if (featureId.contentEquals("AUTH_LOGIN") || featureId.contentEquals("AUTH_REGISTER")) {
            intent = new Intent(context, AuthInfoGateLandingActivity.class);
            intent.putExtra("auth info gate feature id", featureId);
            intent.putExtra("info gate id", infoWorkflowUuid);
            intent.putExtra("auth info gate feature ycurl", featureYcUrlStr);
            intent.putExtra("auth info gate always launch form", alwaysLaunchForm);
        } else {
            intent = new Intent(context, SSOLandingActivity.class);
            intent.putExtra("auth info gate feature id", featureId);
            intent.putExtra("info gate id", infoWorkflowUuid);
            intent.putExtra("auth info gate feature ycurl", featureYcUrlStr);
            intent.putExtra("auth info gate always launch form", alwaysLaunchForm);
        }

        return intent;
    }

}
