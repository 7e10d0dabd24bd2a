/*
 * Parses widget XML inside a Widget root into WidgetData and checks each part: the state code,
 * update period, score bar games, media headlines and the next game with its formatted date and
 * time. The default time zone is forced to UTC around each test, so a UTC timestamp formats the
 * same on every machine.
 */
package com.belravel.nba.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belravel.common.android.xml.NodeFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetDataTest {

    private TimeZone timeZone;

    @Before
    public void utc() {
        // The old zone is saved here and put back after each test, since the default zone is
        // shared by the whole JVM.
        timeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * Wraps a body in the Widget root element, so each test supplies only the children.
     */
    private static WidgetData widget(String body) {
        return new WidgetData(NodeFactory.nodeFromBytes(("<Widget>" + body + "</Widget>").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parsesStateUpdateMediaHeadlinesAndGame() {
        // State P maps to PREVIEW and Update to a period of 300; the Record attribute is given but
        // not checked.
        WidgetData data = widget("<State>P</State><Update>300</Update>"
                + "<ScoreBar><Game Id=\"1\"/><Game Id=\"2\"/></ScoreBar>"
                + "<Media><Team>Giants</Team><Headline>Big win</Headline><Tricode>NYG</Tricode>"
                + "<Item Id=\"11\" Headline=\"First\"><Tricode>NYG</Tricode><Description>One</Description></Item>"
                + "<Item Id=\"12\" Headline=\"Second\"/></Media>"
                + "<Game State1=\"Sunday\" State2=\"FOX\"><HomeTeam TriCode=\"NYG\" Score=\"21\" Record=\"5-2\"/>"
                + "<AwayTeam TriCode=\"DAL\" Score=\"14\"/><IsTBA>true</IsTBA><TBAText>Flex</TBAText>"
                + "<Timestamp>2024-09-08T17:00:00Z</Timestamp></Game>");

        assertEquals(WidgetData.State.PREVIEW, data.state);
        assertEquals(300, data.updatePeriod);
        assertEquals(2, data.scoreData.games.size());
        assertEquals("Giants", data.mediaData.team);
        assertEquals("Big win", data.mediaData.headline);
        assertEquals(2, data.mediaData.headlines.size());
        assertEquals("11", data.mediaData.headlines.get(0).id);
        assertEquals("First", data.mediaData.headlines.get(0).headline);
        assertEquals("One", data.mediaData.headlines.get(0).description);
        assertEquals("Second", data.mediaData.headlines.get(1).headline);
        assertEquals("Sunday", data.gameData.state1);
        assertEquals("NYG", data.gameData.homeTeam.triCode);
        assertEquals("21", data.gameData.homeTeam.score);
        assertEquals("DAL", data.gameData.awayTeam.triCode);
        assertTrue(data.gameData.isTBA);
        assertEquals("Flex", data.gameData.tBAText);
        // The timestamp's 17:00 UTC, read in the UTC default zone, comes out as an upper-case
        // weekday and month date and a 12-hour time, 5:00 PM.
        assertEquals("SUN, SEP 8", data.gameData.date);
        assertEquals("5:00 PM", data.gameData.time);
    }

    @Test
    public void stateCodesMapAndAnyOtherCodeIsAGame() {
        assertEquals(WidgetData.State.OFFSEASON, WidgetData.State.fromString("O"));
        assertEquals(WidgetData.State.FINAL, WidgetData.State.fromString("F"));
        assertEquals(WidgetData.State.GAME, WidgetData.State.fromString("G"));
        // A widget with no State child also comes out as GAME.
        assertEquals(WidgetData.State.GAME, widget("").state);
    }

    @Test
    public void withoutGameOrMediaNodesTheItemsAreUsedAndThereIsNoGame() {
        // With no Game node gameData stays null, and with no Update the period is 0; media is read
        // from the Items node instead of the missing Media node.
        WidgetData data = widget("<State>O</State><Items><Team>Giants</Team><Item Headline=\"Draft\"/></Items>");
        assertNull(data.gameData);
        assertEquals(0, data.updatePeriod);
        assertEquals("Giants", data.mediaData.team);
        assertEquals("Draft", data.mediaData.headlines.get(0).headline);
    }

    @Test
    public void aTbaGameWithoutItsTextShowsTheAppsTba() {
        // A TBA game with no TBAText falls back to "TBA".
        WidgetData data = widget("<Game><IsTBA>true</IsTBA><Timestamp>2024-09-08T17:00:00Z</Timestamp></Game>");
        assertEquals("TBA", data.gameData.tBAText);
    }

    @Test
    public void anUnparseableTimestampLeavesDateAndTimeEmpty() {
        // An unparseable timestamp leaves date and time empty, and a game that is not TBA has
        // empty TBA text.
        WidgetData data = widget("<Game><IsTBA>false</IsTBA><Timestamp>soon</Timestamp></Game>");
        assertEquals("", data.gameData.date);
        assertEquals("", data.gameData.time);
        assertEquals("", data.gameData.tBAText);
    }
}
