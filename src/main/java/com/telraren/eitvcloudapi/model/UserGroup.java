package com.telraren.eitvcloudapi.model;

/**
 * The reply for one user group.
 */
public class UserGroup {
    /**
     * The key is userGroupInfo; it is null when the reply lacks it.
     */
    public UserGroupInfo userGroupInfo;
}
