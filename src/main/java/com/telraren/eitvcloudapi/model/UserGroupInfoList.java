package com.telraren.eitvcloudapi.model;

/**
 * A page of user groups.
 */
public class UserGroupInfoList {
}
