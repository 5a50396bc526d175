package com.telraren.eitvcloudapi.model.instance;

/**
 * The tenant the app runs for, as the server describes it.
 */
public class Instance {
    /**
     * The key is instanceInfo; it is null when the server omits it.
     */
    public InstanceInfo instanceInfo;
}
