package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import b.c.b.d_2;

import tw.gov.calrilor.ttvolunteer.R;

public class AlertDialogs {

    public static d_2.a_2 createDialog(Context context, int title, int message) {
        d_2.a_2 builder = new d_2.a_2(context);
        builder.J(title);
        builder.m(message);
        return builder;
    }

    private static d_2.a_2 createDialogWithText(Context context, String title, String message) {
        d_2.a_2 builder = new d_2.a_2(context);
        builder.K(title);
        builder.n(message);
        return builder;
    }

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
        buttonText = (TextUtils.isEmpty(buttonText)) ? context.getString(R.string.close) : buttonText;
        d_2.a_2 builder = createDialogWithText(context, title, message);
        if (onClickListener != null) {
            builder.s(buttonText, onClickListener);
        } else {
            builder.s(buttonText, null);
        }
        builder.O();
    }
}
