package com.telraren.eitvcloudapi.model;

/**
 * A page of communities.
 */
public class CommunityInfoList {
}
