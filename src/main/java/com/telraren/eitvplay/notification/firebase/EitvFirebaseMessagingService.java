package com.telraren.eitvplay.notification.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.telraren.eitvplay.base.BaseActivity;

/**
 * Receives the app's pushes. A push's data holds the fields of a NotificationMessage by name
 * (notificationId, type, title, body, sentTime and a channel's channelId); its type picks the
 * message class, and it is stored unread as BaseActivity stores notifications.
 */
public class EitvFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String type = remoteMessage.getData().get("type");
        // The type is checked by substring, channel first. Any other type, "notification"
        // included, becomes a CustomNotificationMessage.
        Class<? extends NotificationMessage> kind = type.contains("channel") ? ChannelUpdateMessage.class
                : type.contains("achievement") ? AchievementNotificationMessage.class : CustomNotificationMessage.class;
        Gson gson = new Gson();
        // The data map is turned into JSON so Gson fills the fields by name. False marks it as
        // unread.
        BaseActivity.updateStoredNotification(this, gson.fromJson(gson.toJsonTree(remoteMessage.getData()), kind), false);
    }
}
