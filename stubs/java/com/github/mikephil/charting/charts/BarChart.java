// Stand-in for MPAndroidChart's BarChart: a View that keeps a BarData, draws its bars plainly
// (one colour per data set, scaled to the view) with axis labels, values and a legend as text,
// and on a tap selects the nearest bar, tells the listener and draws the marker there.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private BarData data;
    private MarkerView marker;
    private OnChartValueSelectedListener selectionListener;
    private BarEntry selected;
    private float xMin, xMax, yMin, yMax;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /**
     * The description text is never drawn by this stand-in.
     */
    public Description getDescription() {
        return description;
    }

    /**
     * No-op: this stand-in has no zoom gestures.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * No-op: this stand-in draws no bar shadows.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    /**
     * No-op: this stand-in draws no grid background.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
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

    /**
     * The right axis is never drawn by this stand-in.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public BarData getBarData() {
        return data;
    }

    public void notifyDataSetChanged() {
        if (data != null)
            data.notifyDataChanged();
        selected = null;
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        data.groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    /**
     * Sets the value ranges from the axes and data, and the drawing area inside the view.
     */
    private void computeBounds() {
        xMin = xAxis.getAxisMinimum(data.getXMin());
        xMax = xAxis.getAxisMaximum(data.getXMax());
        if (xMax <= xMin)
            xMax = xMin + 1;
        yMin = axisLeft.getAxisMinimum(Math.min(0, data.getYMin()));
        float top = Math.max(yMin, data.getYMax());
        yMax = axisLeft.getAxisMaximum(top + (top - yMin) * axisLeft.getSpaceTop() / 100f);
        if (yMax <= yMin)
            yMax = yMin + 1;
        content.set(axisLeft.isEnabled() ? dp(40) : dp(8), dp(8), getWidth() - dp(8),
                getHeight() - (xAxis.isEnabled() ? dp(20) : dp(8)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(dp(10));
        paint.setColor(Color.BLACK);
        if (data == null) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeBounds();

        if (xAxis.isEnabled()) {
            float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1;
            while ((xMax - xMin) / step > content.width() / dp(30) && step < xMax - xMin)
                step *= 2;
            paint.setTextAlign(Paint.Align.CENTER);
            for (float v = (float) Math.ceil(xMin / step) * step; v <= xMax; v += step) {
                float at = xAxis.isCenterAxisLabelsEnabled() ? v + step / 2 : v;
                if (xAxis.isDrawGridLinesEnabled())
                    canvas.drawLine(px(v), content.top, px(v), content.bottom, paint);
                if (at <= xMax)
                    canvas.drawText(xAxis.getFormattedLabel(at), px(at), content.bottom + dp(14), paint);
            }
        }
        if (axisLeft.isEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int k = 0; k <= 5; k++) {
                float v = yMin + (yMax - yMin) * k / 5;
                if (axisLeft.isDrawGridLinesEnabled())
                    canvas.drawLine(content.left, py(v), content.right, py(v), paint);
                canvas.drawText(axisLeft.getFormattedLabel(v), content.left - dp(4), py(v), paint);
            }
        }

        float barWidth = data.getBarWidth();
        float base = py(Math.max(yMin, Math.min(0, yMax)));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            for (BarEntry e : set.getValues()) {
                float top = py(e.getY());
                // Every bar takes its set's single getColor() in this stub, while MPAndroidChart
                // cycles through all the colours a set was given, bar by bar.
                paint.setColor(set.getColor());
                canvas.drawRect(px(e.getX() - barWidth / 2), Math.min(top, base),
                        px(e.getX() + barWidth / 2), Math.max(top, base), paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(data.getFormattedValue(e.getY()), px(e.getX()), top - dp(2), paint);
            }
        }

        if (legend.isEnabled()) {
            paint.setTextSize(dp(legend.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            // The legend is always drawn as a column at the top right of the plot in this stub,
            // while MPAndroidChart places it by the legend's alignment and orientation, a row at
            // the bottom left by default.
            float y = content.top + paint.getTextSize();
            for (int i = 0; i < data.getDataSetCount(); i++) {
                BarDataSet set = data.getDataSetByIndex(i);
                float x = content.right - dp(10);
                String label = set.getLabel() != null ? set.getLabel() : "";
                paint.setColor(set.getColor());
                canvas.drawRect(x - paint.measureText(label) - paint.getTextSize() * 1.5f,
                        y - paint.getTextSize() * 0.8f, x - paint.measureText(label) - paint.getTextSize() / 2,
                        y, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(label, x, y, paint);
                y += paint.getTextSize() * 1.5f + dp(legend.getYEntrySpace());
            }
        }

        if (marker != null && selected != null) {
            canvas.save();
            canvas.translate(px(selected.getX()), py(selected.getY()));
            marker.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A tap selects the bar nearest to it along x, or deselects when that bar is already
     * selected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null)
            return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            computeBounds();
            float x = xMin + (event.getX() - content.left) / content.width() * (xMax - xMin);
            BarEntry nearest = null;
            int setIndex = -1;
            for (int i = 0; i < data.getDataSetCount(); i++) {
                for (BarEntry e : data.getDataSetByIndex(i).getValues()) {
                    if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                        nearest = e;
                        setIndex = i;
                    }
                }
            }
            if (nearest == null || nearest == selected) {
                selected = null;
                if (selectionListener != null)
                    selectionListener.onNothingSelected();
            } else {
                selected = nearest;
                Highlight h = new Highlight(nearest.getX(), nearest.getY(), setIndex);
                if (marker != null)
                    marker.refreshContent(nearest, h);
                if (selectionListener != null)
                    selectionListener.onValueSelected(nearest, h);
            }
            invalidate();
            performClick();
        }
        return true;
    }
}
