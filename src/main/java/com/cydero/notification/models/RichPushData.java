/*
 * Holds the rich push styling that PayloadDataReader parses out of the RichPush string of a
 * payload. Colours are kept as the raw strings the sender wrote, with no parsing or checking here.
 */
package com.cydero.notification.models;

import com.google.gson.annotations.SerializedName;

public class RichPushData {

    @SerializedName("BackgroundUrl")
    private String backgroundUrl;

    @SerializedName("BackgroundColor")
    private String backgroundColor;

    @SerializedName("TitleUrl")
    private String titleUrl;

    @SerializedName("TextColor")
    private String textColor;

    /**
     * Gson leaves this false when the key is missing, so the default placement applies unless the
     * sender sets it.
     */
    @SerializedName("TitleImageBottom")
    private boolean titleImageBottom;

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public boolean isTitleImageBottom() {
        return titleImageBottom;
    }

    public void setTitleImageBottom(boolean titleImageBottom) {
        this.titleImageBottom = titleImageBottom;
    }
}
