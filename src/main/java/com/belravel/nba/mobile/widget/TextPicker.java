/*
 * Shows a modal dialog whose scroll wheel lists the given strings, and reports the chosen string
 * back through the listener. The constructor only stores the activity, the list and the listener.
 * Each showTextPicker call inflates a fresh layout, so the same picker can be shown again with the
 * same list.
 */
package com.belravel.nba.mobile.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.belravel.nba.mobile.util.TextPickerDialogListener;

import java.util.ArrayList;
import java.util.List;

public class TextPicker {

    private Activity activity;
    private TextPickerDialogListener listener;
    private List<String> options = new ArrayList<>();

    public TextPicker(Activity activity, List<String> options, TextPickerDialogListener listener){

        this.activity = activity;
        this.listener = listener;
        this.options = options;
    }

    public void showTextPicker() {


        AlertDialog.Builder builder = new AlertDialog.Builder(activity, com.belravel.nfl.giants.R.style.TextPicker);
        LayoutInflater inflater = activity.getLayoutInflater();
        View numberPickerView = inflater.inflate(com.belravel.nfl.giants.R.layout.text_picker, null);
        builder.setView(numberPickerView);

        NumberPicker numberPicker = numberPickerView.findViewById(com.belravel.nfl.giants.R.id.text_string_picker);
        numberPicker.setMinValue(0);
        // Wheel indices run from 0 to size minus one, so each index maps straight to
        // options.get(index); with three options the wheel spans 0 to 2.
        numberPicker.setMaxValue(options.size() - 1);
        numberPicker.setWrapSelectorWheel(false);

        final String[] displayOptions = options.toArray(new String[0]);
        // The labels replace the numbers on screen, while getValue still returns the index that
        // the button handlers use to look up the string.
        numberPicker.setDisplayedValues(displayOptions);

        builder.setPositiveButton("OK", (dialog, which) -> {
            Log.d("TextPicker", "onClick: " + options.get(numberPicker.getValue()));
            if(listener != null)
            {
                listener.onSelection(options.get(numberPicker.getValue()));
            }
        });

        builder.setNegativeButton("CANCEL", (dialog, which) -> {
            Log.d("TextPicker", "onCancellation" );
            if(listener != null)
            {
                // Cancel still hands over the string under the wheel at that moment, not a blank
                // value.
                listener.onCancellation(options.get(numberPicker.getValue()));
            }
        });

        builder.create().show();
    }
}
