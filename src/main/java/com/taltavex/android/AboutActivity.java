/*
 * Shows a static about screen: it supplies the layout id and the "About" toolbar title, then fills
 * the about text view with a fixed string, and it ignores permission grants.
 */
package com.taltavex.android;

import android.os.Bundle;
import android.widget.TextView;

import com.taltavex.android.custom.MyActivity;

public class AboutActivity extends MyActivity {
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_about;
    }

    @Override
    protected String getToolbarTitle() {
        return "About";
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvAbout = findViewById(R.id.about_text);
        tvAbout.setText("About Us");
    }
}
