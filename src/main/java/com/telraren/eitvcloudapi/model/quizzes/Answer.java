package com.telraren.eitvcloudapi.model.quizzes;

import com.telraren.eitvcloudapi.model.UploadData;

/**
 * One answer to a question: a typed value ("text_box") or an uploaded file ("file_upload").
 */
public class Answer {
    public String id;
    /**
     * A "text_box" answer fills value; a "file_upload" answer fills uploadData or upload.
     */
    public String type;
    public String value;
    public String question_id;
    /** The file picked in the app, to upload with the answer. */
    public UploadData uploadData;
    /** The file the server already holds for this answer. */
    public UploadFile upload;
}
