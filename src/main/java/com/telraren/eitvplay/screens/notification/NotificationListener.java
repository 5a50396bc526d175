package com.telraren.eitvplay.screens.notification;

import com.telraren.eitvplay.notification.firebase.NotificationMessage;

/**
 * The notification list's listener: NotificationsFragment gets it from BaseActivity.showNotifications.
 * Told when a notification is opened; it is already marked read and stored again.
 */
public interface NotificationListener {
    /**
     * Called from the row's click after the list was redrawn, so the row already shows as read.
     */
    void onNotificationClick(NotificationMessage notification);
}
