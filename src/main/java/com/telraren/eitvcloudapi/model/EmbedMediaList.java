package com.telraren.eitvcloudapi.model;

/**
 * A page of the embeds collection.
 */
public class EmbedMediaList extends DefaultMediaList {
}
