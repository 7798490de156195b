/*
 * Plain stand-in for Android-PickerView's OptionsPickerView (Bigkoo), which no registry here serves:
 * own code with only the members the app calls. It holds the selected index of up to three columns,
 * each a NumberPicker showing the items' toString(); setPicker links the second column to the first,
 * setNPicker gives independent columns (a null list hides its column).
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker[] columns = new NumberPicker[3];
    private final int[] selected = new int[3];
    private List<T> items1;
    private List<List<T>> linkedItems2;
    private List<T> items2;
    private List<T> items3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        selected[0] = options.option1;
        selected[1] = options.option2;
        for (int i = 0; i < columns.length; i++) {
            final int column = i;
            columns[i] = addColumn((picker, oldIndex, index) -> {
                selected[column] = index;
                if (column == 0 && linkedItems2 != null) {
                    refresh();
                }
            });
            columns[i].setVisibility(View.GONE);
        }
    }

    /** Two linked columns: the second shows options2Items[selected first]. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        items1 = options1Items;
        linkedItems2 = options2Items;
        items2 = null;
        items3 = null;
        refresh();
    }

    /** Independent columns; a null list hides its column. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        items1 = options1Items;
        linkedItems2 = null;
        items2 = options2Items;
        items3 = options3Items;
        refresh();
    }

    /** Hands the selected indices to the OnOptionsSelectListener. */
    public void returnData() {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(selected[0], selected[1], selected[2], null);
        }
    }

    private void refresh() {
        List<?> second = items2;
        if (linkedItems2 != null) {
            second = selected[0] < linkedItems2.size() ? linkedItems2.get(selected[0]) : null;
        }
        List<?>[] lists = {items1, second, items3};
        for (int i = 0; i < columns.length; i++) {
            if (lists[i] == null) {
                columns[i].setVisibility(View.GONE);
                selected[i] = 0;
            } else {
                columns[i].setVisibility(View.VISIBLE);
                selected[i] = fill(columns[i], lists[i], options.optionLabels[i], selected[i]);
            }
        }
    }
}
