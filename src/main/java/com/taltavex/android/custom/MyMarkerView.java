/*
 * Puts the highlighted entry's y value, rounded to a whole number, into the marker_text view found
 * once in the given layout, so that layout must contain that id.
 */
package com.taltavex.android.custom;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.taltavex.android.R;

import java.util.Locale;

/**
 * Chart marker that shows the value of the selected bar in its layout's text view.
 */
public class MyMarkerView extends MarkerView {

    private final TextView contentTextView;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        contentTextView = findViewById(R.id.marker_text);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // With "%.0f" an entry of 41.6 shows as "42", and the fixed English locale keeps the
        // digits alike on any device.
        contentTextView.setText(String.format(Locale.ENGLISH, "%.0f", e.getY()));
        super.refreshContent(e, highlight);
    }
}
