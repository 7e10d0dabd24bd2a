package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * What a share of a feed item carries: its link and its text.
 */
public class SocialShareData implements Serializable {

    public String url;
    public String text;

    public SocialShareData(Node social) {
        url = social.getTextForChild("Url");
        text = social.getTextForChild("Text");
    }
}
