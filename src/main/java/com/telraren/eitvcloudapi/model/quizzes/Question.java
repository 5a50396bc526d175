package com.telraren.eitvcloudapi.model.quizzes;

import java.util.List;

/**
 * A question of a quiz with the user's answers to it.
 */
public class Question {
    public String id;
    /** "text_box" or "file_upload". */
    public String type;
    public String title;
    /**
     * answers is null when the reply has no answers key.
     */
    public List<Answer> answers;
}
