package com.belravel.nba.mobile.home;

/**
 * The home screen of the apps whose home is cards, this one among them: the launcher.
 */
public class NBAHomeActivity extends HomeActivity {

    public static String LAUNCH_BOX_ID;

    @Override
    protected String takeLaunchBoxId() {
        String boxId = LAUNCH_BOX_ID;
        LAUNCH_BOX_ID = null;
        return boxId;
    }
}
