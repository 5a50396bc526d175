/*
 * Feeds a given list of notification messages into the browse list through a private adapter that
 * replaces the media row with a notification layout. The adapter also wires each bound row's tap
 * and remove handlers. Storing and deleting go through the host activity, and the adapter's shared
 * items list is changed in place.
 */
package com.telraren.eitvplay.screens.notification;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvplay.media.list.BrowseListFragment;
import com.telraren.eitvplay.notification.firebase.NotificationMessage;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.List;

/**
 * The stored notifications, newest first; unread ones are highlighted. Opening one marks it read
 * and stores it again before the listener is told; removing one deletes it from the store.
 */
public class NotificationsFragment extends BrowseListFragment {

    private List<NotificationMessage> notifications;
    private NotificationListener notificationListener;

    public void setNotifications(List<NotificationMessage> notifications) {
        this.notifications = notifications;
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    @Override
    protected BaseInstanceAdapter createAdapter() {
        // The inner adapter uses the User constructor, so it has no host activity of its own and
        // never plays anything; clicks are wired in onBindViewHolder.
        NotificationAdapter adapter = new NotificationAdapter();
        adapter.setTitle(getString(R.string.notifications_title));
        return adapter;
    }

    @Override
    protected void addFirstRows() {
        addRows(notifications);
    }

    private class NotificationAdapter extends BaseInstanceAdapter {

        NotificationAdapter() {
            super(getInstance(), getUser(), false, false, null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Every item row uses the notification layout. The empty anonymous subclass is needed
            // because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Runs first so the title row is filled and the bottom-reached callback fires on the
            // last row.
            super.onBindViewHolder(holder, position);
            // Title and empty-state sentinels are not messages, so binding stops here for them.
            if (!(items.get(position) instanceof NotificationMessage)) {
                return;
            }
            final NotificationMessage notification = (NotificationMessage) items.get(position);
            TextView title = holder.itemView.findViewById(R.id.notification_title);
            TextView body = holder.itemView.findViewById(R.id.notification_body);
            title.setText(notification.title);
            body.setText(notification.body);
            InstanceStyler.styleBodyText(title, instance);
            InstanceStyler.styleBodyText(body, instance);
            // A background resource of 0 clears it, so a read row loses the highlight when it is
            // rebound.
            holder.itemView.setBackgroundResource(notification.notificationWasRead() ? 0 : R.color.browse_notification_unread);
            holder.itemView.setOnClickListener(v -> {
                notification.read = true;
                getHostActivity().storeNotification(notification);
                // Rebinds at once so the highlight is gone before the listener takes over.
                notifyDataSetChanged();
                if (notificationListener != null) {
                    notificationListener.onNotificationClick(notification);
                }
            });
            holder.itemView.findViewById(R.id.notification_remove).setOnClickListener(v -> {
                getHostActivity().removeNotification(notification);
                // getMediaCount ignores the title row, so a list left with only its title still
                // falls back to the empty-state row.
                items.remove(notification);
                if (getMediaCount() == 0) {
                    showEmptyState();
                }
                notifyDataSetChanged();
            });
        }
    }
}
