/*
 * Plain stand-in for Android-PickerView (Bigkoo), which no registry here serves: own code with only the
 * members the app calls. See stubs/pickerview/com/bigkoo/pickerview/view/BasePickerView.java.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** What a builder collects and its picker reads. */
public class PickerOptions {
    public final Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    public int layoutRes;
    public CustomListener customListener;
    public boolean isDialog;
    /** Colour of the picker rows; 0 keeps the theme's. */
    public int textColorCenter;
    /**
     * Kept for the callers: android.widget.NumberPicker paints all its rows in one colour and with a
     * fixed row spacing, so textColorOut and lineSpacingMultiplier change nothing here.
     */
    public int textColorOut;
    public float lineSpacingMultiplier;

    /** Time picker: the shown columns year, month, day, hour, minute, second, and their labels. */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] timeLabels = new String[6];
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    /** Options picker: the column labels and the first selection. */
    public String[] optionLabels = new String[3];
    public int option1;
    public int option2;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
