// Stand-in for MPAndroidChart's BarData: the chart's data sets, the bar width, the formatter for
// the values drawn above the bars, and the placement of grouped bars.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Arrays;
import java.util.List;

public class BarData {

    private final List<BarDataSet> dataSets;
    private float barWidth = 0.85f;
    private IAxisValueFormatter valueFormatter;
    private float yMin, yMax, xMin, xMax;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /**
     * Recomputes the value ranges after the sets' values were replaced.
     */
    public void notifyDataChanged() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        for (BarDataSet set : dataSets) {
            for (BarEntry e : set.getValues()) {
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
                xMin = Math.min(xMin, e.getX() - barWidth / 2);
                xMax = Math.max(xMax, e.getX() + barWidth / 2);
            }
        }
        if (yMin > yMax) {
            yMin = yMax = xMin = xMax = 0;
        }
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
        notifyDataChanged();
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * The text drawn above a bar: the formatter's text, or the value itself when none is set.
     */
    public String getFormattedValue(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, null)
                : String.valueOf(value);
    }

    /**
     * The x interval one group takes: every set's bar and bar space plus the group space.
     */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return (barWidth + barSpace) * dataSets.size() + groupSpace;
    }

    /**
     * Places the i-th entry of every set side by side in group i, which starts at fromX + i *
     * group width. Each group begins with half the group space, then each set's bar centred in
     * its bar width plus bar space, then the other half of the group space.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int groupCount = 0;
        for (BarDataSet set : dataSets) {
            groupCount = Math.max(groupCount, set.getEntryCount());
        }
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        for (int i = 0; i < groupCount; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2;
            for (BarDataSet set : dataSets) {
                if (i < set.getEntryCount()) {
                    set.getEntryForIndex(i).setX(x + (barSpace + barWidth) / 2);
                }
                x += barWidth + barSpace;
            }
        }
        notifyDataChanged();
    }
}
