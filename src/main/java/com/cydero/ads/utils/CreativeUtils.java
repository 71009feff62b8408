/*
 * Chooses ad creative dimensions from the device class reported by DisplayUtils and from the
 * current orientation. Banner sizes depend only on phone or tablet, while fullscreen sizes swap
 * width and height in landscape.
 */
package com.cydero.ads.utils;

public class CreativeUtils {
    private static final int BANNER_PHONE_WIDTH = 320;
    private static final int BANNER_PHONE_HEIGHT = 50;
    private static final int BANNER_TABLET_WIDTH = 728;
    private static final int BANNER_TABLET_HEIGHT = 90;

    private static final int FULLSCREEN_PHONE_WIDTH = 320;
    private static final int FULLSCREEN_PHONE_HEIGHT = 480;
    private static final int FULLSCREEN_TABLET_WIDTH = 768;
    private static final int FULLSCREEN_TABLET_HEIGHT = 1024;

    /**
     * Examples: a tablet in landscape gives 1024, and a phone in portrait gives 320.
     */
    public static int getFullscreenWidth() {
        if(DisplayUtils.isDisplayLandscape())
            return DisplayUtils.isDeviceTablet() ? FULLSCREEN_TABLET_HEIGHT : FULLSCREEN_PHONE_HEIGHT;
        else
            return DisplayUtils.isDeviceTablet() ? FULLSCREEN_TABLET_WIDTH : FULLSCREEN_PHONE_WIDTH;
    }

    /**
     * Examples: a phone in landscape gives 320, and a tablet in portrait gives 1024.
     */
    public static int getFullscreenHeight() {
        if(DisplayUtils.isDisplayLandscape())
            return DisplayUtils.isDeviceTablet() ? FULLSCREEN_TABLET_WIDTH : FULLSCREEN_PHONE_WIDTH;
        else
            return DisplayUtils.isDeviceTablet() ? FULLSCREEN_TABLET_HEIGHT : FULLSCREEN_PHONE_HEIGHT;
    }

    /**
     * Always uses phone dimensions, whatever the device class, swapping them only for orientation.
     */
    public static int getFullscreenPhoneWidth() {
        return DisplayUtils.isDisplayLandscape() ? FULLSCREEN_PHONE_HEIGHT : FULLSCREEN_PHONE_WIDTH;
    }

    public static int getFullscreenPhoneHeight() {
        return DisplayUtils.isDisplayLandscape() ? FULLSCREEN_PHONE_WIDTH : FULLSCREEN_PHONE_HEIGHT;
    }

    /**
     * The result is the same in either orientation: 728 wide on tablets and 320 on phones, with
     * heights of 90 and 50.
     */
    public static int getBannerWidth() {
        return DisplayUtils.isDeviceTablet() ? BANNER_TABLET_WIDTH : BANNER_PHONE_WIDTH;
    }

    public static int getBannerHeight() {
        return DisplayUtils.isDeviceTablet() ? BANNER_TABLET_HEIGHT : BANNER_PHONE_HEIGHT;
    }
}
