package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

/**
 * One programme of a channel; start and end are ISO times ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").
 */
public class ProgramInfo implements Serializable {
    public String id;
    public String name;
    public String channel_id;
    public String thumb_url;
    /**
     * Times are UTC, as the trailing Z shows; parse them before comparing.
     */
    public String start;
    public String end;
}
