/*
 * Plain stand-in for Android-PickerView (Bigkoo), which no registry here serves: own code with only the
 * members the app calls. See stubs/pickerview/com/bigkoo/pickerview/view/BasePickerView.java.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Receives the selected index of each option column (0 for a column that is not shown). */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
