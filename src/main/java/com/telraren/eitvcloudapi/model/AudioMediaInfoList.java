package com.telraren.eitvcloudapi.model;

/**
 * A page of the audios collection.
 */
public class AudioMediaInfoList extends DefaultMediaList {
}
