package com.telraren.eitvcloudapi.model;

/**
 * A category reply.
 */
public class Category {

    public static class CategoryInfo {
        public String id;
        public String name;
    }
}
