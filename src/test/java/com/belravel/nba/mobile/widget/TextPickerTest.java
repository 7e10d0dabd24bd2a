/*
 * Shows the text picker over three week labels in a plain activity, moves its number picker to the
 * middle entry and presses the dialog's OK or Cancel button, then checks which listener callback
 * got the highlighted string.
 */
package com.belravel.nba.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.NumberPicker;

import com.belravel.nba.mobile.util.TextPickerDialogListener;
import com.belravel.nfl.giants.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextPickerTest {

    /**
     * Each field stays null unless its callback ran, which lets a test show that the other
     * callback was not called.
     */
    private String selected;
    private String cancelled;

    private AlertDialog showPicker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TextPicker(activity, Arrays.asList("Week 1", "Week 2", "Week 3"), new TextPickerDialogListener() {
            @Override
            public void onSelection(String selection) {
                selected = selection;
            }

            @Override
            public void onCancellation(String selection) {
                cancelled = selection;
            }
        }).showTextPicker();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = dialog.findViewById(R.id.text_string_picker);
        // Three strings give picker values 0 to 2; setting 1 highlights "Week 2".
        assertEquals(2, picker.getMaxValue());
        picker.setValue(1);
        return dialog;
    }

    @Test
    public void okReportsTheHighlightedString() {
        showPicker().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the callbacks are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Week 2", selected);
        assertNull(cancelled);
    }

    @Test
    public void cancelReportsTheHighlightedStringAsACancellation() {
        // Cancel still hands over the highlighted string, through onCancellation.
        showPicker().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Week 2", cancelled);
        assertNull(selected);
    }
}
