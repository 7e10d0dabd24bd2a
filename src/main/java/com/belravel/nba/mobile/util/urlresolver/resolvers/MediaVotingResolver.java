/*
 * Resolves the media voting feature to a MediaVotingActivity Intent. When the linked SSO feature
 * is gated and not yet authenticated, it returns an account landing page instead. The path is read
 * from the query into a local variable rather than taken from the inherited field. Each voting
 * parameter (media, feedback, feature, header image, clickthrough, workflow) is copied into the
 * Intent only when present. The screen title and analytics major resource are put in directly, and
 * there is no default extras call, so the Intent carries only what is set here.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.media.MediaVotingActivity;
import com.belravel.nfl.giants.R;

import java.util.Locale;

public class MediaVotingResolver extends AbstractYcUrlResolver {
    private static final String[] features = new String[]{"MEDIA_VOTING"};

    @Override
    public String[] getFeatures() {
        return features;
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        parseYCUrl(url);
        final String isLiveEvents = url.getQueryParameter("isLiveEvents");
        // This local path shadows the inherited path field, so the log line and extras below use
        // the query value only.
        final String path = url.getQueryParameter("path");
        final String includeLiveMedia = url.getQueryParameter("includeLiveMedia");
        final String mediaId = url.getQueryParameter("mediaID");
        final String featureId = url.getQueryParameter("featureID");
        final String feedbackId = url.getQueryParameter("feedbackID");
        final String headerImageUrl = url.getQueryParameter("headerImageURL");
        final String clickthroughUrl = url.getQueryParameter("clickthroughURL");
        final String infoWorkflowUuid = url.getQueryParameter("infoWorkflowUuid");

        DLog.v("YCUrlResolver", "path found: " + path);

        Intent mediaIntent;
        final String ssoFeature = url.getQueryParameter("ssoFeatureID");
        final boolean isSsoFeature = BelravelAccountManager.isSSOFeature(ssoFeature);
        final boolean isFeatureAuthenticated = BelravelAccountManager.isFeatureAuthenticated(ssoFeature);

        // Only a gated feature without authentication goes to the landing page, and that Intent
        // gets none of the voting extras below.
        if (isSsoFeature && !isFeatureAuthenticated) {
            mediaIntent = BelravelAccountManager.initLandingPage(context, ssoFeature, url, false);
        } else {
            mediaIntent = new Intent(context, MediaVotingActivity.class);

            // Extras are added only when non-empty, so an absent parameter leaves its key out
            // instead of storing null or an empty string.
            if(!TextUtils.isEmpty(path)){
                mediaIntent.putExtra("Media Activity extra path", path);
            }

            // title is the inherited field, not a query value read in this method.
            if (!TextUtils.isEmpty(title)) {
                mediaIntent.putExtra("Media Activity screen title", title);
            }

            // Matches TRUE case-insensitively using Locale.US. A non-empty query path set above is
            // kept and only the live flag is added; an empty path gets the live loading path
            // resource under the same path key.
            if(!TextUtils.isEmpty(isLiveEvents) && "TRUE".equals(isLiveEvents.toUpperCase(Locale.US))){
                //set default live media url
                if(path.length() == 0 ) {
                    mediaIntent.putExtra("Media Activity extra path", context.getResources().getString(R.string.LOADING_PATH_MEDIA_LIVE));
                }
                mediaIntent.putExtra("Media Activity extra is live", true);
            }

            // The analytics major resource is put in by hand because no default extras are added
            // to this Intent.
            if(!TextUtils.isEmpty(majorResource)){
                mediaIntent.putExtra("Extra analytics major res", majorResource);
            }

            final String queryString = url.getRequestQueryString();
            if (!TextUtils.isEmpty(queryString)) {
                mediaIntent.putExtra("Media Activity param string", queryString);
            }
            mediaIntent.putExtra("Extra default button link label", context.getString(R.string.media_open_link_label));

            // Any non-empty value, even "false", turns the button flag on.
            if(!TextUtils.isEmpty(includeLiveMedia)){
                mediaIntent.putExtra("Media Activity extra include live media seg button", true);
            }

            // Each voting parameter has its own key and follows the same skip-if-empty rule.
            if (!TextUtils.isEmpty(mediaId)) {
                mediaIntent.putExtra("Media Voting Activity mediaID", mediaId);
            }
            if (!TextUtils.isEmpty(feedbackId)) {
                mediaIntent.putExtra("Media Voting Activity feedbackID", feedbackId);
            }
            if (!TextUtils.isEmpty(featureId)) {
                mediaIntent.putExtra("Media Voting Activity featureID", featureId);
            }
            if (!TextUtils.isEmpty(headerImageUrl)) {
                mediaIntent.putExtra("Media Voting Activity headerImageURL", headerImageUrl);
            }
            if (!TextUtils.isEmpty(clickthroughUrl)) {
                mediaIntent.putExtra("Media Voting Activity clickthroughURL", clickthroughUrl);
            }
            if (!TextUtils.isEmpty(infoWorkflowUuid)) {
                mediaIntent.putExtra("Media Voting Activity infoWorkflowUuid", infoWorkflowUuid);
            }
        }

        // Returned as built, for the caller to start.
        return mediaIntent;
    }
}
