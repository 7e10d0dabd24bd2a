/*
 * Builds a photo gallery from an XML node, and the object is both the gallery's metadata and the
 * list of its photos. The constructor reads gallery-level text fields, the sponsor ad fields from
 * the Ads child, a boolean flag and the social share data. It then turns every Photo child under
 * the Photos child into a Photo and appends it to itself, so callers iterate this object directly
 * to get the photos.
 */
package com.belravel.nba.mobile.media.photos.data;

import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

public class PhotoData extends ArrayList<Photo>
{
	/**
	 * ArrayList is Serializable, so this subclass pins its own serial version id.
	 */
	private static final long serialVersionUID = 94034295353973404L;

    private static final String NODE_PHOTOS = "Photos";
    private static final String NODE_PHOTO = "Photo";

    private static final String NODE_ID = "Id";
	private static final String NODE_TITLE = "Title";
	private static final String NODE_DESCRIPTION = "Description";
    private static final String NODE_SOCIAL_URL = "SocialUrl";
    private static final String NODE_DATE = "Date";
    private static final String NODE_TIME = "Time";
    private static final String NODE_ADS = "Ads";
    private static final String NODE_SOCIAL = "Social";

	public String id;
	public String title;
	public String description;
	public String socialUrl;
    public String date;
    public String time;
    public String sponsorAdImageUrl;
    public String sponsorAdText;
    public boolean replay_photos;
	public String bannerUrl;
	public SocialShareData social;

    public PhotoData(Node element)
    {
    	this.id = element.getTextForChild(NODE_ID);
    	this.title = element.getTextForChild(NODE_TITLE);
    	this.description = element.getTextForChild(NODE_DESCRIPTION);
        this.socialUrl = element.getTextForChild(NODE_SOCIAL_URL);
        this.date = element.getTextForChild(NODE_DATE);
        this.time = element.getTextForChild(NODE_TIME);
        // Both sponsor values are read from the Ads child, which is looked up once for each of the
        // two fields.
        this.sponsorAdImageUrl = element.getChildWithName(NODE_ADS).getTextForChild("SponsorImageUrl");
        this.sponsorAdText = element.getChildWithName(NODE_ADS).getTextForChild("SponsorImageText");
        // Read through the node's boolean helper rather than as text, so the field holds a parsed
        // flag.
        this.replay_photos = element.getBooleanChildWithName("ReplayPhotos");
        this.bannerUrl = element.getTextForChild("BannerUrl");
        this.socialUrl = element.getTextForChild("SocialUrl");
        this.social = new SocialShareData(element.getChildWithName(NODE_SOCIAL));

        // Photos are nested one level down, under Photos, and are added in the order
        // getChildrenWithName returns them.
        List<Node> photoElements = element.getChildWithName(NODE_PHOTOS).getChildrenWithName(NODE_PHOTO);
        for (Node photoElement : photoElements)
        {
            this.add(new Photo(photoElement));
        }
    }
}
