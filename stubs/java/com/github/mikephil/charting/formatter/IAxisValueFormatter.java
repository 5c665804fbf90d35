// Stand-in for MPAndroidChart's IAxisValueFormatter: turns an axis value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    /**
     * @param axis the axis being labelled, or null for a value drawn above a bar
     */
    String getFormattedValue(float value, AxisBase axis);
}
