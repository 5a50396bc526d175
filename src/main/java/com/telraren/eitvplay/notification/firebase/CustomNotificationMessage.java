package com.telraren.eitvplay.notification.firebase;

/**
 * A message the instance sent to its users: its title and body are all it carries.
 */
public class CustomNotificationMessage extends NotificationMessage {
}
