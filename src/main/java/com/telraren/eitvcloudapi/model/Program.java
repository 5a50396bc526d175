package com.telraren.eitvcloudapi.model;

/**
 * The reply for one programme.
 */
public class Program {
    /**
     * info is null when the reply omits it; its times are UTC strings.
     */
    public ProgramInfo info;
}
