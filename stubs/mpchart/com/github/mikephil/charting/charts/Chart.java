/*
 * Plain stand-in for MPAndroidChart, which no registry here serves: own code with only the members the
 * app calls. A chart is a plain View that keeps its data and settings; BarChart draws one solid bar per
 * entry scaled to the axis range, with the axes' labels and lines. A tap, or highlightValue(x,
 * dataSetIndex), selects the entry at that x and tells the OnChartValueSelectedListener. No zooming,
 * dragging, markers, description or legend are drawn: the app switches those off or sets none.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends BarData> extends View {
    protected T data;
    protected Highlight highlighted;
    private OnChartValueSelectedListener selectionListener;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private String noDataText;
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Kept for the callers: no marker view is set, so none is drawn. */
    private boolean drawMarkers = true;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        noDataPaint.setColor(Color.GRAY);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public T getData() {
        return data;
    }

    /** Shows data; any highlight is dropped. */
    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    /** Drops the data (and highlight): the no-data text shows. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataPaint.setColor(color);
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Highlights h (null: none) without telling the listener. */
    public void highlightValue(Highlight h) {
        highlightValue(h, false);
    }

    /** Highlights the entry at x in the given data set and tells the listener (nothing selected if none). */
    public void highlightValue(float x, int dataSetIndex) {
        Entry e = entryForX(x, dataSetIndex);
        highlightValue(e == null ? null : new Highlight(e.getX(), dataSetIndex), true);
    }

    protected void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null ? null : entryForX(h.getX(), h.getDataSetIndex());
        highlighted = e == null ? null : h;
        if (callListener && selectionListener != null) {
            if (highlighted == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(e, highlighted);
            }
        }
        invalidate();
    }

    protected Entry entryForX(float x, int dataSetIndex) {
        if (data == null || dataSetIndex < 0 || dataSetIndex >= data.dataSets.size()) {
            return null;
        }
        for (Entry e : data.dataSets.get(dataSetIndex).values) {
            if (e.getX() == x) {
                return e;
            }
        }
        return null;
    }

    protected boolean hasEntries() {
        if (data != null) {
            for (BarDataSet set : data.dataSets) {
                if (!set.values.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasEntries()) {
            if (noDataText != null) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
            }
            return;
        }
        drawData(canvas);
    }

    protected abstract void drawData(Canvas canvas);
}
