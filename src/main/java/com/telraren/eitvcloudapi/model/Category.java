package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A category reply: the category and a page of its media.
 */
public class Category {
    public CategoryInfo categoryInfo;
    public LinkedList<GeneralMediaInfo> medias;
    public Pagination pagination;

    /**
     * Serializable, unlike Category, because UserGroupInfo, which travels in Intents, holds a list
     * of these.
     */
    public static class CategoryInfo implements Serializable {
        public String id;
        public String name;
    }
}
