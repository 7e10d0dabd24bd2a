/*
 * Checks that PhotoData, built from a Node that NodeFactory parses from UTF-8 bytes, maps the
 * gallery fields, the nested Ads and Social blocks and the Photo list. It also checks that bytes
 * which are not XML give an empty gallery with empty-string fields and do not throw.
 */
package com.belravel.nba.mobile.media.photos.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belravel.common.android.xml.NodeFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PhotoDataTest {

    @Test
    public void parsesTheGalleryAndItsPhotosInOrder() {
        // Ads and Social are nested blocks whose children map to the flat sponsor fields and to
        // the social object. Photo p1 has no Caption, while p2 has one.
        String xml = "<Gallery><Id>g1</Id><Title>Training camp</Title><Description>Day one</Description>"
                + "<Date>2024-07-24</Date><ReplayPhotos>true</ReplayPhotos><SocialUrl>https://giants.example/g1</SocialUrl>"
                + "<Ads><SponsorImageUrl>https://ads.example/s.png</SponsorImageUrl><SponsorImageText>Sponsor</SponsorImageText></Ads>"
                + "<Social><Url>https://giants.example/share/g1</Url><Text>Camp photos</Text></Social>"
                + "<Photos><Photo><Id>p1</Id><Url>https://img.example/1.jpg</Url></Photo>"
                + "<Photo><Id>p2</Id><Url>https://img.example/2.jpg</Url><Caption>Catch</Caption></Photo></Photos></Gallery>";

        PhotoData data = new PhotoData(NodeFactory.nodeFromBytes(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals("g1", data.id);
        assertEquals("Training camp", data.title);
        assertEquals("https://ads.example/s.png", data.sponsorAdImageUrl);
        assertEquals("Sponsor", data.sponsorAdText);
        assertTrue(data.replay_photos);
        assertEquals("https://giants.example/share/g1", data.social.url);
        assertEquals("Camp photos", data.social.text);
        // PhotoData is itself the list of photos: size and get read the parsed Photo elements in
        // document order.
        assertEquals(2, data.size());
        assertEquals("p1", data.get(0).id);
        assertEquals("https://img.example/2.jpg", data.get(1).url);
        assertEquals("Catch", data.get(1).caption);
        // A photo parsed from the feed is not flagged as an ad.
        assertFalse(data.get(1).isAd);
    }

    @Test
    public void aFeedThatIsNotXmlIsAnEmptyGallery() {
        // Input that cannot be parsed still yields a PhotoData: it has no photos and an empty
        // title, not null.
        PhotoData data = new PhotoData(NodeFactory.nodeFromBytes("not xml".getBytes(StandardCharsets.UTF_8)));
        assertTrue(data.isEmpty());
        assertEquals("", data.title);
    }
}
