package com.belravel.common.android.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Small helpers for laying out views.
 */
public class UiUtils {

    /**
     * Sets the view's height to 9/16 of its width, once it has been laid out.
     */
    public static void resizeTo16x9(View view) {
        if (view == null || view.getWidth() == 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = view.getWidth() * 9 / 16;
        view.setLayoutParams(params);
    }
}
