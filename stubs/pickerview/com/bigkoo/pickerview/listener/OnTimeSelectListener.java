/*
 * Plain stand-in for Android-PickerView (Bigkoo), which no registry here serves: own code with only the
 * members the app calls. See stubs/pickerview/com/bigkoo/pickerview/view/BasePickerView.java.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Receives the date the time picker holds when it hands its data back (returnData). */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
