package com.telraren.eitvcloudapi.model.user;

/**
 * Whether a social network token already belongs to an account, and whether signing up needs the
 * instance's custom fields.
 */
public class SocialNetworkUser {
    /**
     * Both are false when their keys are absent from the reply.
     */
    public boolean is_user;
    public boolean have_custom_fields;
}
