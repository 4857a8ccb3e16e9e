// Stand-in for the Samsung Rich Notification SDK's notification (the SDK is not served): what a
// notification shown on the watch is made of.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Only stores the title, readout, icon, card template, alert type and actions it is given, keeping
 * actions in the order added; nothing here reads them back.
 */
public class SrnRichNotification {
    public enum AlertType {
        SOUND,
    }

    private String title;
    private String readoutTitle;
    private String readoutBody;
    private SrnImageAsset icon;
    private SrnStandardTemplate primaryTemplate;
    private AlertType alertType;
    private final List<SrnAction> actions = new ArrayList<>();

    public SrnRichNotification(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReadout(String title, String body) {
        this.readoutTitle = title;
        this.readoutBody = body;
    }

    public void setIcon(SrnImageAsset icon) {
        this.icon = icon;
    }

    public void setPrimaryTemplate(SrnStandardTemplate primaryTemplate) {
        this.primaryTemplate = primaryTemplate;
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    public void addAction(SrnAction action) {
        actions.add(action);
    }
}
