package com.brirodor.base.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's dialogs, all framework AlertDialogs. The listener hears which button was pressed: 0
 * for OK (the positive button), 1 for Cancel (the negative one). Dismissing a dialog with Back
 * calls nothing.
 */
public final class DialogUtils {

    /**
     * Told which button closed the dialog: 0 for OK, 1 for Cancel.
     */
    public interface ConfirmListener {
        void onConfirm(int which);
    }

    private DialogUtils() {
    }

    private static String text(Context context, int resId) {
        return resId == 0 ? null : context.getString(resId);
    }

    /**
     * Shows the dialog; a null negative text leaves only the positive button.
     */
    private static AlertDialog showDialog(Context context, String title, CharSequence message,
                                          String positive, String negative,
                                          final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm(0);
                        }
                    }
                });
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onConfirm(1);
                    }
                }
            });
        }
        return builder.show();
    }

    /**
     * OK and Cancel.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, ConfirmListener listener) {
        return showDialog(context, title, message, context.getString(android.R.string.ok),
                context.getString(android.R.string.cancel), listener);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, int messageRes, ConfirmListener listener) {
        return showConfirmDialog(context, text(context, titleRes), text(context, messageRes), listener);
    }

    /**
     * OK only.
     */
    public static void showAlert(Context context, int titleRes, int messageRes, ConfirmListener listener) {
        showDialog(context, text(context, titleRes), text(context, messageRes),
                context.getString(android.R.string.ok), null, listener);
    }

    /**
     * A message with OK only.
     */
    public static void showMessageDialog(Context context, String title, String message, ConfirmListener listener) {
        showDialog(context, title, message, context.getString(android.R.string.ok), null, listener);
    }

    /**
     * Two buttons with the given texts: the first answers 0, the second 1.
     */
    public static void showChoiceDialog(Context context, int titleRes, int messageRes,
                                        int positiveRes, int negativeRes, ConfirmListener listener) {
        showDialog(context, text(context, titleRes), text(context, messageRes),
                text(context, positiveRes), text(context, negativeRes), listener);
    }
}
