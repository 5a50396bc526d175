package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * A page of communities.
 */
public class CommunityInfoList {
    /**
     * This reply has no pagination, unlike most other list replies.
     */
    public LinkedList<GeneralMediaInfo> list;
}
