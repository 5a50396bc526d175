package com.telraren.eitvplay.notification.firebase;

/**
 * Tells the user of an achievement gained; opening it opens the achievements.
 */
public class AchievementNotificationMessage extends NotificationMessage {
}
