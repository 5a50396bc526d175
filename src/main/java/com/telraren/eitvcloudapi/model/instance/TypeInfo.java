package com.telraren.eitvcloudapi.model.instance;

/**
 * How the instance names one kind of content (channels, videos, achievements...).
 */
public class TypeInfo {
    /**
     * title stays null when the instance sends no name for this kind.
     */
    public String title;
}
