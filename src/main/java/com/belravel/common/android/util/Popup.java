/*
 * Shows AlertDialogs on the given Activity: a message closed with OK, a prompt with one or two
 * action buttons, and a share chooser that calls into a Shareable. Each method builds the dialog
 * and shows it at once. Button taps go through run, which skips null actions, so a null Runnable
 * gives a button that only closes the dialog.
 */
package com.belravel.common.android.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.belravel.common.android.social.twitter.Shareable;

/**
 * The app's dialogs: a message to dismiss, or a question answered by one or two buttons.
 */
public class Popup {

    public static void popup(Activity activity, String title, String message) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * There is only a positive button; dismissing with Back or an outside tap runs no action.
     */
    public static void actionPopup(Activity activity, String title, String message, Runnable action, String actionLabel) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(actionLabel, (dialog, which) -> run(action))
                .show();
    }

    public static void actionPopup(Activity activity, String title, String message, Runnable action, String actionLabel,
                                   Runnable otherAction, String otherActionLabel) {
        // The positive button runs action and the negative one runs otherAction; either may be
        // null and then only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(actionLabel, (dialog, which) -> run(action))
                .setNegativeButton(otherActionLabel, (dialog, which) -> run(otherAction))
                .show();
    }

    /**
     * Asks which way to share: Facebook, email, a text message or another app.
     */
    public static void sharePopup(Activity activity, Shareable shareable) {
        new AlertDialog.Builder(activity)
                .setTitle("Share")
                .setItems(new String[]{"Facebook", "Email", "Text message", "More"}, (dialog, which) -> {
                    // which is the tapped item's index in the array above: 0, 1 and 2 map to the
                    // first three labels, and any other index goes to systemShare. The labels and
                    // these branches must change together.
                    if (which == 0) {
                        shareable.shareOnFacebook();
                    } else if (which == 1) {
                        shareable.shareInEmail();
                    } else if (which == 2) {
                        shareable.shareInTextMessage();
                    } else {
                        shareable.systemShare();
                    }
                })
                .show();
    }

    /**
     * The null check is what lets callers pass null for a button that only dismisses.
     */
    private static void run(Runnable action) {
        if (action != null) {
            action.run();
        }
    }
}
