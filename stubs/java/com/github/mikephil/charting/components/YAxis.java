// Stand-in for MPAndroidChart's YAxis: a vertical axis with extra headroom above the data.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    protected float spaceTop = 10f;

    /**
     * Headroom above the largest value, in percent of the value range.
     */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
