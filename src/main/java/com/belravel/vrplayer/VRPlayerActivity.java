package com.belravel.vrplayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belravel.vrplayer.config.Config;

/**
 * The VR player's screen: the video to watch in a headset, under the player's title and
 * disclaimer. Rendering the video for a headset is the device's.
 */
public class VRPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Config.getActivityTitle());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(this, Config.getSecondaryColor()));

        TextView video = new TextView(this);
        video.setText(getIntent().getStringExtra("YinzMenuActivity url param"));
        video.setTextColor(ContextCompat.getColor(this, Config.getPrimaryColor()));
        layout.addView(video);

        TextView disclaimer = new TextView(this);
        disclaimer.setText(Config.getDisclaimerString());
        disclaimer.setTextColor(ContextCompat.getColor(this, Config.getPrimaryColor()));
        layout.addView(disclaimer);
        setContentView(layout);
    }
}
