package com.telraren.eitvplay.ui.common.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.config.AppConfig;
import com.telraren.eitvplay.core.ui.dialogs.DialogInputCallback;

/**
 * The app's dialogs. Buttons take the instance's primary colour when instance colours are in use.
 * An empty title shows no title.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * A message with OK and, with showCancel, Cancel. onOk runs on OK; onCancel runs on Cancel and,
     * when the dialog is cancelable, when it is dismissed with back. Either may be null.
     */
    public static void showDialog(Context context, Instance instance, String title, String message,
                                  final Runnable onOk, final Runnable onCancel, boolean cancelable, boolean showCancel) {
        // OK is always present; its press dismisses the dialog, which does not count as a cancel.
        AlertDialog.Builder builder = builder(context, title, message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> run(onOk));
        if (showCancel) {
            // A button press dismisses rather than cancels, so onCancel runs once whichever way
            // the dialog closes.
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> run(onCancel));
        }
        // Back or an outside tap can run this only when the dialog is cancelable.
        builder.setOnCancelListener(dialog -> run(onCancel));
        show(builder, instance);
    }

    /** Asks to confirm an action: OK runs it, Cancel does nothing. */
    public static void showConfirmation(Context context, Instance instance, String title, String message, Runnable onOk, boolean cancelable) {
        showDialog(context, instance, title, message, onOk, null, cancelable, true);
    }

    public static void showMessage(Context context, Instance instance, String message) {
        // The empty title means no title bar.
        showMessage(context, instance, "", message);
    }

    public static void showMessage(Context context, Instance instance, String title, String message) {
        showDialog(context, instance, title, message, null, null, true, false);
    }

    /** A message whose OK runs onOk. */
    public static void showTitledMessage(Context context, Instance instance, String title, String message, Runnable onOk) {
        // It is cancelable with no onCancel, so back closes it without running onOk.
        showDialog(context, instance, title, message, onOk, null, true, false);
    }

    public static void showErrorMessage(Context context, Instance instance, String message) {
        showErrorMessage(context, instance, message, null);
    }

    /** An error under the title "Error"; OK, and only OK, runs onOk. */
    public static void showErrorMessage(Context context, Instance instance, String message, Runnable onOk) {
        // Not cancelable, so back cannot close it and only OK ends it.
        showDialog(context, instance, context.getString(R.string.dialog_error_title), message, onOk, null, false, false);
    }

    /**
     * A message with a text field of the given input type; OK hands the typed text to the callback.
     */
    public static void showInputDialog(Context context, Instance instance, String title, String message, String hint,
                                       int inputType, final DialogInputCallback callback) {
        // A new field for each dialog, so no text carries over from an earlier one.
        final EditText input = new EditText(context);
        input.setHint(hint);
        input.setInputType(inputType);
        AlertDialog.Builder builder = builder(context, title, message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onInput(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null);
        show(builder, instance);
    }

    public static void showTerms(Activity activity, Instance instance) {
        showTerms(activity, instance, null, null);
    }

    /**
     * The terms of use, from the server's page; Accept runs onAccept, Decline runs onDecline.
     */
    public static void showTerms(Activity activity, Instance instance, final Runnable onAccept, final Runnable onDecline) {
        // The builder stays cancelable, so back closes the terms with neither onAccept nor
        // onDecline run.
        AlertDialog.Builder builder = page(activity, R.string.terms_title, "terms_of_use")
                .setPositiveButton(R.string.terms_accept, (dialog, which) -> run(onAccept))
                .setNegativeButton(R.string.terms_decline, (dialog, which) -> run(onDecline));
        show(builder, instance);
    }

    public static void showPrivacyPolicy(Activity activity, Instance instance) {
        show(page(activity, R.string.privacy_title, "privacy_policy")
                .setPositiveButton(android.R.string.ok, null), instance);
    }

    /**
     * title is a string resource id; path is the page's name on the server.
     */
    private static AlertDialog.Builder page(Activity activity, int title, String path) {
        WebView webView = new WebView(activity);
        // path is appended as it stands, so SERVER_ADDR_HTTPS must end with the path separator.
        webView.loadUrl(HttpRequester.SERVER_ADDR_HTTPS + path);
        return new AlertDialog.Builder(activity).setTitle(title).setView(webView);
    }

    private static AlertDialog.Builder builder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        // A null or empty title shows no title bar.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        return builder;
    }

    private static void show(AlertDialog.Builder builder, Instance instance) {
        // The buttons exist only once the dialog is shown, so they are coloured after show.
        AlertDialog dialog = builder.show();
        if (instance != null && instance.instanceInfo != null && AppConfig.useInstanceColors()) {
            // color_primary_bg must be a string Color.parseColor accepts, such as "#1E88E5";
            // anything else throws.
            int primary = Color.parseColor(instance.instanceInfo.color_primary_bg);
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                // getButton returns null for a button that was not set, such as Cancel on a plain
                // message.
                if (dialog.getButton(which) != null) {
                    dialog.getButton(which).setTextColor(primary);
                }
            }
        }
    }

    /**
     * Either runnable may be null, so every button callback goes through here.
     */
    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
