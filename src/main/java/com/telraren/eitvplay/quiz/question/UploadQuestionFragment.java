/*
 * Presents a file-upload question: a web preview of an earlier uploaded file when one exists, and
 * an UploadWidget child fragment that collects the new file. onCreateView builds both inside the
 * base question view and hands the widget the inherited read-only, question type, lock and edit
 * settings. buildAnswer later asks the widget for its upload data. With none it shows an error and
 * returns null; otherwise it returns the question with a single "file_upload" answer carrying that
 * data.
 */
package com.telraren.eitvplay.quiz.question;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.UploadData;
import com.telraren.eitvcloudapi.model.quizzes.Answer;
import com.telraren.eitvcloudapi.model.quizzes.Question;
import com.telraren.eitvcloudapi.model.quizzes.UploadFile;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.upload.UploadWidget;
import com.telraren.eitvplay.userinterface.html.WebViewFragment;

import java.util.LinkedList;

public class UploadQuestionFragment extends QuestionFragment {

    private UploadWidget uploadWidget;
    private AppCompatTextView requiredText;

    @Override
    public Question buildAnswer() {
        // A null result from the widget is the only case treated as unanswered.
        UploadData uploadData = uploadWidget.getUploadData();
        if (uploadData == null) {
            uploadWidget.showError(getString(R.string.quiz_must_answer_field));
            requiredText.setBackgroundResource(R.color.red);
            requiredText.setTextColor(Color.WHITE);
            requiredText.setVisibility(View.VISIBLE);
            return null;
        }
        requiredText.setVisibility(View.GONE);
        Answer answer = new Answer();
        // The earlier answer's id is carried over, or null when no earlier answer was loaded.
        answer.id = this.answer != null ? this.answer.id : null;
        answer.type = "file_upload";
        answer.question_id = question.id;
        answer.uploadData = uploadData;
        // Replaces the question's answers with a one-element list.
        question.answers = new LinkedList<>();
        question.answers.add(answer);
        return question;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View questionView = super.onCreateView(inflater, container, savedInstanceState);
        View uploadView = inflater.inflate(R.layout.quiz_question_upload, container, false);
        RelativeLayout uploadWebLayout = uploadView.findViewById(R.id.upload_web_layout);
        LinearLayout uploadWidgetLayout = uploadView.findViewById(R.id.upload_widget_layout);
        // buildAnswer shows this required marker in red with white text when nothing was uploaded,
        // and hides it again once data exists.
        requiredText = uploadView.findViewById(R.id.required_radio_field);
        UploadFile upload;
        // The web preview is shown only when an earlier upload with an id exists and the quiz has an
        // id; the id "-upload-0" is excluded from preview.
        if (answer != null && (upload = answer.upload) != null && quiz.id != null && upload.id != null && !upload.id.equalsIgnoreCase("-upload-0")) {
            uploadWebLayout.setVisibility(View.VISIBLE);
            // Create a web fragment with the link to the uploaded file
            WebViewFragment fragment = new WebViewFragment();
            // The URL is built from the base URL, the quiz id and the earlier upload's id, the
            // same id checked in the condition above.
            fragment.setUrl(HttpRequester.getDefaultQuizUploadedUrl(baseUrl, quiz.id, answer.upload.id));
            // The preview is a child fragment placed into the web layout by that container's view
            // id.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(uploadWebLayout.getId(), fragment);
            transaction.commit();
        } else {
            uploadWebLayout.setVisibility(View.GONE);
        }
        uploadWidget = new UploadWidget();
        if (answer != null) {
            // Only a non-empty id is passed on, so the widget starts without an upload id when the
            // earlier upload has none or an empty one.
            if (answer.upload != null && answer.upload.id != null && !answer.upload.id.isEmpty()) {
                uploadWidget.setUploadId(answer.upload.id);
            }
        }
        uploadWidget.setInstance(getInstance());
        uploadWidget.setPlaceholder("");
        uploadWidget.setQuestionType(questionType);
        // The widget receives the same read-only, question type, lock and edit settings this
        // fragment holds.
        uploadWidget.setReadOnly(readOnly);
        uploadWidget.setLockedFlag(lockedFlag);
        uploadWidget.setCanEdit(canEdit);
        // A second transaction adds the widget into its own layout container, separate from the
        // preview.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(uploadWidgetLayout.getId(), uploadWidget);
        transaction.commit();

        // Finally add the upload view
        answerContainer.addView(uploadView);
        return questionView;
    }


}
