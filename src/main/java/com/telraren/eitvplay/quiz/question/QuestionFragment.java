package com.telraren.eitvplay.quiz.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.quizzes.Answer;
import com.telraren.eitvcloudapi.model.quizzes.Question;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.utils.InstanceStyler;

/**
 * One question of a quiz: its title above the answer view that each kind of question adds to
 * answerContainer, with the user's previous answer and the quiz's lock rules.
 */
public abstract class QuestionFragment extends BaseFragment {

    protected GeneralMediaInfo quiz;
    protected Question question;
    /** The user's previous answer, or null. */
    protected Answer answer;
    protected String questionType;
    protected boolean readOnly;
    /** "true" once the quiz was answered. */
    protected String lockedFlag;
    /** Whether sent answers may be changed. */
    protected boolean canEdit;
    protected String baseUrl;
    protected LinearLayout answerContainer;

    /**
     * The question holding the user's answer, or null when it is not answered (the question then
     * shows why).
     */
    public abstract Question buildAnswer();

    /**
     * Must run before the view is created, because onCreateView reads question.title and a null
     * question would throw there.
     */
    public void setQuestion(GeneralMediaInfo quiz, Question question, boolean readOnly, String lockedFlag, boolean canEdit) {
        this.quiz = quiz;
        this.question = question;
        // Only the first of the question's answers counts as the previous one. A null or empty
        // list leaves answer null.
        this.answer = question.answers != null && !question.answers.isEmpty() ? question.answers.get(0) : null;
        this.questionType = question.type;
        this.readOnly = readOnly;
        this.lockedFlag = lockedFlag;
        this.canEdit = canEdit;
        this.baseUrl = HttpRequester.SERVER_ADDR_HTTPS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quiz_question, container, false);
        TextView title = rootView.findViewById(R.id.quiz_question_title);
        title.setText(question.title);
        InstanceStyler.styleBodyText(title, getInstance());
        // Subclasses add their answer view here, so they can only do it after this method has run.
        answerContainer = rootView.findViewById(R.id.quiz_question_answer);
        return rootView;
    }
}
