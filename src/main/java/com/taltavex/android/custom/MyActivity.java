/*
 * Abstract base activity that gives its subclasses a shared toolbar, a blocking progress dialog,
 * styled snackbars and a permission flow. onCreate inflates the subclass layout, wires the toolbar
 * and its title, and builds the dialog and the message map, so the other methods depend on it
 * having run first. requestAppPermissions records a message for each request code, then either
 * reports success at once through onPermissionsGranted or asks the system.
 * onRequestPermissionsResult later reads that message back when a request is refused. Both
 * permission paths show their prompts through showSnackbar, and hideSnackbar can dismiss the last
 * snackbar it showed.
 */
package com.taltavex.android.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.taltavex.android.LoginActivity;
import com.taltavex.android.R;
import com.mikepenz.iconics.context.IconicsContextWrapper;

public abstract class MyActivity extends AppCompatActivity {

    private Toolbar toolbar; // Global Toolbar
    private MaterialDialog progressDialog;
    public Context myContext;
    /**
     * Maps a permission request code to the string resource shown when that request is refused;
     * requestAppPermissions fills it and onRequestPermissionsResult reads it.
     */
    private SparseIntArray mErrorString;

    protected abstract int getLayoutResourceId(); // Set Parent Content View
    /**
     * Called with the request code once every permission in that request is granted, either
     * immediately or after the system dialog.
     */
    public abstract void onPermissionsGranted(int requestCode);
    protected abstract String getToolbarTitle();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so that anonymous listeners below, such as the logout callback, can build intents
        // and read colors from the activity.
        myContext = this;

        // The layout has to be set before the lookups below, and it must contain R.id.toolbar with
        // an R.id.toolbar_title child, or the title line fails.
        setContentView(getLayoutResourceId());

        // Set global toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            //hiding default app title
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            //enabling action bar app icon and behaving it as toggle button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getToolbarTitle());


        // progress dialog custom
        progressDialog = new MaterialDialog.Builder(this)
                .content("Loading. Please wait ...")
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .build();

        //custom permission handling
        mErrorString = new SparseIntArray();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Iconics so that inflated views in this activity can resolve
        // its icon features.
        super.attachBaseContext(IconicsContextWrapper.wrap(newBase));
    }

    /**
     * The dialog is built in onCreate, so this and the show and hide methods below only work after
     * onCreate has run.
     */
    public MaterialDialog getProgressDialog() {
        return progressDialog;
    }

    public void showProgress() {
        progressDialog.show();
    }

    public void hideProgress() {
        progressDialog.dismiss();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Returns the manifest versionName of this package, or an empty string if the package lookup
     * throws.
     */
    public String getCurrentAppVersion() {
        PackageInfo pInfo = null;
        String currentVer = "";
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVer = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return currentVer;
    }

    /**
     * Hides the text title and shows the second title view instead; the layout must provide both
     * ids.
     */
    public void setLogoCenter() {
        toolbar.findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        toolbar.findViewById(R.id.toolbar_title2).setVisibility(View.VISIBLE);
    }

    public void printAllSharedPrefs() {
    }

    /**
     * Asks for confirmation first; only the positive button opens LoginActivity with CLEAR_TOP, so
     * that an existing login screen is brought forward, and then closes this activity.
     */
    public void doLogout() {
        new MaterialDialog.Builder(this)
                .title("Logout")
                .content("Are you sure you want to logout?")
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent i = new Intent(myContext, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                })
                .show();
    }

    /**
     * CUSTOM PERMISSION HANDLING
     */
    /* ============ CUSTOM Implement onRequestPermissionsResult ============ */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only if every entry
        // is granted; for example {0, -1} sums to -1 and is treated as refused.
        int total = 0;
        for(int g : grantResults)
            total += g;

        // The length check sends an empty result, whose sum would also be 0, to the refusal branch
        // instead of the granted callback.
        if (grantResults.length > 0 && total == PackageManager.PERMISSION_GRANTED) {
            // If request is cancelled, the result arrays are empty.
            onPermissionsGranted(requestCode);

        } else {

            // On refusal, shows the message stored for this request code with an ENABLE action
            // that opens this app's system settings page, where the user can grant the permission
            // by hand.
            showSnackbar(getString(mErrorString.get(requestCode)), Snackbar.LENGTH_INDEFINITE, "ENABLE",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The "package:" scheme together with the package name makes the
                            // settings screen open the details of this app.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });

        }
    }

    /* ============ CUSTOM public method request permission ============ */

    public void requestAppPermissions(final String[] requestedPermissions,
                                       int stringId, final int requestCode) {

        // Stored before any check, so that a later refusal in onRequestPermissionsResult can find
        // the message for this request code.
        mErrorString.put(requestCode, stringId);

        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean shouldShowRequestPermissionRationale = false;
        for (String permission : requestedPermissions) {
            // Adds each check result to the GRANTED (0) starting value; one denied permission
            // makes the total negative, so the test below sees any denial.
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, permission);
            // The rationale becomes true if the system asks for one on at least one permission in
            // the set.
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        if ((permissionCheck != PackageManager.PERMISSION_GRANTED)) {
            // When a rationale is due, the system dialog is delayed until the user taps GRANT on
            // the snackbar; otherwise the request goes out straight away.
            if (shouldShowRequestPermissionRationale) {
                showSnackbar(getString(stringId), Snackbar.LENGTH_INDEFINITE,
                        "GRANT", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(MyActivity.this, requestedPermissions, requestCode);
                            }
                        });

            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);

            }
        } else {
            // All permissions are already held, so the subclass callback runs at once without any
            // system dialog.
            onPermissionsGranted(requestCode);

        }

    }

    /**
     * Holds the most recently shown snackbar so that hideSnackbar can dismiss it.
     */
    private Snackbar snackbar;

    /* ============ CUSTOM public method ShowSnackBar ============ */
    public void showSnackbar(String msg, int duration) {
        showSnackbar(msg, duration, null, null);
    }

    public void showSnackbar(String msg, int duration, String actionText,
                             View.OnClickListener onClickListener) {

        // Anchored to the activity's content root, so it works with any subclass layout.
        snackbar = Snackbar.make(findViewById(android.R.id.content), msg, duration);

        // The action and its accent color are applied only when action text is given; the
        // two-argument overload passes null and so gets a plain message.
        if (actionText != null) {
            snackbar.setAction(actionText, onClickListener);
            snackbar.setActionTextColor(ContextCompat.getColor(myContext, R.color.colorAccent));
        }

        View v = snackbar.getView();
        ((TextView) v.findViewById( R.id.snackbar_text )).setTextColor( Color.WHITE );
        v.setBackgroundColor(ContextCompat.getColor(myContext, R.color.colorPrimary));

        snackbar.show();
    }

    /**
     * Dismisses and clears the reference only if a snackbar is on screen; otherwise it does
     * nothing.
     */
    public void hideSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Makes the toolbar's up arrow, enabled in onCreate, behave the same as the back button.
        onBackPressed();
        return true;
    }
}
