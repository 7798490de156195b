/*
 * Plain stand-in for MPAndroidChart's BarChart, which no registry here serves: own code with only the
 * members the app calls. See Chart.java. Both value axes use the left axis's range.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    /** Bar width in x units. */
    private static final float BAR_WIDTH = 0.85f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /** Set by computeFrame: where the bars go, and the value ranges it spans. */
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax, dataXMin, dataXMax;

    /**
     * Only the layout-inflation constructor exists here; MPAndroidChart also offers
     * BarChart(Context).
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    private void computeFrame() {
        float dyMin = Float.MAX_VALUE, dyMax = -Float.MAX_VALUE;
        dataXMin = Float.MAX_VALUE;
        dataXMax = -Float.MAX_VALUE;
        boolean values = false;
        for (BarDataSet set : data.dataSets) {
            values |= set.drawValues && !set.values.isEmpty();
            for (BarEntry e : set.values) {
                dataXMin = Math.min(dataXMin, e.getX());
                dataXMax = Math.max(dataXMax, e.getX());
                dyMin = Math.min(dyMin, e.getY());
                dyMax = Math.max(dyMax, e.getY());
            }
        }
        XAxis x = getXAxis();
        YAxis y = getAxisLeft();
        xMin = Float.isNaN(x.axisMinimum) ? dataXMin - BAR_WIDTH / 2 - x.spaceMin : x.axisMinimum;
        xMax = Float.isNaN(x.axisMaximum) ? dataXMax + BAR_WIDTH / 2 + x.spaceMax : x.axisMaximum;
        yMin = Float.isNaN(y.axisMinimum) ? Math.min(0f, dyMin) : y.axisMinimum;
        yMax = Float.isNaN(y.axisMaximum) ? dyMax : y.axisMaximum;
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        float pad = 8 * density;
        float xText = x.isEnabled() ? textHeight(x.textSize) + pad / 2 : 0;
        boolean top = x.position == XAxis.XAxisPosition.TOP;
        content.set(pad + labelWidth(getAxisLeft()),
                pad + (top ? xText : 0) + (values ? textHeight(10) : 0),
                getWidth() - pad - labelWidth(getAxisRight()),
                getHeight() - pad - (top ? 0 : xText));
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (Math.max(yMin, Math.min(yMax, y)) - yMin) / (yMax - yMin) * content.height();
    }

    private float textHeight(float sizeDp) {
        paint.setTextSize(sizeDp * density);
        return paint.descent() - paint.ascent();
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0;
        }
        paint.setTextSize(axis.textSize * density);
        float width = 0;
        for (float v : yLabels(axis)) {
            width = Math.max(width, paint.measureText(axis.label(v)));
        }
        return width + 4 * density;
    }

    /** labelCount values spread evenly over the range, or (not forced) at round steps within it. */
    private List<Float> yLabels(YAxis axis) {
        List<Float> labels = new ArrayList<>();
        int count = axis.labelCount;
        if (axis.forceLabels) {
            for (int i = 0; i < count; i++) {
                labels.add(yMin + i * (yMax - yMin) / (count - 1));
            }
        } else {
            float step = Math.max(Utils.roundToNextSignificant((yMax - yMin) / (count - 1)), axis.granularity);
            for (float v = (float) Math.ceil(yMin / step) * step; v <= yMax; v += step) {
                labels.add(v);
            }
        }
        return labels;
    }

    @Override
    protected void drawData(Canvas canvas) {
        computeFrame();
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, getAxisLeft(), content.left, Paint.Align.RIGHT);
        drawYAxis(canvas, getAxisRight(), content.right, Paint.Align.LEFT);
        drawXAxis(canvas, true);
        for (int s = 0; s < data.dataSets.size(); s++) {
            BarDataSet set = data.dataSets.get(s);
            for (BarEntry e : set.values) {
                float left = px(e.getX() - BAR_WIDTH / 2), right = px(e.getX() + BAR_WIDTH / 2);
                float top = py(Math.max(e.getY(), 0)), bottom = py(Math.min(e.getY(), 0));
                paint.setColor(set.color);
                canvas.drawRect(left, top, right, bottom, paint);
                if (highlighted != null && highlighted.getDataSetIndex() == s && highlighted.getX() == e.getX()) {
                    paint.setColor(set.highLightColor);
                    paint.setAlpha(set.highLightAlpha);
                    canvas.drawRect(left, top, right, bottom, paint);
                }
                if (set.drawValues) {
                    paint.setColor(Color.DKGRAY);
                    paint.setTextSize(10 * density);
                    paint.setTextAlign(Paint.Align.CENTER);
                    // Values print as String.valueOf(y), so 3 shows as 3.0; MPAndroidChart formats
                    // them with the data set's value formatter instead.
                    canvas.drawText(String.valueOf(e.getY()), (left + right) / 2, top - 2 * density, paint);
                }
            }
        }
        drawXAxis(canvas, false);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setTextSize(axis.textSize * density);
        paint.setTextAlign(align);
        float gap = (align == Paint.Align.RIGHT ? -2 : 2) * density;
        for (float v : yLabels(axis)) {
            if (axis.drawGridLines) {
                paint.setColor(axis.gridColor);
                canvas.drawLine(content.left, py(v), content.right, py(v), paint);
            }
            paint.setColor(axis.textColor);
            canvas.drawText(axis.label(v), lineX + gap, py(v) - (paint.ascent() + paint.descent()) / 2, paint);
        }
        if (axis.drawZeroLine && yMin <= 0 && 0 <= yMax) {
            paint.setColor(axis.zeroLineColor);
            canvas.drawLine(content.left, py(0), content.right, py(0), paint);
        }
        if (axis.drawAxisLine) {
            paint.setColor(axis.axisLineColor);
            canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
        }
    }

    /**
     * Grid lines (behind the bars), or labels and axis line (over them): at each granularity step from
     * the first bar, the step widened to keep about labelCount labels.
     */
    private void drawXAxis(Canvas canvas, boolean grid) {
        XAxis axis = getXAxis();
        if (!axis.isEnabled()) {
            return;
        }
        boolean top = axis.position == XAxis.XAxisPosition.TOP;
        float lineY = top ? content.top : content.bottom;
        float granularity = axis.granularity > 0 ? axis.granularity : 1;
        float step = granularity;
        while ((dataXMax - dataXMin) / step > axis.labelCount) {
            step += granularity;
        }
        paint.setTextSize(axis.textSize * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float textY = top ? lineY - 2 * density - paint.descent() : lineY + 2 * density - paint.ascent();
        for (float v = dataXMin; v <= dataXMax; v += step) {
            if (grid && axis.drawGridLines) {
                paint.setColor(axis.gridColor);
                canvas.drawLine(px(v), content.top, px(v), content.bottom, paint);
            } else if (!grid) {
                paint.setColor(axis.textColor);
                canvas.drawText(axis.label(v), px(v), textY, paint);
            }
        }
        if (!grid && axis.drawAxisLine) {
            paint.setColor(axis.axisLineColor);
            canvas.drawLine(content.left, lineY, content.right, lineY, paint);
        }
    }

    /** A tap selects the bar under it; a tap beside the bars, or on the selected bar, selects none. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries()) {
            return super.onTouchEvent(event);
        }
        // Any gesture that ends in ACTION_UP, a drag included, counts as a tap here, whereas
        // MPAndroidChart highlights only on a single tap and otherwise drags or zooms.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            computeFrame();
            float x = xMin + (event.getX() - content.left) / content.width() * (xMax - xMin);
            Highlight hit = null;
            for (int s = 0; s < data.dataSets.size() && hit == null; s++) {
                for (BarEntry e : data.dataSets.get(s).values) {
                    if (Math.abs(e.getX() - x) <= BAR_WIDTH / 2) {
                        hit = new Highlight(e.getX(), s);
                        break;
                    }
                }
            }
            if (hit != null && highlighted != null && highlighted.getX() == hit.getX()
                    && highlighted.getDataSetIndex() == hit.getDataSetIndex()) {
                hit = null;
            }
            highlightValue(hit, true);
            performClick();
        }
        return true;
    }
}
