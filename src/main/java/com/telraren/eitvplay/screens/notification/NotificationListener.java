package com.telraren.eitvplay.screens.notification;

/**
 * The notification list's listener: NotificationsFragment gets it from BaseActivity.showNotifications.
 * Its callbacks come with that fragment.
 */
public interface NotificationListener {
}
