package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * The categories of the instance.
 */
public class CategoryInfoList {
    /**
     * These entries carry no media; a category's media come with its own request.
     */
    public LinkedList<Category.CategoryInfo> list;
}
