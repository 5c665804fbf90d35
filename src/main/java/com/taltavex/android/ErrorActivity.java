/*
 * Shows an error screen whose text depends on the "type" extra: "internet" in any case gets the
 * no-connection message, and anything else gets the generic one. Retry leaves for login or the map
 * screen.
 */
package com.taltavex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltavex.android.custom.MyActivity;
import com.taltavex.android.helper.Utils;

public class ErrorActivity extends MyActivity {

    String type;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_error;
    }

    @Override
    protected String getToolbarTitle() {
        return "Error";
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getIntent().getStringExtra("type");
        TextView errorTextView = findViewById(R.id.error_text);

        if (type.equalsIgnoreCase("internet"))
            errorTextView.setText("Oh No! It seems the server is not responding or there is no internet connection. Please try again later.");
        else
            errorTextView.setText("Oh No! Something went wrong. Please try again later.");
    }

    public void onRetry(View view) {
        // A stored user id of -1 sends retry to LoginActivity; any other value goes to
        // MapActivity.
        if (Utils.loadUserId(myContext) == -1) {
            Intent i = new Intent(myContext, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            Intent i = new Intent(myContext, MapActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        // Finishing removes this screen, so going back doesn't return to the error.
        finish();
    }
}
