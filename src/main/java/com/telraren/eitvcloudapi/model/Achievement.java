package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

/**
 * An achievement a user earns by points; blocked while not yet earned.
 */
public class Achievement implements Serializable {
    /**
     * Field names are the server's JSON keys; renaming one loses its value.
     */
    public String id;
    public String name;
    public String description;
    public String html_description;
    public int points;
    public boolean blocked;
    /** Whether earning it gives a certificate. */
    public boolean certificate;
}
