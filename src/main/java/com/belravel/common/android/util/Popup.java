package com.belravel.common.android.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The app's dialogs: a message to dismiss, or a question answered by one or two buttons.
 */
public class Popup {

    public static void popup(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void actionPopup(Activity activity, String title, String message, Runnable action, String actionLabel) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(actionLabel, (dialog, which) -> run(action))
                .show();
    }

    public static void actionPopup(Activity activity, String title, String message, Runnable action, String actionLabel,
                                   Runnable otherAction, String otherActionLabel) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(actionLabel, (dialog, which) -> run(action))
                .setNegativeButton(otherActionLabel, (dialog, which) -> run(otherAction))
                .show();
    }

    private static void run(Runnable action) {
        if (action != null) {
            action.run();
        }
    }
}
