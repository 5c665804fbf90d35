/*
 * Binds a two-series grouped bar chart to a list of MyChartData rows and draws it. The constructor
 * finds the BarChart view and configures the marker, legend and axes, with x-axis labels read from
 * each row's x text. populateChartData then turns every row into one group of two bars, taken from
 * y1 and y2, and either creates the two data sets or refills the existing ones. setHeadings
 * supplies the legend names and must be called before the first populateChartData, because the
 * names are only read when the data sets are created.
 */
package com.taltavex.android.custom;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.taltavex.android.R;

import java.util.ArrayList;

public class MyChart implements OnChartValueSelectedListener {

    Activity activity;
    BarChart mChart;
    String x1Heading, x2Heading;

    ArrayList<MyChartData> myChartDataList;

    /**
     * The list is kept by reference; populateChartData reads it when called, so rows changed later
     * are used on the next call.
     */
    public MyChart(Activity activity, int chartViewId, ArrayList<MyChartData> myChartDataList) {
        this.activity = activity;
        this.myChartDataList = myChartDataList;

        setupChart(chartViewId);
    }

    public void setHeadings(String x1Heading, String x2Heading) {
        this.x1Heading = x1Heading;
        this.x2Heading = x2Heading;
    }

    private void setupChart(int chartViewId) {
        mChart = activity.findViewById(chartViewId);
        mChart.setVisibility(View.VISIBLE);
        mChart.setOnChartValueSelectedListener(this);
        // Turns off the chart description, pinch zoom, bar shadows and grid background, leaving
        // only the bars, the marker, the legend and the left axis.
        mChart.getDescription().setEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerView mv = new MyMarkerView(activity, R.layout.custom_marker_view);

        // set the marker to the chart
        mv.setChartView(mChart);
        mChart.setMarker(mv);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        // Draws the legend inside the chart's top-right corner as a vertical list, so the two
        // series names do not take up layout space.
        l.setDrawInside(true);
        l.setYOffset(0f);
        l.setXOffset(10f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);

        XAxis xAxis = mChart.getXAxis();
        // Granularity 1 with centered labels puts one label per group at its middle, matching the
        // unit-wide groups built in populateChartData.
        xAxis.setGranularity(1);
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String label = "";
                // Axis values are truncated to a row index, so for example 1.5 becomes row 1;
                // values outside 0 to size-1 get an empty label.
                if (value >= 0 && value < myChartDataList.size())
                    label = myChartDataList.get((int)value).x;

                return label;
            }
        });

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(false);
        // Starts the axis at zero and leaves 35% headroom above the tallest bar, which makes room
        // for the legend drawn inside the chart.
        leftAxis.setSpaceTop(35f);
        leftAxis.setAxisMinimum(0f);
        mChart.getAxisRight().setEnabled(false);
    }

    public void populateChartData() {
        float groupSpace = 0.08f;
        float barSpace = 0.06f; // x2 dataset
        float barWidth = 0.4f; // x2 dataset
        // (0.4 + 0.06) * 2 + 0.08 = 1.00 -> interval per "group"

        int groupCount = myChartDataList.size();

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<BarEntry> yVals2 = new ArrayList<>();

        for (int i = 0; i < groupCount; i++) {
            // y1 and y2 must parse as floats, since Float.valueOf throws on any other text.
            yVals1.add(new BarEntry(i, Float.valueOf(myChartDataList.get(i).y1)));
            yVals2.add(new BarEntry(i, Float.valueOf(myChartDataList.get(i).y2)));
        }

        BarDataSet set1, set2;

        // When data already exists, only the values of the first two data sets are replaced, so
        // their colors and legend names stay as they were first set.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {

            set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set2 = (BarDataSet) mChart.getData().getDataSetByIndex(1);
            set1.setValues(yVals1);
            set2.setValues(yVals2);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();

        } else {
            // create 2 datasets with different colors
            set1 = new BarDataSet(yVals1, x1Heading);
            set1.setColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            set2 = new BarDataSet(yVals2, x2Heading);
            set2.setColor(ContextCompat.getColor(activity, R.color.colorAccent));

            BarData data = new BarData(set1, set2);
            data.setValueFormatter(new LargeValueFormatter());
            mChart.setData(data);
        }

        mChart.getBarData().setBarWidth(barWidth);
        mChart.getXAxis().setAxisMinimum(0);
        // The axis spans groupCount unit-wide groups; for example 3 rows give (0.4 + 0.06) * 2 +
        // 0.08 = 1.0 per group and a maximum of 3.0.
        mChart.getXAxis().setAxisMaximum(0 + mChart.getBarData().getGroupWidth(groupSpace, barSpace) * groupCount);
        // Grouping repositions the bars beginning at x = 0, so this must run after the bar width
        // is set and the axis range is fixed.
        mChart.groupBars(0, groupSpace, barSpace);
        mChart.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }
}
