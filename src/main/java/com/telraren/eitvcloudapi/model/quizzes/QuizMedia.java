package com.telraren.eitvcloudapi.model.quizzes;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;

/**
 * The reply for one quiz.
 */
public class QuizMedia {
    /**
     * The key is quiz; questions and can_edit sit inside it.
     */
    public GeneralMediaInfo quiz;
}
