/*
 * Holds one chart group: a label x and two number strings.
 */
package com.taltavex.android.custom;

public class MyChartData {

    public String y1, y2;
    public String x;

    public MyChartData(String x, String y1, String y2) {
        this.x = x;
        this.y1 = y1;
        this.y2 = y2;
    }

}
