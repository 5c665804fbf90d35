/*
 * Starts DetailsActivity for each kind of record and checks what it shows and what its taps start.
 * Each test fetches fixture data from the backend AppTest runs and picks one entry with entry. The
 * entry reaches the activity either as a Gson-decoded Parcelable model under a per-type extra key
 * or, for menu records, as raw JSON text with its Menu. table and title read the screen back, and
 * both launch helpers save a citizen login before the activity is created.
 */
package com.taltavex.android;

import static com.taltavex.android.MasterListJobsTest.fetch;
import static com.taltavex.android.MasterListJobsTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.taltavex.android.model.Menu;
import com.taltavex.android.model.Notice;
import com.taltavex.android.model.Project;
import com.taltavex.android.model.ProjectComment;
import com.taltavex.android.model.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** DetailsActivity for each kind of record a list row opens. */
public class DetailsJobTest extends AppTest {

    private final Gson gson = new Gson();

    /** The entry of the array whose key has this value. */
    static JSONObject entry(JSONArray array, String key, String value) throws Exception {
        // Matching by optString never throws on a missing key, which reads as an empty string, and
        // a numeric id such as 801 still equals the text "801".
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) return array.getJSONObject(i);
        }
        throw new AssertionError("no entry with " + key + "=" + value);
    }

    private DetailsActivity details(String type, String key, Parcelable value) {
        // The login is saved before start, which creates and resumes the activity and idles the
        // looper, so the screen can read it from its first step.
        loggedInAs(CITIZEN);
        return start(DetailsActivity.class, new Intent(app, DetailsActivity.class).putExtra("type", type).putExtra(key, value));
    }

    /** A menu list's row, as MasterActivity opens it. */
    private DetailsActivity record(Menu menu, JSONObject json) {
        loggedInAs(CITIZEN);
        // Unlike the other kinds, the record travels as JSON text under "jsonObject", with the
        // Menu it came from beside it.
        return start(DetailsActivity.class, new Intent(app, DetailsActivity.class).putExtra("type", "Dynamic")
                .putExtra("jsonObject", json.toString()).putExtra("menu", menu));
    }

    /** The table's rows, "label: value" each. */
    static List<String> table(DetailsActivity activity) {
        ViewGroup table = activity.findViewById(R.id.details_table);
        List<String> rows = new ArrayList<>();
        // screenText gives a row as "label\nvalue\n", so trim drops the last newline and replace
        // turns it into "label: value". A row with three texts would get two ": " joins.
        for (int i = 0; i < table.getChildCount(); i++) rows.add(screenText(table.getChildAt(i)).trim().replace("\n", ": "));
        return rows;
    }

    private static String title(DetailsActivity activity) {
        return ((TextView) activity.findViewById(R.id.details_name)).getText().toString();
    }

    @Test
    public void noticeShowsTableImageAndDownloadsItsFile() throws Exception {
        // The citizen's notice list is an object whose "notices" array holds the entries, and
        // notice 801 is the one used here.
        JSONObject json = entry(new JSONObject(fetch("listAndAddNotice/v2/notice?mobilenumber=" + CITIZEN)).getJSONArray("notices"), "notice_ID", "801");
        DetailsActivity activity = details("Notice", "notice", gson.fromJson(json.toString(), Notice.class));
        // List.of equality checks the rows' exact order and count, and the message is read from
        // the fixture rather than typed out.
        assertEquals(List.of("Department: Drinking Water and Sanitation", "Subject: Water supply shutdown on Sunday",
                "Message: " + json.getString("notice_content")), table(activity));

        activity.findViewById(R.id.details_imageview).performClick();
        assertEquals(json.getString("notice_banner_image"), opened(activity, ImageViewerActivity.class).getStringExtra("imageUrl"));

        View download = activity.findViewById(R.id.details_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(activity.downloadId);
        assertEquals(json.getString("downloadable_link"), shadowOf(request).getUri().toString());
        // Only the end of the destination path is compared, and that name carries the notice id
        // 801.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/notice-801-schedule.png"));
    }

    @Test
    public void feedbackAndReportRowsShowTheirFields() throws Exception {
        JSONArray mine = new JSONArray(fetch("commentsByUser/v2/feedback?mobilenumber=" + CITIZEN));
        JSONObject json = entry(mine, "comment_ID", "701");
        DetailsActivity feedback = details("Feedback", "comment", gson.fromJson(json.toString(), ProjectComment.class));
        assertEquals(List.of("Project: #Kanke Road Widening", "Date: 12/03/2018 10:15 AM", "Message: Drain along the road is blocked."), table(feedback));
        View image = feedback.findViewById(R.id.details_imageview);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertEquals(json.getString("comment_image"), opened(feedback, ImageViewerActivity.class).getStringExtra("imageUrl"));
        // Comment 702 has no image, so the same screen must leave the image view GONE.
        assertEquals(View.GONE, details("Feedback", "comment", gson.fromJson(entry(mine, "comment_ID", "702").toString(), ProjectComment.class))
                .findViewById(R.id.details_imageview).getVisibility());

        // Report data comes from the progress query by category, department and year ids, whose
        // "projects" array holds project 101.
        JSONObject project = entry(new JSONObject(fetch("projetProgressByFyDpeStatus/v2/foradmin?categoryId=21&departmentId=11&financialyear=31"))
                .getJSONArray("projects"), "project_ID", "101");
        DetailsActivity report = details("Report", "project", gson.fromJson(project.toString(), Project.class));
        List<String> rows = table(report);
        assertTrue(rows.toString(), rows.containsAll(List.of("Work Name: Kanke Road Widening", "Department: Road Construction",
                "Scheme: PMGSY", "GIS: 23.3441, 85.3096", "Contractor Name: Birsa Builders", "Financial Year (of work): 2017-18",
                "Agreement Value: Rs 1000000")));
    }

    @Test
    public void utilityShowsItsMapPointAndDialsItsPhone() throws Exception {
        // The nearby answer is an array whose first element wraps the results in
        // searcheddata.values. The position in the query is 23.35, 85.33.
        JSONObject json = entry(new JSONArray(fetch("nearbyUtility/v2/choice?mylat=23.35&mylong=85.33&search_radius=15&pagenumber=1"))
                .getJSONObject(0).getJSONObject("searcheddata").getJSONArray("values"), "name", "Sadar Hospital");
        Utility utility = gson.fromJson(json.toString(), Utility.class);
        // Gson skips the transient meta field, so it is set by hand from the entry's meta_data
        // object.
        utility.setMeta(json.getJSONObject("meta_data"));
        DetailsActivity activity = details("Utility", "utility", utility);
        assertEquals("Sadar Hospital", title(activity));
        assertTrue(table(activity).containsAll(List.of("Assets Category: Health", "Block Name: Ranchi Sadar", "Telephone: 0651-2200001")));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.details_utility_layout).getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.details_map)).getChildCount());
        // A one-element array holds the camera target because the lambda may only capture
        // effectively final locals.
        LatLng[] camera = new LatLng[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_map))
                .getMapAsync(map -> camera[0] = map.getCameraPosition().target);
        // idle lets the getMapAsync callback run on the main looper before the target is read.
        idle();
        // The camera must centre on 23.356, 85.334 to within 1e-9, not on the 23.35, 85.33 of the
        // query.
        assertEquals(23.356, camera[0].latitude, 1e-9);
        assertEquals(85.334, camera[0].longitude, 1e-9);

        // Tapping the telephone value must start the dialer with a tel: URI of the number as
        // shown.
        viewWithText(activity.findViewById(R.id.details_table), "0651-2200001").performClick();
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0651-2200001", dial.getData().toString());
    }

    @Test
    public void menuRecordsMailTheContactAndOfferFeedbackOnAProject() throws Exception {
        // The sidebar menus are decoded straight into Menu[], and the test relies on the directory
        // coming first and projects second.
        Menu[] menus = gson.fromJson(fetch("sidebar/v2/menu?mobilenumber=" + CITIZEN), Menu[].class);
        Menu directory = menus[0], projects = menus[1];
        // getEndpoint already carries a query string, which is why the page is appended with "&".
        DetailsActivity contact = record(directory, entry(new JSONObject(fetch(directory.getEndpoint() + "&paged=1"))
                .getJSONArray("telephone_directory"), "telephone_directory_ID", "911"));
        assertEquals("R. K. Singh", title(contact));
        assertTrue(table(contact).containsAll(List.of("Designation: Deputy Commissioner", "Mobile: 9431100001")));
        assertEquals(View.GONE, contact.findViewById(R.id.details_feedback).getVisibility());
        viewWithText(contact.findViewById(R.id.details_table), "dc@district.example").performClick();
        Intent chooser = next(contact);
        // The mail tap wraps an ACTION_SENDTO intent in a chooser, and the address is read from
        // the mailto URI's scheme-specific part.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("dc@district.example", mail.getData().getSchemeSpecificPart());

        DetailsActivity project = record(projects, entry(new JSONObject(fetch(projects.getEndpoint() + "&paged=1"))
                .getJSONArray("project"), "project_ID", "102"));
        assertEquals("Hatia Water Tower", title(project));
        View feedback = project.findViewById(R.id.details_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        // The feedback button must open FormActivity as a Feedback form for project 102, with the
        // id passed as a string.
        feedback.performClick();
        Intent form = opened(project, FormActivity.class);
        assertEquals("Feedback", form.getStringExtra("type"));
        assertEquals("102", form.getStringExtra("projectId"));
    }
}
