package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A sub-channel reply with its media.
 */
public class SubChannel implements Serializable {
    /**
     * No pagination is mapped here, though requestSubChannel sends a page option.
     */
    public LinkedList<GeneralMediaInfo> medias;
}
