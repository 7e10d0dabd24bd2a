// Stand-in for the Unity player (an engine, not rebuilt here): a plain screen in place of the
// Unity scene, so the app's link to it opens.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView scene = new TextView(this);
        scene.setText(getString(R.string.app_name) + " experience");
        setContentView(scene);
    }
}
