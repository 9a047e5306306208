/*
 * Builds and shows simple one-button alert dialogs. The convenience overloads feed into
 * showDialogWithButtonAndListener, passing an empty button text and a null listener where none is
 * given. That method swaps empty text for the localized close string, builds the dialog from plain
 * strings and shows it at once. createDialog instead returns an unshown builder from string
 * resources for callers to finish.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import tw.gov.calrilor.ttvolunteer.R;

public class AlertDialogs {

    /**
     * title and message are string resource IDs. The caller adds buttons and calls show() or
     * create().
     */
    public static AlertDialog.Builder createDialog(Context context, int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder;
    }

    private static AlertDialog.Builder createDialogWithText(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder;
    }

    /**
     * Passing "" makes the button label fall back to the close string.
     */
    public static void showDialog(Context context, String title, String message) {
        showDialogWithButton(context, title, message, "");
    }

    public static void showDialogWithListener(Context context, String title, String message,
                                              DialogInterface.OnClickListener onClickListener) {
        showDialogWithButtonAndListener(context, title, message, "", onClickListener);
    }

    public static void showDialogWithButton(Context context, String title, String message, String buttonText) {
        showDialogWithButtonAndListener(context, title, message, TextUtils.isEmpty(buttonText) ? context.getString(R.string.close) : buttonText, null);
    }

    public static void showDialogWithButtonAndListener(Context context, String title, String message, String buttonText,
                                                       DialogInterface.OnClickListener onClickListener) {
        // Null or empty text is replaced here as well, so direct callers also get a labelled
        // button.
        buttonText = (TextUtils.isEmpty(buttonText)) ? context.getString(R.string.close) : buttonText;
        AlertDialog.Builder builder = createDialogWithText(context, title, message);
        // The negative button dismisses the dialog when tapped, and a listener, when given, also
        // receives the click.
        if (onClickListener != null) {
            builder.setNegativeButton(buttonText, onClickListener);
        } else {
            builder.setNegativeButton(buttonText, null);
        }
        builder.show();
    }
}
