/*
 * Drives MasterActivity through four list modes chosen by the "type" extra (Notice, Utility,
 * Feedback and Dynamic), checking the rows it shows, the paging as the list scrolls, the search
 * panel's filters and the Intent each row or button starts. Each test logs in as a citizen or an
 * admin and starts the activity with the extras its caller would pass. It then waits in listOf for
 * the adapter to fill, clicks, and checks the started Intent through opened. fetch reads the
 * server at the base.url system property directly, so expected models are built from the same
 * answers the screens show.
 */
package com.taltavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Menu;
import com.taltavex.android.model.Notice;
import com.taltavex.android.model.Project;
import com.taltavex.android.model.ProjectComment;
import com.taltavex.android.model.SearchParam;
import com.taltavex.android.model.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/** The lists MasterActivity shows for notices, utilities, feedbacks and menus. */
public class MasterListJobsTest extends AppTest {

    /** What the backend stand-in answers at this endpoint (with its query), as text. */
    static String fetch(String endpoint) throws Exception {
        // The endpoint is appended to base.url as given, so it must carry its own query string;
        // try-with-resources closes the stream even when the read throws.
        try (InputStream in = new URL(System.getProperty("base.url") + endpoint).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; a body with no content makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The departments MainActivity reads from getAllSearchParameters. */
    static ArrayList<SearchParam> departments() {
        // Index 0 is the catch-all entry with id 0, so real departments start at index 1; the
        // notice test later reads index 3 ("Health") back out of the form Intent to check that the
        // list arrives whole and in order.
        return new ArrayList<>(Arrays.asList(new SearchParam("0", "All Departments"), new SearchParam("11", "Road Construction"),
                new SearchParam("12", "Drinking Water and Sanitation"), new SearchParam("13", "Health")));
    }

    /** The screen the activity started next, checked to be this one. */
    static Intent opened(Activity from, Class<?> screen) {
        // Comparing the component's class name makes a different target fail here, before any
        // extra is looked up on the wrong Intent.
        Intent intent = next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Waits until the adapter holds at least atLeast rows, then binds the last row and idles so
     * that a paged list's end-of-list request is handled before the caller counts rows.
     */
    private static RecyclerView listOf(Activity activity, int atLeast) {
        RecyclerView list = activity.findViewById(R.id.master_list);
        // Asserting the result of waitFor makes a timeout fail with "rows arrive" instead of with
        // a later index error.
        assertTrue("rows arrive", waitFor(() -> list.getAdapter().getItemCount() >= atLeast));
        // Scrolled to its end, a paged list asks for the next page.
        row(list, list.getAdapter().getItemCount() - 1);
        // Idling lets the page request triggered by reaching the last row finish before the list
        // is handed back.
        idle();
        return list;
    }

    @Test
    public void noticesListOpensDetailsAndAdminAddsNotice() {
        loggedInAs(CITIZEN);
        // One Intent serves both roles; deptList is included so that the admin's add button has a
        // department list to pass on to FormActivity.
        Intent drawer = new Intent(app, MasterActivity.class).putExtra("type", "Notice").putExtra("deptList", departments());
        MasterActivity citizen = start(MasterActivity.class, drawer);
        View row = rowWith(listOf(citizen, 1), "Water supply shutdown on Sunday");
        // A notice row shows the department name and then the notice id prefixed with #, on
        // consecutive lines.
        assertTrue(screenText(row).contains("Drinking Water and Sanitation\n#801"));
        // Citizens get no floating button on the notice list; only the admin run below sees it.
        assertEquals(View.GONE, citizen.findViewById(R.id.master_search_fab).getVisibility());
        row.performClick();
        Intent details = opened(citizen, DetailsActivity.class);
        assertEquals("Notice", details.getStringExtra("type"));
        // The notice travels as a Parcelable, and its id survives the trip through the Intent.
        assertEquals("801", ((Notice) details.getParcelableExtra("notice")).getNoticeId());

        // Switching the role and starting again with the same Intent leaves the role as the only
        // difference between the two screens.
        loggedInAs(ADMIN);
        MasterActivity admin = start(MasterActivity.class, drawer);
        rowWith(listOf(admin, 1), "Free health camp at Sadar Hospital");
        View plus = admin.findViewById(R.id.master_search_fab);
        assertEquals(View.VISIBLE, plus.getVisibility());
        // For an admin on notices the floating button opens the add form, not a search panel.
        plus.performClick();
        Intent form = opened(admin, FormActivity.class);
        assertEquals("Notice", form.getStringExtra("type"));
        // Reading index 3 of the passed list checks both its length and its order against
        // departments().
        assertEquals("Health", form.<SearchParam>getParcelableArrayListExtra("deptList").get(3).getName());
    }

    @Test
    public void nearbyUtilitiesPageFilterAndOpenTheirDetails() {
        loggedInAs(CITIZEN);
        // Coordinates travel as strings (23.35 + "" gives "23.35"), the form in which the home
        // screen sends them.
        Intent utilities = new Intent(app, MasterActivity.class)
                .putExtra("type", "Utility").putExtra("lat", 23.35 + "").putExtra("lng", 85.33 + "");
        // setup() takes the activity through create, start, resume and visible, so the adapter
        // exists when it is handed to checkInserts.
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class, utilities).setup().get();
        checkInserts(activity.<RecyclerView>findViewById(R.id.master_list).getAdapter());
        // Pages of 5 as the list scrolls: all 7 utilities within 15 km, nearest first, none twice.
        RecyclerView list = listOf(activity, 5);
        // Waiting for 7 covers the second page, which is requested only after listOf has bound the
        // last of the first five rows.
        waitFor(() -> list.getAdapter().getItemCount() >= 7);
        idle();
        // Exactly 7 shows that no page was appended twice.
        assertEquals(7, list.getAdapter().getItemCount());
        // A utility row lists name, category and phone number on consecutive lines; row 0 is the
        // nearest.
        assertTrue(screenText(row(list, 0)).startsWith("Sadar Hospital\nHealth\n0651-2200001"));
        assertTrue(screenText(row(list, 6)).startsWith("Anganwadi Centre Ormanjhi"));

        // The filters come from the first answer: only what lies within the radius.
        activity.findViewById(R.id.master_search_fab).performClick();
        View panel = activity.findViewById(R.id.dialog_search_slideview);
        assertEquals(View.VISIBLE, panel.getVisibility());
        MaterialSpinner blocks = panel.findViewById(R.id.dialog_search_spinner2);
        // The block spinner holds an "All Block" entry first, followed only by blocks that appear
        // in the first answer.
        assertEquals(Arrays.asList("All Block", "Ranchi Sadar", "Namkum", "Kanke", "Ormanjhi"), blocks.getItems());
        pick(panel.findViewById(R.id.dialog_search_spinner1), "Education");
        pick(blocks, "Ranchi Sadar");
        pick(panel.findViewById(R.id.dialog_search_spinner3), "Ward 7");
        viewWithText(panel, "SEARCH").performClick();
        // A single matching row shows that the category, block and ward filters were applied
        // together.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(screenText(row(list, 0)).startsWith("Primary School Lalpur\nEducation\nPrimary School"));

        row(list, 0).performClick();
        Intent details = opened(activity, DetailsActivity.class);
        assertEquals("Utility", details.getStringExtra("type"));
        Utility utility = details.getParcelableExtra("utility");
        assertEquals("Primary School Lalpur", utility.getName());
        // The panchayat name sits in the utility's meta JSON rather than in a typed field, and it
        // still reaches DetailsActivity.
        assertEquals("Ward 7", utility.getMeta().optString("panchayat_name"));

        // Until an answer brings the filters (here the first one fails, nothing cached), the search
        // button does nothing.
        Utils.saveJSONArray(app, "nearbyUtility/v2/choice", "");
        serverAnswers("nearbyUtility/v2/choice", 500, "{}");
        MasterActivity unanswered = start(MasterActivity.class, utilities);
        unanswered.findViewById(R.id.master_search_fab).performClick();
        assertEquals(View.GONE, unanswered.findViewById(R.id.dialog_search_slideview).getVisibility());
    }

    @Test
    public void feedbacksOfCitizenAndOfAProjectForAdmin() throws Exception {
        loggedInAs(CITIZEN);
        // With no projectCommentList extra, the Feedback list loads the logged-in citizen's own
        // comments.
        MasterActivity mine = start(MasterActivity.class, new Intent(app, MasterActivity.class).putExtra("type", "Feedback"));
        RecyclerView list = listOf(mine, 2);
        rowWith(list, "#702");
        View row = rowWith(list, "#701");
        // A feedback row shows the project title followed by the comment's formatted time.
        assertTrue(screenText(row).contains("Kanke Road Widening\n12/03/2018 10:15 AM"));
        row.performClick();
        Intent details = opened(mine, DetailsActivity.class);
        assertEquals("Feedback", details.getStringExtra("type"));
        assertEquals("Drain along the road is blocked.", ((ProjectComment) details.getParcelableExtra("comment")).getUserComment());

        // Admin: See Feedbacks of project 103 passes its comments, as ProjectDetailsActivity does.
        loggedInAs(ADMIN);
        // Project 103's comments are read from the project search answer and handed over in the
        // Intent, so the admin list shows exactly the comments passed in.
        String json = new JSONObject(fetch("projectByCatDeptStatus/v2/projects?category_id=23&department_id=13&status=complete"))
                .getJSONArray("projects").getJSONObject(0).toString();
        // Gson maps the JSON to a Project; its comment array is wrapped in an ArrayList because
        // the Intent extra needs a list type.
        Project project = new Gson().fromJson(json, Project.class);
        MasterActivity admin = start(MasterActivity.class, new Intent(app, MasterActivity.class).putExtra("type", "Feedback")
                .putExtra("projectCommentList", new ArrayList<>(Arrays.asList(project.getProjectCommentArray()))));
        View comment = rowWith(listOf(admin, 1), "#702");
        assertTrue(screenText(comment).contains("Bariatu Health Centre"));
        comment.performClick();
        ProjectComment opened = opened(admin, DetailsActivity.class).getParcelableExtra("comment");
        assertEquals("Centre opens late.", opened.getUserComment());
        // The comment keeps its project id through the parcel, which ties the details back to
        // project 103.
        assertEquals("103", opened.getProjectId());
    }

    @Test
    public void menuListIsPagedAndOpensRecords() throws Exception {
        loggedInAs(CITIZEN);
        // The sidebar answer is parsed into Menu objects; menus[1] is the entry whose list screen
        // is titled Projects.
        Menu[] menus = new Gson().fromJson(fetch("sidebar/v2/menu?mobilenumber=" + CITIZEN), Menu[].class);
        // buildActivity is used so that the adapter can be passed to checkInserts before its first
        // page arrives.
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class,
                new Intent(app, MasterActivity.class).putExtra("type", "Dynamic").putExtra("menu", menus[1])).setup().get();
        checkInserts(activity.<RecyclerView>findViewById(R.id.master_list).getAdapter());
        assertTrue(screenText(activity.getWindow().getDecorView()).startsWith("Projects"));
        // Six projects: a page of 5 (&paged=1), then the sixth (&paged=2) as the list scrolls.
        RecyclerView list = listOf(activity, 5);
        // The sixth project comes from the page-2 request, made only after listOf has scrolled to
        // row 5.
        waitFor(() -> list.getAdapter().getItemCount() >= 6);
        idle();
        // Exactly 6 shows that page 2 was appended once and was not merged twice.
        assertEquals(6, list.getAdapter().getItemCount());
        // A project row shows the name, the status as sent, and the scheme after "Scheme:".
        assertTrue(screenText(row(list, 0)).startsWith("Kanke Road Widening\nrunning\nScheme: PMGSY"));
        assertTrue(screenText(row(list, 5)).startsWith("Dhanbad Bypass"));

        // Row 2 is Bariatu Health Centre; a Dynamic details Intent carries the raw record as a
        // JSON string together with the menu it came from.
        row(list, 2).performClick();
        Intent details = opened(activity, DetailsActivity.class);
        assertEquals("Dynamic", details.getStringExtra("type"));
        assertEquals("Bariatu Health Centre", new JSONObject(details.getStringExtra("jsonObject")).getString("project_title"));
        // The slug "project" identifies the kind of record the details screen receives.
        assertEquals("project", ((Menu) details.getParcelableExtra("menu")).getSlug());
    }
}
