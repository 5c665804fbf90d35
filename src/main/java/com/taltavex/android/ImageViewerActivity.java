/*
 * Shows the image from the "imageUrl" extra, with a progress indicator that stays until Picasso
 * reports the load has ended.
 */
package com.taltavex.android;

import android.os.Bundle;

import com.taltavex.android.custom.MyActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageViewerActivity extends MyActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_image_viewer;
    }

    @Override
    protected String getToolbarTitle() {
        return "Preview";
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The progress is hidden in both callbacks, so a failed load doesn't leave the indicator
        // showing.
        showProgress();
        String imageUrl = getIntent().getStringExtra("imageUrl");
        Picasso.with(myContext).load(imageUrl).into(findViewById(R.id.imageviewer_image), new Callback() {
            @Override
            public void onSuccess() {
                hideProgress();
            }

            @Override
            public void onError() {
                hideProgress();
            }
        });
    }
}
