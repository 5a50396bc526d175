package com.telraren.eitvplay.notification.firebase;

/**
 * A push notification as the app keeps it (BaseActivity stores it as JSON in its preferences).
 * type tells the kind apart: it contains "channel", "notification" or "achievement".
 */
public abstract class NotificationMessage {
    public String notificationId;
    public String type;
    public String title;
    public String body;
    public long sentTime;
    /**
     * A push's data does not include this field, so it starts false.
     */
    public boolean read;

    public String getNotificationId() {
        return notificationId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public boolean notificationWasRead() {
        return read;
    }
}
