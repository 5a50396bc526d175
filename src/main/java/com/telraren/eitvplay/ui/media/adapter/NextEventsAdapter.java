package com.telraren.eitvplay.ui.media.adapter;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.base.BaseActivity;

import java.util.List;

/**
 * The upcoming events under an event list; each row shows the event's start.
 */
public class NextEventsAdapter extends BaseInstanceAdapter {

    public NextEventsAdapter(Instance instance, BaseActivity hostActivity) {
        super(instance, hostActivity, false, false, null);
    }

    /** Replaces the listed events. */
    public void setItems(List<GeneralMediaInfo> events) {
        // clearItems puts the title row back first, so the events follow it. events must not be
        // null.
        clearItems();
        items.addAll(events);
    }

    @Override
    protected String getInfoText(GeneralMediaInfo media) {
        // The event's start, not its type, is shown on the second line.
        return media.start;
    }
}
