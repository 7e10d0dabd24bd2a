/*
 * Turns a widget XML node into plain fields: a state code, an update period, score bar data, media
 * data and, when present, game data. Each nested class reads its own child node in its
 * constructor, so the whole tree is parsed once, when WidgetData is built. Game data also turns an
 * ISO 8601 timestamp into upper-case display strings. It also picks a label for games whose time
 * is still to be announced.
 */
package com.belravel.nba.mobile.widget;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.data.ScoreBar;
import com.belravel.nfl.giants.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WidgetData {
    
    private static final String NODE_STATE = "State";
    private static final String NODE_UPDATE = "Update";
    private static final String NODE_MEDIA = "Media";
    private static final String NODE_GAME = "Game";
    
    /**
     * The pattern gives the abbreviated day of week, a comma, the abbreviated month and the day of
     * month in the default locale; game dates are upper-cased after formatting.
     */
    public static final SimpleDateFormat DATE_FORMATTER_DOW_SHORTEST = new SimpleDateFormat("EEE',' MMM d");

    public State state;
    /**
     * Read from the Update child, with 0 passed as the fallback value.
     */
    public long updatePeriod;
    public WidgetMediaData mediaData;
    /**
     * Stays null unless the node has a Game child, so readers must check it before use.
     */
    public WidgetGameData gameData;
    public ScoreBar scoreData;

    public WidgetData(Node widgetData) {
        String stateCode = widgetData.getTextForChild(NODE_STATE);
        state = State.fromString(stateCode);
        updatePeriod = widgetData.getLongChildWithName(NODE_UPDATE, 0);
        scoreData = new ScoreBar(widgetData.getChildWithName("ScoreBar"));

        // start from the Items data; a Media node, if present, replaces it.
        mediaData = new WidgetMediaData(widgetData.getChildWithName("Items"));
        if(widgetData.hasChildWithName(NODE_MEDIA)) {
            mediaData = new WidgetMediaData(widgetData.getChildWithName(NODE_MEDIA));
        }

        // use game data if present
        if(widgetData.hasChildWithName(NODE_GAME)) {
            gameData = new WidgetGameData(widgetData.getChildWithName(NODE_GAME));
        }
    }

    /**
     * Reads Id and Headline as attributes of the Item node, but Tricode and Description as the
     * text of child nodes.
     */
    public class Headline {

        public String id;
        public String headline;
        public String triCode;
        public String description;

        public Headline(Node headline) {
            id = headline.getAttributeWithName("Id");
            this.headline = headline.getAttributeWithName("Headline");
            triCode = headline.getTextForChild("Tricode");
            description = headline.getTextForChild("Description");
        }
    }

    public class WidgetMediaData {
        
        private static final String NODE_TEAM = "Team";
        private static final String NODE_HEAD = "Headline";
        private static final String NODE_DESC = "Description";

        public String team;
        public String headline;
        public String description;
        public String triCode;
        public ArrayList<Headline> headlines;

        public WidgetMediaData(Node mediaData) {
            team = mediaData.getTextForChild(NODE_TEAM);
            description = mediaData.getTextForChild(NODE_DESC);
            headline = mediaData.getTextForChild(NODE_HEAD);
            triCode = mediaData.getTextForChild("Tricode");
            headlines = new ArrayList<>();

            // headlines is created before this loop, so a fully built object never holds a null
            // list; each Item child adds one Headline in iteration order.
            for(Node hl : mediaData.getChildrenWithName("Item")) {
                headlines.add(new Headline(hl));
            }
        }

    }

    public class WidgetGameData {
        
        private static final String NODE_HOME = "HomeTeam";
        private static final String NODE_AWAY = "AwayTeam";
        private static final String ATTR_STATE1 = "State1";
        private static final String ATTR_STATE2 = "State2";
        
        public String time;
        public String date;
        /**
         * Starts empty, so games not marked TBA keep an empty label rather than null.
         */
        public String tBAText = "";
        public String record;
        public String state1;
        public String state2;
        public Boolean isTBA;

        public WidgetGameData.Team homeTeam;
        public WidgetGameData.Team awayTeam;

        public WidgetGameData(Node gameData) {
            state1 = gameData.getAttributeWithName(ATTR_STATE1);
            state2 = gameData.getAttributeWithName(ATTR_STATE2);
            homeTeam = new Team(gameData.getChildWithName(NODE_HOME));
            awayTeam = new Team(gameData.getChildWithName(NODE_AWAY));

            isTBA = gameData.getBooleanChildWithName("IsTBA");
            if (isTBA) {
                tBAText = gameData.getTextForChild("TBAText");
                // An empty TBAText child falls back to the localized tba string resource, so a TBA
                // game always has some label to show.
                if(tBAText.equalsIgnoreCase("")){
                    tBAText = BaseApplication.getInstance().getResources().getString(R.string.tba);
                }
            }

            String timestamp = gameData.getTextForChild("Timestamp");
            try {
                Date gameTime = DateFormatter.parseIso8601(timestamp);
                // Both time and date are upper-cased in the default locale after formatting the
                // same parsed instant.
                time = DateFormatter.formatTime(gameTime, false).toUpperCase(Locale.getDefault());
                date = DATE_FORMATTER_DOW_SHORTEST.format(gameTime).toUpperCase(Locale.getDefault());

                DLog.v("Widget game date: " + date + " , time: " + time);
            } catch (ParseException e) {
                DLog.e("Error parsing widget game data from timestamp: " + timestamp, e);
                time = "";
                date = "";
            }

        }

        /**
         * All four values are read as attributes of the HomeTeam or AwayTeam node itself.
         */
        public class Team {
            
            private static final String ATTR_SCORE = "Score";
            private static final String ATTR_STAT = "Stat";
            private static final String ATTR_RECORD = "Record";
            private static final String ATTR_TRI = "TriCode";

            public String score;
            public String stat;
            public String record;
            public String triCode;

            public Team(Node teamData) {
                triCode = teamData.getAttributeWithName(ATTR_TRI);
                score = teamData.getAttributeWithName(ATTR_SCORE);
                stat = teamData.getAttributeWithName(ATTR_STAT);
                record = teamData.getAttributeWithName(ATTR_RECORD);
            }

        }
    }

    public enum State {
        GAME,
        OFFSEASON,
        PREVIEW,
        FINAL;

        /**
         * Maps single-letter codes: "O", "P" and "F" give OFFSEASON, PREVIEW and FINAL. Any other
         * code, such as "X", falls through to GAME. The match is case-sensitive, so "o" also
         * yields GAME.
         */
        public static State fromString(String state) {
            if (state.equals("O")) {
                return OFFSEASON;
            } else if (state.equals("P")) {
                return PREVIEW;
            } else if (state.equals("F")) {
                return FINAL;
            }
            return GAME;
        }
    }
}
