/*
 * Plain stand-in for Android-PickerView (Bigkoo), which no registry here serves: own code with only the
 * members the app calls. See stubs/pickerview/com/bigkoo/pickerview/view/BasePickerView.java.
 */
package com.bigkoo.pickerview.listener;

/** Called with the picker when it has been dismissed. */
public interface OnDismissListener {
    void onDismiss(Object o);
}
