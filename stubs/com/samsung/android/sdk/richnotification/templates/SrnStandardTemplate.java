// Stand-in for the Samsung Rich Notification SDK's standard card template (the SDK is not
// served): header size, background image, sub-header and body.
package com.samsung.android.sdk.richnotification.templates;

import com.samsung.android.sdk.richnotification.SrnImageAsset;

public class SrnStandardTemplate {
    public enum HeaderSizeType {
        FULL_SCREEN,
        MEDIUM,
    }

    private final HeaderSizeType headerSizeType;
    private SrnImageAsset backgroundImage;
    private String subHeader;
    private String body;

    public SrnStandardTemplate(HeaderSizeType headerSizeType) {
        this.headerSizeType = headerSizeType;
    }

    public void setBackgroundImage(SrnImageAsset backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setSubHeader(String subHeader) {
        this.subHeader = subHeader;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
