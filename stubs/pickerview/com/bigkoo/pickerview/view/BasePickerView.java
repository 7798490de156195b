/*
 * Plain stand-in for Android-PickerView (Bigkoo), which no registry here serves: own code with only the
 * members the app calls. A picker holds its selection as plain state and shows it in a LinearLayout of
 * android.widget.NumberPicker columns (no wheel drawing of its own). The layout given to setLayoutRes
 * (the app's cancel/confirm buttons) is inflated above the columns and handed to CustomListener once;
 * it needs no ids of the library's. isDialog(true) shows the picker in a Dialog, else it is laid over
 * the activity's decor view.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.List;

public abstract class BasePickerView {
    protected final PickerOptions options;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private final LinearLayout columns;
    private Dialog dialog;
    private OnDismissListener onDismissListener;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        rootView = new FrameLayout(options.context);
        contentContainer = new LinearLayout(options.context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(options.context)
                    .inflate(options.layoutRes, contentContainer, false);
            contentContainer.addView(custom);
            if (options.customListener != null) {
                options.customListener.customLayout(custom);
            }
        }
        columns = new LinearLayout(options.context);
        contentContainer.addView(columns, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (options.isDialog) {
            dialog = new Dialog(options.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setOnDismissListener(d -> notifyDismissed());
        }
    }

    public boolean isDialog() {
        return options.isDialog;
    }

    /** The Dialog the picker shows in, or null when it is laid over the decor view. */
    public Dialog getDialog() {
        return dialog;
    }

    /** The picker's content (custom layout and columns); a child of a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public BasePickerView setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (rootView.getParent() == null) {
            ViewGroup decor = (ViewGroup) ((Activity) options.context).getWindow().getDecorView();
            decor.addView(rootView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss(); // its OnDismissListener notifies ours
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            notifyDismissed();
        }
    }

    private void notifyDismissed() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    /** Adds one column; its selected index goes to onSelected whenever the user turns it. */
    protected NumberPicker addColumn(NumberPicker.OnValueChangeListener onSelected) {
        NumberPicker column = new NumberPicker(options.context);
        column.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (options.textColorCenter != 0 && Build.VERSION.SDK_INT >= 29) {
            column.setTextColor(options.textColorCenter);
        }
        column.setOnValueChangedListener(onSelected);
        columns.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return column;
    }

    /** Shows items (each followed by label, if any) in column and selects index (clamped); returns it. */
    protected static int fill(NumberPicker column, List<?> items, String label, int index) {
        String[] texts = new String[Math.max(1, items.size())];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            texts[i] = items.get(i) + (label == null ? "" : label);
        }
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setMaxValue(texts.length - 1);
        column.setDisplayedValues(texts);
        column.setWrapSelectorWheel(false);
        column.setValue(Math.max(0, Math.min(index, texts.length - 1)));
        return column.getValue();
    }
}
