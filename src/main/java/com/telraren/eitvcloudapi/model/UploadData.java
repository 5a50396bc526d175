package com.telraren.eitvcloudapi.model;

import java.io.File;

/**
 * A file the user uploaded as the answer of a quiz question: a file picked to send, or the id of
 * the upload the server already holds. The file is never part of a server reply (transient keeps
 * Gson away from java.io.File).
 */
public class UploadData {
    public transient File file;
    /**
     * mimeType and uploadId go through Gson; only file is left out.
     */
    public String mimeType;
    public String uploadId;
}
