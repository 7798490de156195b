/*
 * Plain stand-in for Android-PickerView's TimePickerView (Bigkoo), which no registry here serves: own
 * code with only the members the app calls. It holds the selected time as a Calendar kept inside the
 * range given to setRangDate, with one NumberPicker column per field enabled by setType.
 */
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /** Years offered when no range bounds them. */
    private static final int FIRST_YEAR = 1900;
    private static final int LAST_YEAR = 2100;

    private final Calendar current = Calendar.getInstance();
    private final NumberPicker[] columns = new NumberPicker[FIELDS.length];
    private final int[] firstValue = new int[FIELDS.length];

    public TimePickerView(PickerOptions options) {
        super(options);
        if (options.date != null) {
            current.setTimeInMillis(options.date.getTimeInMillis());
        }
        for (int i = 0; i < FIELDS.length; i++) {
            if (options.type[i]) {
                final int column = i;
                columns[i] = addColumn((picker, oldIndex, index) -> setField(column, firstValue[column] + index));
            }
        }
        refresh();
    }

    /** Selects date (kept inside the range). */
    public void setDate(Calendar date) {
        current.setTimeInMillis(date.getTimeInMillis());
        refresh();
    }

    /** Hands the selected time to the OnTimeSelectListener. */
    public void returnData() {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(current.getTime(), null);
        }
    }

    /** Sets one field (month 1-12 as shown) keeping the day inside the new month. */
    private void setField(int column, int value) {
        int field = FIELDS[column];
        int day = current.get(Calendar.DAY_OF_MONTH);
        if (field != Calendar.DAY_OF_MONTH) {
            current.set(Calendar.DAY_OF_MONTH, 1);
        }
        current.set(field, field == Calendar.MONTH ? value - 1 : value);
        if (field != Calendar.DAY_OF_MONTH) {
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        refresh();
    }

    /** Clamps the time into the range and shows, in each column, the values the range allows. */
    private void refresh() {
        Calendar start = options.startDate;
        Calendar end = options.endDate;
        if (start != null && current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        }
        if (end != null && current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
        for (int i = 0; i < FIELDS.length; i++) {
            if (columns[i] == null) {
                continue;
            }
            int field = FIELDS[i];
            int shift = field == Calendar.MONTH ? 1 : 0;
            int min = field == Calendar.YEAR ? FIRST_YEAR : current.getActualMinimum(field);
            int max = field == Calendar.YEAR ? LAST_YEAR : current.getActualMaximum(field);
            if (start != null && sameAbove(start, i)) {
                min = start.get(field);
            }
            if (end != null && sameAbove(end, i)) {
                max = end.get(field);
            }
            List<Integer> values = new ArrayList<>();
            for (int v = min; v <= max; v++) {
                values.add(v + shift);
            }
            firstValue[i] = min + shift;
            fill(columns[i], values, options.timeLabels[i], current.get(field) - min);
        }
    }

    /** Whether bound and the selected time agree in every field above column i. */
    private boolean sameAbove(Calendar bound, int i) {
        for (int j = 0; j < i; j++) {
            if (bound.get(FIELDS[j]) != current.get(FIELDS[j])) {
                return false;
            }
        }
        return true;
    }
}
