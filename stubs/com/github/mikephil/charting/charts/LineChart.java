// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart, not served): a
// renderer in plain form. The view holds its LineData and axes and draws each data set as a
// polyline (cubic curve in CUBIC_BEZIER mode) with its points, value labels, axis labels from the
// formatters, grid lines and a legend; when more x positions exist than may be shown at once
// (setVisibleXRangeMaximum) it shows a window of them, placed by moveViewToX and by dragging.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;
import java.util.Locale;

public class LineChart extends View {

    private static final int LABEL_COUNT = 6;

    private LineData data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private boolean drawGridBackground = true;
    private boolean drawBorders = false;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float windowLeft = Float.NaN;
    private float lastTouchX;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public LineData getData() {
        return data;
    }

    /** New data; the visible window goes back to the start. */
    public void setData(LineData data) {
        this.data = data;
        windowLeft = Float.NaN;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** At most this much of the x range is shown at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Moves the left edge of the visible window to xValue, as far as the data allows. */
    public void moveViewToX(float xValue) {
        windowLeft = xValue;
        invalidate();
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    private float dataXMin() {
        return xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : data.getXMin();
    }

    private float dataXMax() {
        return xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : data.getXMax();
    }

    /** The shown x window [left, right]. */
    private float[] xWindow() {
        float min = dataXMin();
        float max = Math.max(dataXMax(), min);
        float range = Math.min(max - min, visibleXRangeMaximum);
        float left = Float.isNaN(windowLeft) ? min : windowLeft;
        left = Math.max(min, Math.min(left, max - range));
        if (range <= 0) return new float[]{left - 0.5f, left + 0.5f};
        return new float[]{left, left + range};
    }

    /** The y range of the left axis: the data's, spaced by a tenth on each side, or as set. */
    private float[] yRange() {
        float min = data.getYMin();
        float max = data.getYMax();
        float space = (max - min) * 0.1f;
        if (space == 0) space = Math.max(1f, Math.abs(max) * 0.1f);
        min = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : min - space;
        max = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : max + space;
        if (max <= min) max = min + 1;
        return new float[]{min, max};
    }

    private float yStep(float min, float max) {
        float raw = (max - min) / (LABEL_COUNT - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.ceil(raw / magnitude) * magnitude;
        if (axisLeft.isGranularityEnabled()) step = Math.max(step, axisLeft.getGranularity());
        return (float) step;
    }

    private static String plainNumber(float value) {
        if (value == Math.rint(value)) return String.valueOf((long) value);
        return String.format(Locale.US, "%.1f", value);
    }

    private String axisLabel(AxisBase axis, float value) {
        IAxisValueFormatter formatter = axis.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value, axis) : plainNumber(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float[] yr = yRange();
        float[] xw = xWindow();

        boolean showLegend = legend.isEnabled() && !legend.isDrawInsideEnabled() && data.getDataSetCount() > 0;
        float legendHeight = showLegend ? dp(legend.getTextSize()) + dp(12) : 0;
        textPaint.setTextSize(dp(axisLeft.getTextSize()));
        float left = dp(8);
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            left += Math.max(textPaint.measureText(plainNumber(yr[0])), textPaint.measureText(plainNumber(yr[1]))) + dp(6);
        }
        float right = getWidth() - dp(16);
        float top = dp(16);
        float bottom = getHeight() - dp(8) - legendHeight;
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        if (xLabels && xAxis.getPosition() != XAxis.XAxisPosition.TOP && xAxis.getPosition() != XAxis.XAxisPosition.TOP_INSIDE) {
            bottom -= dp(xAxis.getTextSize()) + dp(6);
        } else if (xLabels) {
            top += dp(xAxis.getTextSize()) + dp(6);
        }
        if (right <= left || bottom <= top) return;
        viewPortHandler.restrainViewPort(left, top, right, bottom);
        RectF content = viewPortHandler.getContentRect();

        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, fillPaint);
        }

        // Left axis labels and horizontal grid lines.
        float step = yStep(yr[0], yr[1]);
        linePaint.setStrokeWidth(dp(0.7f));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(axisLeft.getTextColor());
        if (axisLeft.isEnabled()) {
            for (float v = (float) (Math.ceil(yr[0] / step) * step); v <= yr[1] + step * 1e-3f; v += step) {
                float y = mapY(v, yr, content);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    linePaint.setColor(Color.rgb(220, 220, 220));
                    canvas.drawLine(content.left, y, content.right, y, linePaint);
                }
                if (axisLeft.isDrawLabelsEnabled()) {
                    canvas.drawText(axisLabel(axisLeft, v), content.left - dp(4), y + textPaint.getTextSize() / 3, textPaint);
                }
            }
        }

        // X axis labels at whole granularity steps, and vertical grid lines.
        float xStep = xAxis.isGranularityEnabled() ? Math.max(xAxis.getGranularity(), 1e-3f) : 1f;
        while ((xw[1] - xw[0]) / xStep > 12) xStep *= 2;
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        boolean labelsBelow = xAxis.getPosition() != XAxis.XAxisPosition.TOP && xAxis.getPosition() != XAxis.XAxisPosition.TOP_INSIDE;
        for (float v = (float) (Math.ceil(xw[0] / xStep) * xStep); v <= xw[1] + xStep * 1e-3f; v += xStep) {
            float x = mapX(v, xw, content);
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.rgb(220, 220, 220));
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
            if (xLabels) {
                float y = labelsBelow ? content.bottom + dp(4) + textPaint.getTextSize() : content.top - dp(4);
                canvas.drawText(axisLabel(xAxis, v), x, y, textPaint);
            }
        }
        linePaint.setColor(Color.GRAY);
        if (xAxis.isEnabled()) {
            float y = labelsBelow ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, linePaint);
        }
        if (axisLeft.isEnabled()) canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        if (axisRight.isEnabled()) canvas.drawLine(content.right, content.top, content.right, content.bottom, linePaint);
        if (drawBorders) {
            linePaint.setColor(Color.BLACK);
            canvas.drawRect(content, linePaint);
        }

        // The data sets, clipped to the content area.
        canvas.save();
        canvas.clipRect(content.left - dp(6), content.top - dp(16), content.right + dp(6), content.bottom);
        List<LineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(canvas, sets.get(i), i, xw, yr, content);
        }
        canvas.restore();

        if (showLegend) drawLegend(canvas, sets, content);
        if (description != null && description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            textPaint.setTextSize(dp(description.getTextSize()));
            textPaint.setColor(description.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - dp(4), getHeight() - dp(4), textPaint);
        }
    }

    private static float mapX(float x, float[] xw, RectF content) {
        return content.left + (x - xw[0]) / (xw[1] - xw[0]) * content.width();
    }

    private static float mapY(float y, float[] yr, RectF content) {
        return content.bottom - (y - yr[0]) / (yr[1] - yr[0]) * content.height();
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index, float[] xw, float[] yr, RectF content) {
        List<Entry> entries = set.getValues();
        if (entries.isEmpty()) return;
        Path path = new Path();
        float px = 0;
        float py = 0;
        for (int i = 0; i < entries.size(); i++) {
            float x = mapX(entries.get(i).getX(), xw, content);
            float y = mapY(entries.get(i).getY(), yr, content);
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER || set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float mid = (px + x) / 2;
                path.cubicTo(mid, py, mid, y, x, y);
            } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                path.lineTo(x, py);
                path.lineTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            px = x;
            py = y;
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, linePaint);

        IValueFormatter formatter = set.getValueFormatter();
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (Entry entry : entries) {
            if (entry.getX() < xw[0] || entry.getX() > xw[1]) continue;
            float x = mapX(entry.getX(), xw, content);
            float y = mapY(entry.getY(), yr, content);
            fillPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(4), fillPaint);
            fillPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, dp(2), fillPaint);
            String label = formatter != null
                    ? formatter.getFormattedValue(entry.getY(), entry, index, viewPortHandler)
                    : plainNumber(entry.getY());
            canvas.drawText(label, x, y - dp(7), textPaint);
        }
    }

    private void drawLegend(Canvas canvas, List<LineDataSet> sets, RectF content) {
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(8);
        float gap = dp(6);
        float total = 0;
        for (LineDataSet set : sets) {
            total += formSize + dp(4) + textPaint.measureText(set.getLabel() == null ? "" : set.getLabel()) + gap;
        }
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER:
                x = (getWidth() - total) / 2;
                break;
            case RIGHT:
                x = getWidth() - total - dp(4);
                break;
            default:
                x = dp(4);
        }
        float baseline = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? textPaint.getTextSize() + dp(2) : getHeight() - dp(6);
        for (LineDataSet set : sets) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            fillPaint.setColor(set.getColor());
            float cy = baseline - textPaint.getTextSize() / 3;
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2, cy, formSize / 2, fillPaint);
            } else if (legend.getForm() == Legend.LegendForm.LINE) {
                canvas.drawRect(x, cy - dp(1), x + formSize, cy + dp(1), fillPaint);
            } else if (legend.getForm() != Legend.LegendForm.NONE && legend.getForm() != Legend.LegendForm.EMPTY) {
                canvas.drawRect(x, cy - formSize / 2, x + formSize, cy + formSize / 2, fillPaint);
            }
            x += formSize + dp(4);
            canvas.drawText(label, x, baseline, textPaint);
            x += textPaint.measureText(label) + gap;
        }
    }

    /** Dragging sideways moves the visible window when not all of the x range fits. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float[] xw = xWindow();
                float width = viewPortHandler.getContentRect().width();
                if (width > 0) {
                    windowLeft = xw[0] - (event.getX() - lastTouchX) / width * (xw[1] - xw[0]);
                    windowLeft = xWindow()[0];
                    invalidate();
                }
                lastTouchX = event.getX();
                return true;
            default:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
    }
}
