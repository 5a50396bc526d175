package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * A page of user groups.
 */
public class UserGroupInfoList {
    public LinkedList<UserGroupInfo> list;
    /**
     * While pagination.last is false, a further page of groups can be asked for.
     */
    public Pagination pagination;
}
