package com.telraren.eitvcloudapi.model;

/**
 * A page of the videos collection.
 */
public class VideoMediaInfoList extends DefaultMediaList {
}
