package com.belravel.nba.mobile.media.news;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that shows a news article's HTML.
 */
public class ScrollingCallbackWebView extends WebView {

    public ScrollingCallbackWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
