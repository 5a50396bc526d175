package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * A page of the events collection, with the upcoming events listed apart.
 */
public class EventMediaInfoList extends DefaultMediaList {
    /**
     * next_events comes apart from list and has no pagination of its own.
     */
    public LinkedList<GeneralMediaInfo> next_events;

    public LinkedList<GeneralMediaInfo> getNextEvents() {
        return next_events;
    }
}
