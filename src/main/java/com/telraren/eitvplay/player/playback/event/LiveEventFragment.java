package com.telraren.eitvplay.player.playback.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvplay.media.list.BaseFragment;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shown in place of the player while an event is not on air: its end, or the wait for its start
 * (with the start date when it is known), with a button that loads the event again.
 */
public class LiveEventFragment extends BaseFragment {

    private String mediaId;
    private boolean terminated;
    private Date startDate;
    private LiveEventListener listener;

    /**
     * The setters must be called before the view is created, because onCreateView reads the fields
     * only then.
     */
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setListener(LiveEventListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.live_event_fragment, container, false);
        TextView message = rootView.findViewById(R.id.live_event_message);
        View refresh = rootView.findViewById(R.id.live_event_refresh);
        // An ended event has nothing to wait for, so refresh is hidden. Its click listener is
        // still set below but cannot be reached.
        if (terminated) {
            message.setText(R.string.live_event_ended);
            refresh.setVisibility(View.GONE);
        } else if (startDate != null) {
            // In the device locale: medium date, short time.
            message.setText(getString(R.string.live_event_starts_at,
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(startDate)));
        } else {
            message.setText(R.string.live_event_waiting);
        }
        // listener must be set, because it is called without a null check.
        refresh.setOnClickListener(v -> listener.onRetryMedia());
        return rootView;
    }
}
