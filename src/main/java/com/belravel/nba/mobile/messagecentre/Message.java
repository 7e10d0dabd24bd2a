/*
 * Holds one message-centre notification. Gson fills the annotated fields from their JSON keys, and
 * compatMessageFrom builds a message in code instead, stamping the current time and packing a
 * click action and an attachment URL into a JSON payload string. Identity rests only on the
 * receive time: equals and hashCode compare nothing else, and compareTo sorts newer messages
 * first, which MessageCache relies on when it sorts and matches stored copies.
 */
package com.belravel.nba.mobile.messagecentre;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Comparable<Message> {

    @SerializedName("alert")
    private String mAlert;
    @SerializedName("app_id")
    private String mAppId;
    @SerializedName("badge")
    private String mBadge;
    @SerializedName("payload")
    private String mPayload;
    @SerializedName("receive_time")
    private long mReceiveTime;
    @SerializedName("sound")
    private String mSound;
    @SerializedName("tag")
    private String mTag;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("msg_id")
    private int msgId;
    /**
     * These three fields have no SerializedName, so Gson writes them under their field names;
     * isSeen therefore survives a round trip through MessageCache.
     */
    private String attachmentURL;
    private boolean isSelected = false;

    private boolean isSeen = false;

    public String getTitle() {
        return mTitle;
    }

    public boolean isSelected() { return isSelected; }
    public void setSelected(boolean selected) { isSelected = selected; }

    public void setSeen(boolean isSeen) { this.isSeen = isSeen; }
    public boolean isSeen() { return isSeen; }

    public String getAlert() {
        return mAlert;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getBadge() {
        return mBadge;
    }

    public String getPayload() {
        return mPayload;
    }

    public long getReceiveTime() {
        return mReceiveTime;
    }

    public String getSound() {
        return mSound;
    }

    public String getTag() {
        return mTag;
    }

    public int getMsgId(){ return msgId; }

    /**
     * Package-private, so only code in this package can restamp a message, which also changes
     * which messages count as equal.
     */
    void setReceiveTime(long receiveTime) {
        mReceiveTime = receiveTime;
    }

    public static Message compatMessageFrom(String alert, String tag, String clickAction, String ycAttachmentUrl, String appId, String title, int messageId) {
        Message message = new Message();
        message.mAlert = alert;
        message.mAppId = appId;
        // The creation time becomes the identity, so two messages built in the same millisecond
        // are equal.
        message.mReceiveTime = System.currentTimeMillis();
        message.mTag = tag;
        message.msgId = messageId;
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null clickAction leaves no
            // "action" entry in the payload.
            jsonObject.put("action", clickAction);
            jsonObject.put("ycAttachmentUrl", ycAttachmentUrl);
        } catch (JSONException e) {
        }
        // A JSONException is ignored, and the payload then holds whatever was put before it.
        message.mPayload = jsonObject.toString();
        message.mTitle = title;
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Message)) {
            return false;
        }

        Message messageToCompare = (Message) o;
        return (this.mReceiveTime == messageToCompare.mReceiveTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mReceiveTime);
    }

    @Override
    public int compareTo(Message o) {
        // The arguments are swapped to sort newest first: with this at 2000 and o at 1000,
        // Long.compare(1000, 2000) is -1, so this comes before o.
        return Long.compare(o.mReceiveTime, this.mReceiveTime);
    }
}
