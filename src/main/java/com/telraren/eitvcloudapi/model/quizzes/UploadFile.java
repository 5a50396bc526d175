package com.telraren.eitvcloudapi.model.quizzes;

/**
 * A file already uploaded as an answer.
 */
public class UploadFile {
    /**
     * This id builds the view page through getDefaultQuizUploadedUrl.
     */
    public String id;
}
