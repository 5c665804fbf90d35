/*
 * Exercises the project screens: MapActivity's markers and range seek bar, MasterActivity's
 * project list, search and admin progress report, and ProjectDetailsActivity for citizen and
 * admin. Most tests place the device at LAT, LNG and open the map through openMap, which waits for
 * a given number of marker views. They then follow the Intent a button or marker starts into the
 * next screen. Markers are child views of the map layout, so tests find and click them by their
 * text. pagesAsked reads ShadowLog to see which paged search requests were made, so projectSearch
 * clears the log before the searches it counts.
 */
package com.taltavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Project;
import com.taltavex.android.model.ProjectComment;
import com.taltavex.android.model.SearchParam;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The nearby-projects map, the project list, search, report and details. */
public class ProjectJobsTest extends AppTest {

    /**
     * A point with four projects inside the default 15 km range; noProjectsNearby uses a point far
     * from all of them.
     */
    private static final double LAT = 23.35, LNG = 85.33;

    /** Starts MapActivity as MainActivity's onOtherLinks 3 does and waits for its markers. */
    private MapActivity openMap(int markers) {
        Intent intent = new Intent(app, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MapActivity map = start(MapActivity.class, intent);
        // Markers are counted as children of the map view; the wait fails the test if the count
        // never reaches the expected number.
        assertTrue("markers shown", waitFor(() -> markers(map).getChildCount() == markers));
        return map;
    }

    private static ViewGroup markers(MapActivity map) {
        return map.findViewById(R.id.main_project_map);
    }

    /** A finger drag on the view from its left edge to fraction of its width, then lifted. */
    private static void drag(View view, float fraction) {
        // All four events share downTime t, and their event times step by 50 ms, so the view sees
        // one continuous gesture.
        long t = SystemClock.uptimeMillis();
        // The vertical centre keeps the touch on the bar; a fraction above 1 ends past the right
        // edge, where SeekBar clamps progress to its maximum.
        float y = view.getHeight() / 2f, to = view.getWidth() * fraction;
        // x = 1 puts the down event just inside the left edge.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        // A halfway move before the final one makes the thumb travel rather than jump to the end.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        // The UP event completes the gesture, which ends the drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void nearbyProjectsMap() {
        loggedInAs(CITIZEN);
        deviceAt(LAT, LNG);
        MapActivity map = openMap(4);
        TextView label = map.findViewById(R.id.main_distance_text);
        // Before any drag the range label reads the default 15 km.
        assertEquals("15 km", label.getText().toString());
        assertEquals("Kanke Road Widening", ((TextView) markers(map).getChildAt(0)).getText().toString());

        // Dragging the range to its far end asks again with 100 km: project 105 (60 km) joins.
        SeekBar seekBar = map.findViewById(R.id.main_distance_seekbar);
        // 1.2 of the width overshoots the end, so the bar lands on its maximum of 100 km.
        drag(seekBar, 1.2f);
        assertEquals("100 km", label.getText().toString());
        // The new range is saved as 100, so it outlives this screen.
        assertEquals(100, Utils.loadDistance(app));
        assertEquals("Updating Range", ShadowToast.getTextOfLatestToast());
        // The fifth marker appears only once the 100 km answer has arrived.
        assertTrue(waitFor(() -> markers(map).getChildCount() == 5));
        assertNotNull(viewWithText(markers(map), "Ramgarh Pipeline"));

        // List and search buttons.
        map.findViewById(R.id.main_list_fab).performClick();
        Intent list = next(map);
        assertEquals(MasterActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Project", list.getStringExtra("type"));
        // schemeList carries the five projects now on the map, including 105.
        assertEquals(5, list.getParcelableArrayListExtra("schemeList").size());
        map.findViewById(R.id.main_search_fab).performClick();
        Intent search = next(map);
        assertEquals("Search", search.getStringExtra("type"));
        // Search filter lists start with their catch-all entries, such as "All Categories" and
        // "All".
        assertEquals("All Categories", search.<SearchParam>getParcelableArrayListExtra("categoryList").get(0).getName());
        assertFalse(search.getParcelableArrayListExtra("deptList").isEmpty());
        assertEquals("All", search.getStringArrayListExtra("statusList").get(0));

        // A marker's info window opens that project's details.
        viewWithText(markers(map), "Ramgarh Pipeline").performClick();
        Intent details = next(map);
        assertEquals(ProjectDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The marker's Intent carries project 105 itself, not only its name.
        assertEquals("105", ((Project) details.getParcelableExtra("project")).getProjectId());
    }

    @Test
    public void noProjectsNearby() {
        loggedInAs(CITIZEN);
        // A point in another city, far from every project, so the answer lists none.
        deviceAt(28.61, 77.21);
        MapActivity map = openMap(0);
        assertTrue(waitFor(() -> screenText(map.getWindow().getDecorView()).contains("No Projects Nearby")));
        map.findViewById(R.id.main_list_fab).performClick();
        // With no projects loaded, the list button only shows a toast; assertNull shows that no
        // screen was started.
        assertEquals("Fetching projects. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(next(map));

        // An answer without a projects array says the same.
        serverAnswers("projectByLatLongDistance/v2/user", 200, "{}");
        // The map is reopened so that the empty answer is what it loads.
        MapActivity again = openMap(0);
        assertTrue(waitFor(() -> screenText(again.getWindow().getDecorView()).contains("No Projects Nearby")));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.generic_title)).getText().toString();
    }

    /** The result pages MasterActivity asked the search endpoint for, from its log. */
    private static List<String> pagesAsked() {
        List<String> pages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only log lines that name category_id are search requests, and the first paged=
            // number in each is its page; a line containing "category_id=0&paged=2" adds "2".
            Matcher m = Pattern.compile("paged=(\\d+)").matcher(item.msg);
            if (item.msg.contains("category_id=") && m.find()) pages.add(m.group(1));
        }
        return pages;
    }

    @Test
    public void projectList() {
        loggedInAs(CITIZEN);
        deviceAt(LAT, LNG);
        MapActivity map = openMap(4);
        map.findViewById(R.id.main_list_fab).performClick();
        Intent intent = next(map);
        // A project that comes without project info still gets its row.
        ArrayList<Project> projects = intent.getParcelableArrayListExtra("schemeList");
        // A bare Project with only an id and a name, so its project info is absent.
        projects.add(new Gson().fromJson("{\"project_ID\":\"199\",\"project_name\":\"Survey Pending\"}", Project.class));
        MasterActivity master = start(MasterActivity.class, intent.putParcelableArrayListExtra("schemeList", projects));
        RecyclerView list = master.findViewById(R.id.master_list);
        // Five rows: the four projects from the map plus the bare one.
        assertEquals(5, list.getAdapter().getItemCount());
        // The bare project lands last and still shows its name.
        assertEquals("Survey Pending", title(row(list, 4)));
        View kanke = row(list, 0);
        assertEquals("Kanke Road Widening", title(kanke));
        TextView status = kanke.findViewById(R.id.generic_desc2);
        assertEquals("Running", status.getText().toString());
        // The Running status is drawn in the md_yellow_800 colour.
        assertEquals(ContextCompat.getColor(app, R.color.md_yellow_800), status.getCurrentTextColor());
        // Kanke Road Widening is project 101, whose verified value is "1", and its tick icon
        // shows.
        assertEquals(View.VISIBLE, kanke.findViewById(R.id.generic_icon_tick).getVisibility());
        assertEquals(View.VISIBLE, kanke.findViewById(R.id.generic_icon2).getVisibility());
        View hatia = row(list, 1);
        assertEquals("Hatia Water Tower", title(hatia));
        // Hatia's tick stays hidden while its second icon shows, unlike Kanke's.
        assertEquals(View.GONE, hatia.findViewById(R.id.generic_icon_tick).getVisibility());
        assertEquals(View.VISIBLE, hatia.findViewById(R.id.generic_icon2).getVisibility());

        hatia.performClick();
        Intent details = next(master);
        assertEquals(ProjectDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Row 1 opens project 102, so clicks map to the row's own project.
        assertEquals("102", ((Project) details.getParcelableExtra("project")).getProjectId());
    }

    @Test
    public void projectSearch() {
        loggedInAs(CITIZEN);
        deviceAt(LAT, LNG);
        MapActivity map = openMap(4);
        // The search Intent is built from statusList and deptList, so both must be loaded before
        // the button is pressed.
        assertTrue(waitFor(() -> !map.statusList.isEmpty() && !map.deptList.isEmpty()));
        map.findViewById(R.id.main_search_fab).performClick();
        MasterActivity search = start(MasterActivity.class, next(map));
        View panel = search.findViewById(R.id.dialog_search_slideview);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("All Categories", ((TextView) search.findViewById(R.id.dialog_search_spinner1)).getText().toString());
        // Both spinners open on their catch-all entries.
        assertEquals("All Departments", ((TextView) search.findViewById(R.id.dialog_search_spinner2)).getText().toString());

        RecyclerView list = search.findViewById(R.id.master_list);
        // The screen loads six rows on its own, before any search is pressed.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 6));
        checkInserts(list.getAdapter());
        // Clearing the log leaves only this search's requests for pagesAsked.
        ShadowLog.clear();
        search.findViewById(R.id.dialog_search_search).performClick();
        // Pressing search hides the panel.
        assertEquals(View.GONE, panel.getVisibility());
        // Page 1's five rows all lie within the listener's threshold of 5, so page 2 follows.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 6));
        // Exactly pages 1 and 2, in that order, with no repeat.
        assertEquals(Arrays.asList("1", "2"), pagesAsked());
        assertEquals("Dhanbad Bypass", title(row(list, 5)));
        // Scrolling to the end asks for the next page.
        list.scrollBy(0, 10000);
        idle();
        assertEquals(Arrays.asList("1", "2", "3"), pagesAsked());

        // A second search with another category: row i opens the project row i shows.
        search.findViewById(R.id.master_search_fab).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        pick(search.findViewById(R.id.dialog_search_spinner1), "Roads");
        search.findViewById(R.id.dialog_search_search).performClick();
        // Three projects match the Roads category.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // Each row's Intent carries the project with that row's title, which shows rows and data
        // stay aligned after a new search.
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            row.performClick();
            Project project = next(search).getParcelableExtra("project");
            assertEquals(title(row), project.getName());
        }
        // Filters that match nothing: the list says so.
        search.findViewById(R.id.master_search_fab).performClick();
        // Adding the complete status to the Roads filter matches nothing.
        pick(search.findViewById(R.id.dialog_search_spinner3), "complete");
        search.findViewById(R.id.dialog_search_search).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 0));
        // An empty result shows the empty-list text.
        assertEquals(View.VISIBLE, search.findViewById(R.id.master_list_emptylist).getVisibility());
    }

    @Test
    public void progressReportAdmin() {
        loggedInAs(ADMIN);
        deviceAt(LAT, LNG);
        MainActivity main = start(MainActivity.class);
        // The report screen needs the financial years and departments loaded before its menu item
        // is used.
        assertTrue(waitFor(() -> !main.financialYearList.isEmpty() && !main.deptList.isEmpty()));
        main.navBody.openDrawer();
        idle();
        View item = viewWithText(main.navBody.getRecyclerView(), "Project Progress");
        while (item.getParent() != main.navBody.getRecyclerView()) item = (View) item.getParent();
        item.performClick();
        Intent intent = next(main);
        assertEquals("Report", intent.getStringExtra("type"));

        MasterActivity report = start(MasterActivity.class, intent);
        View fab = report.findViewById(R.id.master_search_fab);
        View panel = report.findViewById(R.id.dialog_search_slideview);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // Unlike Search, the Report screen opens with its panel hidden.
        assertEquals(View.GONE, panel.getVisibility());
        fab.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first spinner picks the financial year.
        pick(report.findViewById(R.id.dialog_search_spinner1), "2018-19");
        report.findViewById(R.id.dialog_search_search).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        RecyclerView list = report.findViewById(R.id.master_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
        idle();
        // The floating button stays visible after the search, so the report can be filtered again.
        assertEquals(View.VISIBLE, fab.getVisibility());
        View row = row(list, 0);
        assertEquals("Hatia Water Tower", title(row));
        // Report rows show the department name followed by a " | " separator.
        assertTrue(screenText(row).contains("Drinking Water and Sanitation | "));

        row.performClick();
        Intent details = next(report);
        // Report rows open DetailsActivity, not ProjectDetailsActivity, with the project attached.
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Report", details.getStringExtra("type"));
        assertEquals("102", ((Project) details.getParcelableExtra("project")).getProjectId());
    }

    /** Taps the named project's marker on the map; returns the details Intent it sends. */
    private Intent detailsFromMarker(MapActivity map, String name) {
        // The marker view with this text is clicked; the details Intent is the next one started.
        viewWithText(markers(map), name).performClick();
        return next(map);
    }

    @Test
    public void projectDetailsCitizen() {
        loggedInAs(CITIZEN);
        deviceAt(LAT, LNG);
        MapActivity map = openMap(4);
        // The Kanke marker's Intent is started to get a real details screen.
        ProjectDetailsActivity details = start(ProjectDetailsActivity.class, detailsFromMarker(map, "Kanke Road Widening"));
        View screen = details.getWindow().getDecorView();
        assertEquals("Kanke Road Widening", ((TextView) details.findViewById(R.id.project_details_name)).getText().toString());
        String table = screenText(details.findViewById(R.id.project_details_table));
        // The table lists Status and Department rows with their values.
        assertTrue(table, table.contains("Status\nrunning\n") && table.contains("Department\nRoad Construction\n"));
        // No row label ending in " ID" appears in the table.
        assertFalse(table, table.contains(" ID\n"));
        ImageView banner = details.findViewById(R.id.project_details_imageview);
        // Picasso hands the decoded image over after a 200 ms batch delay on its own thread.
        assertTrue(waitFor(() -> {
            // Each poll advances the main looper clock by 50 ms, so the batch delay passes over a
            // few polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return banner.getDrawable() != null;
        }));
        // The progress dialog is gone once the image has been delivered.
        assertFalse(details.getProgressDialog().isShowing());
        assertEquals(View.VISIBLE, banner.getVisibility());
        BarChart chart = details.findViewById(R.id.project_details_progress_chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // The chart has two data sets, and the first has one entry for each of project 101's two
        // progress records.
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(View.GONE, details.findViewById(R.id.project_details_no_progress_label).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.project_details_map_layout).getVisibility());
        assertNotNull(viewWithText(details.findViewById(R.id.project_details_map), "Kanke Road Widening"));
        // The report-to-department button is hidden for a citizen.
        assertEquals(View.GONE, details.findViewById(R.id.project_details_report).getVisibility());

        viewWithText(screen, "Send Feedback").performClick();
        Intent form = next(details);
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Feedback", form.getStringExtra("type"));
        // The feedback form receives project 101's id.
        assertEquals("101", form.getStringExtra("projectId"));

        // A project with no progress reported shows the label instead of the chart.
        ProjectDetailsActivity hatia = start(ProjectDetailsActivity.class, detailsFromMarker(map, "Hatia Water Tower"));
        // Hatia has no progress records, so its chart is hidden and the label shows instead.
        assertEquals(View.GONE, hatia.findViewById(R.id.project_details_progress_chart).getVisibility());
        assertEquals(View.VISIBLE, hatia.findViewById(R.id.project_details_no_progress_label).getVisibility());
    }

    @Test
    public void projectDetailsAdmin() {
        loggedInAs(ADMIN);
        deviceAt(LAT, LNG);
        MapActivity map = openMap(4);
        ProjectDetailsActivity details = start(ProjectDetailsActivity.class, detailsFromMarker(map, "Kanke Road Widening"));
        View screen = details.getWindow().getDecorView();

        viewWithText(screen, "See Feedbacks").performClick();
        Intent feedbacks = next(details);
        assertEquals(MasterActivity.class.getName(), feedbacks.getComponent().getClassName());
        assertEquals("Feedback", feedbacks.getStringExtra("type"));
        List<ProjectComment> comments = feedbacks.getParcelableArrayListExtra("projectCommentList");
        // The comments come from the project itself, starting with comment 701.
        assertEquals("701", comments.get(0).getCommentId());

        viewWithText(screen, "REPORT TO DEPARTMENT").performClick();
        // The report button opens a MaterialDialog, read here as the latest dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing the positive button with an empty message shows a toast.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Message field cannot be empty", ShadowToast.getTextOfLatestToast());
        idle();
        // The same toast is still the latest after idling, so nothing replaced it.
        assertEquals("Message field cannot be empty", ShadowToast.getTextOfLatestToast());
        viewWithText(screen, "REPORT TO DEPARTMENT").performClick();
        ((EditText) dialog.getCustomView().findViewById(R.id.dialog_report_message)).setText("Work stopped for a month");
        // With a message filled in, the positive button closes the dialog and sends the report.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The wait ends when the toast shows the expected text, which comes after the send.
        assertTrue(waitFor(() -> "roads@district.example".equals(ShadowToast.getTextOfLatestToast())));
    }
}
