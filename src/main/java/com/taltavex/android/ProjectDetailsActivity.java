/*
 * Shows one project passed in the launching Intent: its name, banner image, a label/value table
 * built from its info object, a progress chart, a map marker, and a feedback or report action.
 * onCreate does the setup in order and stores the "project" extra in the project field, which
 * every later handler and callback reads. The admin flag from Utils decides what the feedback
 * button does and whether the report dialog is built, so onReport only works after
 * createReportDialog has run in onCreate. The map is filled in later, when the fragment calls
 * onMapReady on this activity.
 */
package com.taltavex.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.taltavex.android.custom.MyActivity;
import com.taltavex.android.custom.MyChart;
import com.taltavex.android.custom.MyChartData;
import com.taltavex.android.custom.MyJsonHttpResponseHandler;
import com.taltavex.android.helper.RESTClient;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Project;
import com.taltavex.android.model.ProjectInfo;
import com.taltavex.android.model.ProjectProgress;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailsActivity extends MyActivity implements OnMapReadyCallback {

    /**
     * Set once in onCreate from the Parcelable extra. The table, chart, feedback, report and map
     * code all read it afterwards.
     */
    Project project;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_project_details;
    }

    @Override
    protected String getToolbarTitle() {
        return "Project Details";
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be present under the key "project", because every later step dereferences
        // this field.
        project = getIntent().getParcelableExtra("project");
        Utils.logger(project.toString());
        TableLayout tableLayout = findViewById(R.id.project_details_table);
        ((TextView) findViewById(R.id.project_details_name)).setText(project.getName());

        String imageUrl = project.getBannerImage();

        setImage(imageUrl);

        // Project info fields as readable label -> value, in declaration order
        LinkedHashMap<String, String> infoMap = new LinkedHashMap<>();

        ProjectInfo projectInfo = project.getProjectInfo();

        try {
            // Gson writes the info object as JSON text, and JSONObject parses it back, so the
            // pairs come out without naming each field here. Gson leaves out null fields by
            // default, so those never reach the table.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(projectInfo));
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // optString gives every value as text, numbers included.
                String value = jsonObject.optString(key);
                // If two fields produce the same label, the later value replaces the earlier one
                // but keeps the first entry's place.
                infoMap.put(Utils.beautifyString(key), value);
            }
        } catch (JSONException e) {
            // On a parse failure, the table still shows the pairs read before it.
            e.printStackTrace();
        }

        // Rows with empty values and labels with the word "id" are dropped inside populateTable.
        populateTable(tableLayout, infoMap);

        Button button = findViewById(R.id.project_details_feedback);

        // Admins get "See Feedbacks" and a visible report action. Other users get "Send Feedback",
        // which opens a form.
        if (Utils.loadIsAdmin(myContext)) {
            // With no comments there is nothing to list, so admins get no feedback button at all.
            if (project.getProjectCommentArray().length < 1) {
                button.setVisibility(View.GONE);
            }
            button.setText("See Feedbacks");
            findViewById(R.id.project_details_report).setVisibility(View.VISIBLE);
            // The dialog is built only here, so onReport and sendReport depend on this admin
            // branch having run.
            createReportDialog();
        } else {
            button.setText("Send Feedback");
        }

        // Show progress
        if (project.getProjectProgressArray() == null) {
            // A missing progress array hides the chart and shows the "no progress" label instead.
            findViewById(R.id.project_details_progress_chart).setVisibility(View.GONE);
            findViewById(R.id.project_details_no_progress_label).setVisibility(View.VISIBLE);
        } else {
            try {
                ArrayList<MyChartData> myChartDataList = new ArrayList<>();

                // Each progress entry becomes one chart point: the reporting date on x, physical
                // progress as given, and financial progress as released payment over project cost,
                // in percent.
                for (int i = 0; i < project.getProjectProgressArray().length; i++) {
                    ProjectProgress[] projectProgressArr = project.getProjectProgressArray();
                    String x = projectProgressArr[i].getReportingDate();
                    String y1 = projectProgressArr[i].getPhysicalProgress();
                    // Both values are parsed from text. For example, 250000 released of a 1000000
                    // cost gives 0.25, and the next line turns that into "25.0". Text that is not
                    // a number throws and lands in the catch below.
                    double financialProgress = Double.valueOf(projectProgressArr[i].getTotalPaymentReleased()) / Double.valueOf(project.getProjectInfo().getProjectCost());
                    String y2 = String.valueOf(financialProgress * 100);
                    myChartDataList.add(new MyChartData(x, y1, y2));
                }
                // The chart gets the activity, the chart view id and the list of points built
                // above.
                MyChart myChart = new MyChart(this, R.id.project_details_progress_chart, myChartDataList);
                myChart.setHeadings("Physical Progress", "Financial Progress");
                myChart.populateChartData();
            } catch (Exception e) {
                // Any failure while building or drawing falls back to the same "no progress" state
                // as a missing array.
                e.printStackTrace();
                findViewById(R.id.project_details_progress_chart).setVisibility(View.GONE);
                findViewById(R.id.project_details_no_progress_label).setVisibility(View.VISIBLE);
            }
        }

        // getMapAsync calls onMapReady on this activity once the map is loaded. The map layout is
        // only made visible there.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.project_details_map);
        mapFragment.getMapAsync(this);

    }

    /**
     * Only http and https URLs are loaded; any other value, empty included, hides the image view.
     * A loaded image can be tapped to open it in ImageViewerActivity. The progress indicator shown
     * before loading is hidden in both Picasso callbacks, and a failed load also hides the view.
     */
    private void setImage(String imageUrl) {
        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {

            findViewById(R.id.project_details_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(myContext, ImageViewerActivity.class);
                    // CLEAR_TOP means that if ImageViewerActivity is already in the task, the
                    // activities above it are closed instead of another copy being stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("imageUrl", imageUrl);
                    startActivity(intent);
                }
            });
            showProgress();
            findViewById(R.id.project_details_imageview).setVisibility(View.VISIBLE);
            // fit() scales the image to the view's measured size, and centerInside keeps the whole
            // image visible without cropping.
            Picasso.with(myContext).load(imageUrl).fit().centerInside()
                    .into(findViewById(R.id.project_details_imageview), new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            hideProgress();
                        }

                        @Override
                        public void onError() {
                            hideProgress();
                            findViewById(R.id.project_details_imageview).setVisibility(View.GONE);
                        }
                    });
        } else {
            findViewById(R.id.project_details_imageview).setVisibility(View.GONE);
        }
    }

    /**
     * Adds one row per map entry, in map order: a bold, right-aligned label, then the value.
     * Column 0 is not stretched and column 1 is, so labels take only their own width and values
     * fill the rest. Entries whose value is empty are skipped.
     */
    private void populateTable(TableLayout tableLayout, LinkedHashMap<String, String> linkedHashMap) {
        tableLayout.setColumnStretchable(0, false);
        tableLayout.setColumnStretchable(1, true);

        TableRow tableRow;
        TextView textView1;
        TextView textView2;

        for (Map.Entry<String, String> entry : linkedHashMap.entrySet()) {

            if (!entry.getValue().isEmpty()) {

                // The match ignores case and looks for "id" as a word of the label, so "Project
                // Id" is skipped, while a label such as "Paid Amount" is kept.
                if (entry.getKey().toLowerCase().matches(".*\\bid\\b.*")) {
                    continue;
                }
                // Padding comes from a scaled dimension resource and is the same on all four sides
                // of both cells.
                final int padding = getResources().getDimensionPixelSize(R.dimen._6sdp);

                tableRow = new TableRow(this);
                tableRow.setLayoutParams(
                        new TableLayout.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT
                        )
                );
                // TextView 1
                textView1 = new TextView(this);
                textView1.setText(entry.getKey());
                textView1.setGravity(Gravity.RIGHT);
                textView1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                textView1.setPadding(padding, padding, padding, padding);
                tableRow.addView(textView1);

                // TextView 2
                textView2 = new TextView(this);
                textView2.setText(entry.getValue());
                // Values may wrap to several lines, at most about 11 ems wide, so long text makes
                // the row taller instead of widening column 1.
                textView2.setSingleLine(false);
                textView2.setMaxEms(11);
                textView2.setPadding(padding, padding, padding, padding);
                tableRow.addView(textView2);


                // Add row to TableLayout.
                tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }


    /**
     * Admins open MasterActivity with this project's comments; other users open FormActivity with
     * the project id to write feedback. Both send type "Feedback". The View argument is not read.
     */
    public void onFeedback(View view) {
        // Admin
        if (Utils.loadIsAdmin(myContext)) {
            Intent i = new Intent(myContext, MasterActivity.class);
            i.putExtra("type", "Feedback");
            // The comments are copied into an ArrayList, which is Serializable, so the list goes
            // into the Intent as a Serializable extra.
            i.putExtra("projectCommentList", new ArrayList<>(Arrays.asList(project.getProjectCommentArray())));
            startActivity(i);
        }
        // User
        else {
            Intent i = new Intent(myContext, FormActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("type", "Feedback");
            i.putExtra("projectId", project.getProjectId());
            startActivity(i);
        }
    }

    /**
     * Stays null for non-admins, because only createReportDialog assigns it.
     */
    MaterialDialog reportDialog;
    /**
     * The message field inside the dialog's custom view. It is looked up once after the build and
     * read by sendReport, and its text is not cleared after sending.
     */
    EditText messageDialogEditText;

    // Admin specific
    public void onReport(View view) {
        // The same dialog instance is shown each time, so text typed earlier is still in the
        // field.
        reportDialog.show();
    }

    /**
     * Builds the report dialog once, and Send calls sendReport. Because of cancelable(false), back
     * presses and taps outside do not close it, which leaves Cancel or Send as the way out.
     */
    private void createReportDialog() {
        reportDialog = new MaterialDialog.Builder(myContext)
                .title("Report")
                .customView(R.layout.dialog_report, false)
                .positiveText("Send")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        sendReport(dialog);
                    }
                })
                .cancelable(false)
                .build();

        messageDialogEditText = reportDialog.getCustomView().findViewById(R.id.dialog_report_message);
    }

    private void sendReport(MaterialDialog dialog) {

        // A blank or whitespace-only message shows a toast and returns before the dismiss below.
        if (messageDialogEditText.getText().toString().trim().isEmpty()) {
            Utils.toaster(myContext, "Message field cannot be empty");
            return;
        }

        dialog.dismiss();

        RequestParams requestParams = new RequestParams();
        // Prefixing with "" turns the id into the string that RequestParams.add expects.
        requestParams.add("project_id", "" + project.getProjectId());
        requestParams.add("mobilenumber", Utils.loadMobileNumber(myContext));
        // The message is sent exactly as typed; trim is used only for the empty check above.
        requestParams.add("message", messageDialogEditText.getText().toString());

        RESTClient.post(myContext, "sendMessageToProjectDepartment/v2/toDepartment", requestParams,
                new MyJsonHttpResponseHandler(myContext, getProgressDialog()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Utils.toaster(myContext, response.optString("email"));
                    }
                });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // A latitude or longitude of exactly 0 counts as no location: no marker is placed, and the
        // map layout is never made visible.
        if (project.getProjectInfo().getLatitude() == 0 || project.getProjectInfo().getLongitude() == 0) {
            return;
        }

        try {
            LatLng loc = new LatLng(project.getProjectInfo().getLatitude(), project.getProjectInfo().getLongitude());
            googleMap.addMarker(new MarkerOptions().position(loc).title(project.getName()));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
            // This second move, with zoom 14, replaces the first, so the camera ends up centred on
            // the marker at that zoom.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 14));

            googleMap.getUiSettings().setMapToolbarEnabled(true);

            // The map is shown only after the marker is placed, so an exception above keeps it
            // hidden.
            findViewById(R.id.project_details_map_layout).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
