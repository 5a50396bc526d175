package com.telraren.eitvcloudapi.model;

/**
 * The reply of GET videos/{id}.json.
 */
public class VideoMedia extends GeneralMedia {
}
