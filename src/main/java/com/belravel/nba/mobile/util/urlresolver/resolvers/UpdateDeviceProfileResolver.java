/*
 * Starts a profile update in the background and returns null from resolve, so no screen opens. The
 * outcome reaches the caller later, and only if the Context implements OnProfileUpdatedListener.
 * Each step subscribes on the io scheduler and observes on the main thread, and each next step
 * starts from the previous step's onNext, so the steps run strictly one after another. The link's
 * values are kept in fields that later callbacks read, so a second resolve on the same instance
 * before the chain ends would overwrite them.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.OnProfileUpdatedListener;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.accounts.data.SegmentationToken;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles UPDATE_DEVICE_PROFILE by chaining three calls: fetch the segment's profile, write the
 * key and value into it and save it, then, if the link's refreshSegmentationToken is true, refresh
 * the segmentation token.
 */
public class UpdateDeviceProfileResolver extends AbstractYcUrlResolver {

    /**
     * Set by resolve and read by the callbacks after it returns.
     */
    private String segment;
    private String profileKey;
    private String profileValue;
    private boolean refreshSegmentationToken;

    @Override
    public String[] getFeatures() {
        return new String[]{"UPDATE_DEVICE_PROFILE"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, final Context context) {
        parseYCUrl(ycUrl);
        this.segment = ycUrl.getQueryParameter("segment");
        this.profileKey = ycUrl.getQueryParameter("key");
        this.profileValue = ycUrl.getQueryParameter("value");
        // parseBoolean is true only for "true" in any letter case, so a missing or other value
        // means no token refresh.
        refreshSegmentationToken = Boolean.parseBoolean(ycUrl.getQueryParameter("refreshSegmentationToken"));
        // Only starts the chain; the result arrives through onActionCompleted.
        getDeviceProfile(context);
        return null;
    }

    /**
     * The first step fetches the current profile for the segment.
     */
    private void getDeviceProfile(final Context context) {
        BelravelAccountManager.getDeviceProfileSegmentObservable(segment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) // update UI in the main thread
                .subscribe(new Subscriber<ProfileData>() {
                    @Override
                    public void onCompleted() { }

                    // Any failure in the chain reports false. Only a received segmentation token,
                    // or a saved profile when no refresh is asked for, reports true.
                    @Override
                    public void onError(Throwable e) {
                        Log.e("YCAuth|Seg|Profile", e.toString());
                        onActionCompleted(context, false);
                    }

                    @Override
                    public void onNext(ProfileData profileData) {
                        // A null profile neither moves on nor reports, so the listener hears
                        // nothing in that case.
                        if (profileData != null) {
                            Log.d("YCAuth|Seg|Profile", "Success getting profile");
                            // The link's value, key and segment are written into the fetched
                            // profile before it is saved, so the saved profile keeps the fetched
                            // data plus this one preference.
                            profileData.setUserGamedayPrefs(profileValue, profileKey, segment);
                            profileData.printToLog();
                            updateDeviceProfile(context, profileData);
                        }
                    }
                });
    }

    private void updateDeviceProfile(final Context context, ProfileData profileData) {
        // The second step saves the modified profile for the same segment.
        BelravelAccountManager.updateDeviceProfileSegmentObservable(segment, profileData, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) // update UI in the main thread
                .subscribe(new Subscriber<ProfileData>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("YCAuth|Profile|Error", e.toString());
                        onActionCompleted(context, false);
                    }

                    @Override
                    public void onNext(ProfileData profileData) {
                        // Only a non-null saved profile moves on, to the token refresh when the
                        // link asks for one.
                        if (profileData != null) {
                            Log.d("YCAuth|Seg|Profile", "Success updating profile");
                            profileData.printToLog();
                            if (refreshSegmentationToken) {
                                updateSegmentationToken(context);
                            } else {
                                onActionCompleted(context, true);
                            }
                        }
                    }
                });
    }

    private void updateSegmentationToken(final Context context) {
        // The third step runs only when the link asked for a token refresh.
        BelravelAccountManager.getSegmentationTokenObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) // update UI in the main thread
                .subscribe(new Subscriber<SegmentationToken>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("YCAuth|Seg|Profile", e.toString());
                        onActionCompleted(context, false);
                    }

                    @Override
                    public void onNext(SegmentationToken token) {
                        Log.d("YCAuth|Seg", "Success getting new token");
                        onActionCompleted(context, true);
                    }
                });
    }

    /**
     * The Context captured by resolve is held until the chain ends. A Context that does not
     * implement the listener silently drops the result.
     */
    private void onActionCompleted(Context context, boolean isSuccessful) {
        if (context instanceof OnProfileUpdatedListener) {
            ((OnProfileUpdatedListener) context).onProfileUpdated(isSuccessful);
        }
    }

}
