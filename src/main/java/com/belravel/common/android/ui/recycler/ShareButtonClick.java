package com.belravel.common.android.ui.recycler;

import android.view.View;

/**
 * A row with a share button; the listener hears its taps.
 */
public interface ShareButtonClick {

    void addOnShareClickListener(View.OnClickListener shareOnClick);
}
