/*
 * Carries one background picture URL string, which stays null until setBgPictureUrl stores it.
 */
package com.valsavik.businessfastcircle.event;

public class UpdateChatBackgroundEvent {
    private String BgPictureUrl;

    public String getBgPictureUrl() {
        return BgPictureUrl;
    }

    public void setBgPictureUrl(String bgPictureUrl) {
        BgPictureUrl = bgPictureUrl;
    }

}
