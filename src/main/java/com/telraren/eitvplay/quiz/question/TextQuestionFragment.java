/*
 * Shows a free-text answer field under the base question view and turns its content into the
 * question's answer. onCreateView fills the field from any earlier answer. It disables the field
 * for read-only questions that are not polls, and for locked questions the user cannot edit.
 * buildAnswer later reads the field. It returns null after flagging an empty entry, and otherwise
 * returns the question carrying one "text_box" answer.
 */
package com.telraren.eitvplay.quiz.question;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.quizzes.Answer;
import com.telraren.eitvcloudapi.model.quizzes.Question;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.LinkedList;

public class TextQuestionFragment extends QuestionFragment {

    private CustomInputField textField;
    private AppCompatTextView requiredText;

    @Override
    public Question buildAnswer() {
        String answerText = textField.getText();
        // Both null and "" count as unanswered; the caller gets null, and the required message
        // appears as both the field's error and its hint.
        if (answerText == null || answerText.isEmpty()) {
            textField.setError(getString(R.string.quiz_must_answer_field));
            textField.setHint(getString(R.string.quiz_must_answer_field));
            requiredText.setBackgroundResource(R.color.red);
            requiredText.setTextColor(Color.WHITE);
            requiredText.setVisibility(View.VISIBLE);
            return null;
        }
        requiredText.setVisibility(View.GONE);
        Answer answer = new Answer();
        // Reuses the id of the answer loaded at creation, or null when none was loaded.
        answer.id = this.answer != null ? this.answer.id : null;
        answer.type = "text_box";
        answer.value = answerText;
        answer.question_id = question.id;
        // Any answers already on the question are replaced by a list holding only this one.
        question.answers = new LinkedList<>();
        question.answers.add(answer);
        return question;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View questionView = super.onCreateView(inflater, container, savedInstanceState);
        View textView = inflater.inflate(R.layout.quiz_question_text, container, false);
        textField = textView.findViewById(R.id.text_field);
        textField.getTextInputField().setMaxLines(20);
        requiredText = textView.findViewById(R.id.required_radio_field_text);

        // assign instance style
        InstanceStyler.styleInputField(textField, getInstance());

        // fill in the previous answer, if any
        if (answer != null) {
            if (answer.value != null) {
                textField.setText(answer.value);
            }
        }

        // update the view based on the poll conditions
        if (readOnly && !questionType.equals("poll")) {
            textField.setEnabled(false);
        }
        // The lock is the exact string "true", so any other value, including "TRUE", leaves the
        // field enabled unless the read-only check disabled it.
        if (lockedFlag.equals("true") && !canEdit) {
            textField.setEnabled(false);
        }

        // finally add...
        answerContainer.addView(textView);
        return questionView;
    }
}
