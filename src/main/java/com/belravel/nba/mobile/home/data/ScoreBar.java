package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A feed's score bar: its Game nodes in feed order.
 */
public class ScoreBar {

    public ArrayList<Node> games;

    public ScoreBar(Node scoreBar) {
        games = scoreBar.getChildrenWithName("Game");
    }
}
