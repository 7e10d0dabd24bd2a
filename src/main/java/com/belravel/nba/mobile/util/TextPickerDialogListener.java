/*
 * Hears a text picker dialog's outcome: a selection, or a cancellation.
 */
package com.belravel.nba.mobile.util;

public interface TextPickerDialogListener {

    void onSelection(String selection);

    void onCancellation(String selection);
}
