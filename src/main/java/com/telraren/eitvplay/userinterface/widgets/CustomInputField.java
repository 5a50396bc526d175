/*
 * Wraps an inflated text field and an error line below it in a vertical layout, so screens set
 * text, hints, errors, masking and colours through one view. The constructor takes the field's
 * input type and IME options from the layout's android attributes, and the other methods forward
 * to the inner field.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

import com.telraren.aztvplay.R;

/**
 * A text field with an error line under it. In a layout it takes android:inputType and
 * android:imeOptions for its field.
 */
public class CustomInputField extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final AppCompatEditText input;
    private final TextView error;

    public CustomInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.custom_input_field, this, true);
        input = findViewById(R.id.custom_input_text);
        error = findViewById(R.id.custom_input_error);
        // attrs is read directly, so it must not be null. When the layout omits these attributes,
        // the field falls back to plain text and no IME action.
        input.setInputType(attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_CLASS_TEXT));
        input.setImeOptions(attrs.getAttributeIntValue(ANDROID_NS, "imeOptions", EditorInfo.IME_NULL));
    }

    public String getText() {
        // Gives an empty string instead of null when the field has no Editable, so callers can
        // trim or measure the result without a check.
        return input.getText() != null ? input.getText().toString() : "";
    }

    public void setText(String text) {
        input.setText(text);
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    /** Shows the error under the field; null or empty hides it. */
    public void setError(String message) {
        error.setText(message);
        // GONE rather than INVISIBLE, so a hidden error takes no room under the field.
        error.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void showPassword() {
        // A null transformation shows the characters as typed; hidePassword puts the masking back.
        input.setTransformationMethod(null);
    }

    public void hidePassword() {
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void moveCursorToEnd() {
        // Places the cursor after the last character: for "abc" the selection index is 3.
        input.setSelection(getText().length());
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        input.setOnEditorActionListener(listener);
    }

    public AppCompatEditText getTextInputField() {
        return input;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling the container does not reach its children, so the inner field is set too;
        // without this a disabled form would stay editable.
        input.setEnabled(enabled);
    }

    /** The text colour, and the accent of the underline and cursor. */
    public void setColors(int textColor, int accentColor) {
        input.setTextColor(textColor);
        // The hint is the text colour at alpha 128 of 255, about half opacity, so it reads fainter
        // than typed text.
        input.setHintTextColor(ColorStateList.valueOf(textColor).withAlpha(128));
        ViewCompat.setBackgroundTintList(input, ColorStateList.valueOf(accentColor));
    }
}
