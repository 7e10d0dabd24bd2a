package com.belravel.common.android.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belravel.nfl.giants.R;

/**
 * A screen's title bar, with room for one icon button at its right.
 */
public class TitleBar {

    private final AppCompatActivity activity;

    public TitleBar(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Puts the icon button at the right of the title bar, in place of any other.
     *
     * @param resourceVersion the app's resource version; the icon is always the app's own
     * @return the button
     */
    public View setRightIconButton(int iconRes, View.OnClickListener onClick, String resourceVersion) {
        View button = activity.getLayoutInflater().inflate(R.layout.view_button_titlebar, null);
        ImageView icon = button.findViewById(R.id.view_button_titlebar_icon);
        icon.setImageResource(iconRes);
        icon.setOnClickListener(onClick);
        ActionBar bar = activity.getSupportActionBar();
        bar.setCustomView(button, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        bar.setDisplayShowCustomEnabled(true);
        return button;
    }
}
