/*
 * Plain stand-in for Android-PickerView (Bigkoo), which no registry here serves: own code with only the
 * members the app calls. See stubs/pickerview/com/bigkoo/pickerview/view/BasePickerView.java.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Called once with the view inflated from the layout given to setLayoutRes, to bind its buttons. */
public interface CustomListener {
    void customLayout(View v);
}
