/*
 * Holds a push data payload as Gson maps it from JSON: each annotated field takes the value under
 * its serialized key, and several of those keys differ in case from the field names. The RichPush
 * key carries a second JSON document as plain text. PayloadDataReader.getPayloadData parses that
 * text again and stores the result in the rich push field.
 */
package com.cydero.notification.models;

import com.google.gson.annotations.SerializedName;

public class PayloadData {

    @SerializedName("LargeIconUrl")
    private String largeIconUrl;

    @SerializedName("BigPictureUrl")
    private String bigPictureUrl;

    /**
     * Filled from the BigPicture key. When the key is absent, Gson leaves this at false.
     */
    @SerializedName("BigPicture")
    private boolean showBigPicture;

    @SerializedName("uriDeepLink")
    private String uriDeepLink;

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    @SerializedName("channelId")
    private String channelId;

    /**
     * This is raw nested JSON text, not an object. It stays a string here and becomes richPushData
     * only through the reader.
     */
    @SerializedName("RichPush")
    private String richPush;

    /**
     * It has no serialized name, so Gson matches it by its own field name. The reader sets it
     * after the first parse only when richPush is non-empty; otherwise it keeps whatever the first
     * parse left.
     */
    private RichPushData richPushData;

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }

    public boolean isShowBigPicture() {
        return showBigPicture;
    }

    public void setShowBigPicture(boolean showBigPicture) {
        this.showBigPicture = showBigPicture;
    }

    public String getUriDeepLink() {
        return uriDeepLink;
    }

    public void setUriDeepLink(String uriDeepLink) {
        this.uriDeepLink = uriDeepLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRichPush() {
        return richPush;
    }

    public void setRichPush(String richPush) {
        this.richPush = richPush;
    }

    public RichPushData getRichPushData() {
        return richPushData;
    }

    public void setRichPushData(RichPushData richPushData) {
        this.richPushData = richPushData;
    }
}
