package com.telraren.eitvplay.upload;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.UploadData;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a file to upload as an answer, copying it to the cache until it is sent. Without a new
 * file it keeps the earlier upload (setUploadId). Picking is off where the quiz's rules lock the
 * answer.
 */
public class UploadWidget extends BaseFragment {

    private static final int PICK_FILE = 1;

    private String uploadId;
    private String placeholder;
    private String questionType;
    private boolean readOnly;
    private String lockedFlag;
    private boolean canEdit;
    private UploadData picked;
    private TextView fileName;
    private TextView error;

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setLockedFlag(String lockedFlag) {
        this.lockedFlag = lockedFlag;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /** The file picked, else the earlier upload, else null. */
    public UploadData getUploadData() {
        if (picked == null && uploadId != null) {
            UploadData earlier = new UploadData();
            earlier.uploadId = uploadId;
            return earlier;
        }
        return picked;
    }

    public void showError(String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.upload_widget, container, false);
        fileName = rootView.findViewById(R.id.upload_file_name);
        error = rootView.findViewById(R.id.upload_error);
        fileName.setText(uploadId != null ? getString(R.string.upload_sent) : placeholder);
        InstanceStyler.styleBodyText(fileName, getInstance());
        Button chooseButton = rootView.findViewById(R.id.upload_choose_bt);
        InstanceStyler.styleButton(chooseButton, getInstance());
        // the same rules as a text question: read-only except polls, and locked unless editable
        boolean locked = readOnly && !"poll".equals(questionType) || "true".equals(lockedFlag) && !canEdit;
        chooseButton.setEnabled(!locked);
        chooseButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, PICK_FILE);
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_FILE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        }
        File file = new File(requireContext().getCacheDir(), new File(name).getName());
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            showError(e.getMessage());
            return;
        }
        picked = new UploadData();
        picked.file = file;
        String type = requireContext().getContentResolver().getType(uri);
        picked.mimeType = type != null ? type : "application/octet-stream";
        fileName.setText(file.getName());
        error.setVisibility(View.GONE);
    }
}
