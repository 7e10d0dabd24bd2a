/*
 * Parses one report node: the Week attribute, then each Injury child, in node order, into an entry
 * built from the four child texts Player, Position, Injury and Status.
 */
package com.belravel.nba.mobile.injury;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The team's injury report for a week: each injured player and his status.
 */
public class InjuryData {

    public final String week;
    public final ArrayList<Injury> injuries = new ArrayList<>();

    public InjuryData(Node report) {
        week = report.getAttributeWithName("Week");
        for (Node injury : report.getChildrenWithName("Injury")) {
            injuries.add(new Injury(injury));
        }
    }

    public static class Injury {
        public final String player;
        public final String position;
        public final String injury;
        public final String status;

        /**
         * Only InjuryData creates entries, since this constructor is package-private. The field
         * named injury needs this. because the parameter shadows it.
         */
        Injury(Node injury) {
            player = injury.getTextForChild("Player");
            position = injury.getTextForChild("Position");
            this.injury = injury.getTextForChild("Injury");
            status = injury.getTextForChild("Status");
        }
    }
}
