package com.belravel.nba.mobile.accounts;

/**
 * A screen told whether its device profile update succeeded.
 */
public interface OnProfileUpdatedListener {

    void onProfileUpdated(boolean isSuccessful);
}
