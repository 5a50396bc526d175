package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

/**
 * A sub-channel as its channel lists it.
 */
public class SubChannelInfo implements Serializable {
    /**
     * This id and the parent channel's id are what requestSubChannel takes.
     */
    public String id;
    public String name;
}
