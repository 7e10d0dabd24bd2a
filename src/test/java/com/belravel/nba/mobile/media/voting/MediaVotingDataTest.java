/*
 * Checks that MediaVotingData parses a pulse poll feed: the refresh interval, each feedback
 * element in document order, and each feedback's flags, timing, metadata pairs and choices. Values
 * stay strings, except loginRequired, which is read as a boolean. Elements that are absent read as
 * empty strings or empty lists rather than null, both inside a feedback and for an entirely empty
 * node.
 */
package com.belravel.nba.mobile.media.voting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MediaVotingDataTest {

    @Test
    public void parsesThePollFeedbacksWithTimingMetadataAndChoices() {
        // The second feedback, f2, has only an id, to check that every element it lacks gets a
        // default instead of failing the parse.
        String xml = "<pulse><refreshInterval>30</refreshInterval>"
                + "<feedback><id>f1</id><mediaId>m9</mediaId><title>Top 10</title><prompt>Pick one</prompt>"
                + "<loginRequired>true</loginRequired><cumulative>false</cumulative>"
                + "<timing><offsetStart>5</offsetStart><startTime>2024-09-08T17:00:00Z</startTime></timing>"
                + "<metadata><key>season</key><value>2024</value></metadata>"
                + "<choices><id>c1</id><choice>Catch</choice><ratio>0.6</ratio></choices>"
                + "<choices><id>c2</id><choice>Run</choice><ratio>0.4</ratio></choices></feedback>"
                + "<feedback><id>f2</id></feedback></pulse>";

        MediaVotingData data = new MediaVotingData(NodeFactory.nodeFromBytes(xml.getBytes(StandardCharsets.UTF_8)));

        // The refresh interval is kept as the raw text "30", not converted to a number.
        assertEquals("30", data.getRefreshInterval());
        assertEquals(2, data.getFeedbacks().size());
        MediaVotingFeedback poll = data.getFeedbacks().get(0);
        assertEquals("f1", poll.getFeedbackId());
        assertEquals("m9", poll.getMediaId());
        assertEquals("Top 10", poll.getTitle());
        assertTrue(poll.getLoginRequired());
        // offsetStart is read from inside the timing block, again as text.
        assertEquals("5", poll.getOffsetStart());
        // The timing block has no offsetDuration element, so the getter returns an empty string.
        assertEquals("", poll.getOffsetDuration());
        // Each metadata element becomes one key and value pair, kept in document order.
        assertEquals("season", poll.getMetadata().get(0).getKey());
        assertEquals("2024", poll.getMetadata().get(0).getValue());
        assertEquals(2, poll.getChoices().size());
        // Repeated choices elements become a list in document order, so index 1 is c2.
        assertEquals("c2", poll.getChoices().get(1).getId());
        assertEquals("Run", poll.getChoices().get(1).getChoice());
        // The ratio stays text, so "0.4" is compared as a string.
        assertEquals("0.4", poll.getChoices().get(1).getRatio());
        // f2 has no choices elements, which gives an empty list rather than null.
        assertEquals(0, data.getFeedbacks().get(1).getChoices().size());
    }

    @Test
    public void anEmptyNodeIsAnEmptyPoll() {
        // A bare Node with no children stands in for a feed with no content at all.
        MediaVotingData data = new MediaVotingData(new Node());
        assertTrue(data.getFeedbacks().isEmpty());
        assertEquals("", data.getRefreshInterval());
    }
}
