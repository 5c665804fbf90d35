/*
 * Runs MainActivity under Robolectric for a citizen number and an admin number saved before start,
 * and waits with waitFor until the server answers have filled the grid, marquee, banner slider and
 * drawer. It then checks what the screen saved through Utils and which screen each tap starts. The
 * helpers read the built screen: the slider's pager, dialogs found by their text, and the drawer's
 * primary items, which clickDrawerItem scrolls to and taps. The loops here rely on next returning
 * each started intent once and then null, so a test reads starts in the order they happened. The
 * last test replaces RESTClient.client with Unreachable to see how home behaves offline with and
 * without cached copies.
 */
package com.taltavex.android;

import static com.taltavex.android.MasterListJobsTest.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.taltavex.android.helper.RESTClient;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Menu;
import com.taltavex.android.model.SearchParam;

import org.json.JSONObject;
import org.junit.Test;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MainActivity's home screen and drawer, started after login with the number saved. */
public class HomeJobTest extends AppTest {

    @Test
    public void homeSavesCitizenAndShowsBannersMenusAndNotices() {
        Utils.saveMobileNumber(app, CITIZEN);
        MainActivity home = start(MainActivity.class);
        RecyclerView grid = home.findViewById(R.id.main_grid_list);
        TextView marquee = home.findViewById(R.id.main_marquee_text);
        // All conditions are waited on together because the grid, marquee, slider and saved radius
        // are filled by separate asynchronous answers, and one wait for a single part could leave
        // the others half built when the assertions below run.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3
                && marquee.getText().length() > 0 && slides(home) == 2 && Utils.loadGeoFenceRadius(app) == 500));

        // These are the values home saved from the login check for CITIZEN: a non-admin subscriber
        // with one jurisdiction and one geofence location.
        assertEquals(1, Utils.loadUserId(app));
        assertEquals("subscriber", Utils.loadUserRoleName(app));
        assertFalse(Utils.loadIsAdmin(app));
        assertEquals("Kanke", Utils.loadUserJurisdiction(app));
        assertEquals(1, Utils.loadGeoFenceLocations(app).size());
        // Compared with a 1e-9 tolerance because the latitude is a double.
        assertEquals(23.422, Utils.loadGeoFenceLocations(app).get(0).latitude, 1e-9);
        // The expected text ends in " | ", so in the marquee the notice is followed by that
        // separator.
        assertTrue(marquee.getText().toString().contains("Water supply shutdown on Sunday | "));
        assertEquals(View.VISIBLE, marquee.getVisibility());
        assertEquals(1, grid.getItemDecorationCount());
        assertTrue(screenText(grid).contains("Phone Directory"));
        assertNull(dialog("new version")); // the server's 1.0 is not newer than the app's 1.0

        // The started intent carries the tapped tile's Menu as a parcelable, which is why its name
        // and slug can be checked against the e-Services tile.
        rowWith(grid, "e-Services").performClick();
        Intent list = next(home);
        assertEquals(MasterActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Dynamic", list.getStringExtra("type"));
        Menu menu = list.getParcelableExtra("menu");
        assertEquals("e-Services", menu.getName());
        assertEquals("web_directory", menu.getSlug());
    }

    @Test
    public void homeSavesAdminAndShowsServerUpdateAndNoticeDialogs() {
        // The settings object is edited in place for this test only; saved is a deep copy, so the
        // original values survive the edits and can be put back.
        JsonObject settings = backend().settings();
        JsonObject saved = settings.deepCopy();
        // 1.1 is newer than the app's version, so the update dialog appears, and a non-empty
        // notice shows in a dialog of its own.
        settings.addProperty("citizen_app_version", "1.1");
        settings.addProperty("citizen_app_notice", "Offices closed on Friday");
        MainActivity home;
        // The try/finally restores the settings even when the wait fails, so later tests get the
        // usual answers.
        try {
            Utils.saveMobileNumber(app, ADMIN);
            home = start(MainActivity.class);
            assertTrue(waitFor(() -> dialog("new version") != null && dialog("Offices closed on Friday") != null));
        } finally {
            // add puts back the saved JsonElement; if a key was absent before, get returns null
            // and Gson stores a JSON null under that key.
            settings.add("citizen_app_version", saved.get("citizen_app_version"));
            settings.add("citizen_app_notice", saved.get("citizen_app_notice"));
        }
        // The admin's id, role, two jurisdictions, two geofence locations and name all come from
        // the login check for ADMIN.
        assertEquals(2, Utils.loadUserId(app));
        assertTrue(Utils.loadIsAdmin(app));
        assertEquals("administrator", Utils.loadUserRoleName(app));
        assertEquals("Ranchi Sadar, Namkum", Utils.loadUserJurisdiction(app));
        assertEquals(2, Utils.loadGeoFenceLocations(app).size());
        assertEquals("Vikram Munda", Utils.loadName(app));
        // Unlike the citizen run, the marquee is hidden here.
        assertEquals(View.GONE, home.findViewById(R.id.main_marquee_text).getVisibility());

        // Accepting the update finishes home and starts a view intent whose data is the market URI
        // for this package.
        dialog("new version").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(home.isFinishing());
        assertEquals("market://details?id=" + app.getPackageName(), next(home).getDataString());
    }

    @Test
    public void loginCheckWithoutJurisdictionsOrLoginObjectStillShowsHome() throws Exception {
        Utils.saveMobileNumber(app, CITIZEN);
        // A stale jurisdiction is saved first, so the test can see it replaced when the answer
        // lacks block_panchayat.
        Utils.saveUserJurisdiction(app, "Old area");
        // fetch, from MasterListJobsTest, gets the usual answer for the citizen; it is edited and
        // served back for the same path through serverAnswers.
        JSONObject answer = new JSONObject(fetch("loginRegisterValidate/v2/user?mobilenumber=" + CITIZEN));
        answer.getJSONObject("userdata").remove("block_panchayat");
        serverAnswers("loginRegisterValidate/v2/user", 200, answer.toString());
        RecyclerView grid = start(MainActivity.class).findViewById(R.id.main_grid_list);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3));
        // Without block_panchayat the jurisdiction is saved as an empty string instead of keeping
        // "Old area", while the user id is still saved.
        assertEquals("", Utils.loadUserJurisdiction(app));
        assertEquals(1, Utils.loadUserId(app));

        // No login object: home is built from what was saved, as when the check fails.
        serverAnswers("loginRegisterValidate/v2/user", 200, "{\"code\":\"busy\",\"message\":\"Try again later\"}");
        RecyclerView again = start(MainActivity.class).findViewById(R.id.main_grid_list);
        assertTrue(waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 3));
    }

    @Test
    public void unverifiedNumberIsSentBackToLogin() {
        Utils.saveMobileNumber(app, "9876543104");
        MainActivity home = start(MainActivity.class);
        // Home finishes itself rather than showing, so the wait polls isFinishing; the number is
        // cleared and login is started.
        assertTrue(waitFor(home::isFinishing));
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertNull(Utils.loadMobileNumber(app));
    }

    @Test
    public void citizenDrawerOpensFeedbacksMenusAndLogsOut() {
        Utils.saveMobileNumber(app, CITIZEN);
        MainActivity home = start(MainActivity.class);
        // Logout is the last drawer item, so seeing it means the drawer has been built.
        assertTrue(waitFor(() -> drawerNames(home).contains("Logout")));
        // drawerNames keeps only primary items, so this is the order of the named entries alone.
        assertEquals(Arrays.asList("My Feedbacks", "Utilities", "Phone Directory", "Projects", "e-Services",
                "About", "Profile", "Logout"), drawerNames(home));

        clickDrawerItem(home, "My Feedbacks");
        Intent feedbacks = next(home);
        assertEquals(MasterActivity.class.getName(), feedbacks.getComponent().getClassName());
        assertEquals("Feedback", feedbacks.getStringExtra("type"));

        clickDrawerItem(home, "Projects");
        Intent projects = next(home);
        assertEquals("Dynamic", projects.getStringExtra("type"));
        assertEquals("project", ((Menu) projects.getParcelableExtra("menu")).getSlug());

        // No location permission yet: Utilities asks the user to wait instead of opening.
        clickDrawerItem(home, "Utilities");
        assertNull(next(home));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait, we are getting your location"));

        // Logout starts login, clears the saved number and finishes home.
        clickDrawerItem(home, "Logout");
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertNull(Utils.loadMobileNumber(app));
        assertTrue(home.isFinishing());
    }

    @Test
    public void adminDrawerOpensProgressReportAndNotices() {
        Utils.saveMobileNumber(app, ADMIN);
        MainActivity home = start(MainActivity.class);
        // The wait also covers deptList, since the report and notice intents below must carry a
        // filled department list.
        assertTrue(waitFor(() -> drawerNames(home).contains("Logout") && !home.deptList.isEmpty()));
        assertEquals(Arrays.asList("Project Progress", "Notice", "About", "Profile", "Logout"), drawerNames(home));

        clickDrawerItem(home, "Project Progress");
        Intent report = next(home);
        assertEquals(MasterActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("Report", report.getStringExtra("type"));
        // Each of the three search lists must be passed and non-empty; the extra's name is the
        // assertion message, so a failure says which one.
        for (String extra : new String[]{"categoryList", "deptList", "financialYearList"}) {
            ArrayList<SearchParam> values = report.getParcelableArrayListExtra(extra);
            assertFalse(extra, values == null || values.isEmpty());
        }

        clickDrawerItem(home, "Notice");
        Intent notices = next(home);
        assertEquals("Notice", notices.getStringExtra("type"));
        ArrayList<SearchParam> departments = notices.getParcelableArrayListExtra("deptList");
        assertEquals("Road Construction", departments.get(1).getName());
    }

    @Test
    public void unreachableServerShowsCachedCopiesOnceElseTheErrorPage() throws IOException {
        Utils.saveMobileNumber(app, CITIZEN);
        MainActivity caching = start(MainActivity.class);
        // The first start is waited on until slider, departments and drawer are loaded, so each
        // has been cached before the server goes away.
        assertTrue(waitFor(() -> slides(caching) == 2 && !caching.deptList.isEmpty() && drawerNames(caching).contains("Logout")));

        // AppTest puts the app's client back after the test.
        Unreachable offline = new Unreachable();
        // From here every request goes to the closed port and fails.
        RESTClient.client = offline;
        MainActivity home = start(MainActivity.class);
        TextView marquee = home.findViewById(R.id.main_marquee_text);
        assertTrue("cached copies", waitFor(() -> slides(home) == 2 && !home.deptList.isEmpty()
                && drawerNames(home).contains("Logout") && marquee.getText().length() > 0));
        // idle runs any queued work, so a retry or an error-page start that follows the cached
        // copies happens before the checks.
        idle();
        assertFalse("no error page", startedError(home));
        // Exactly six requests: a screen that sent its requests again on failure would push this
        // count up toward Unreachable's limit of 30.
        assertEquals("the login check and the five home requests, once", 6, offline.sent);
        // The offline screen must match the cached one item for item.
        assertEquals(drawerNames(caching), drawerNames(home));
        assertEquals(caching.deptList.size(), home.deptList.size());
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.main_grid_list)).getAdapter().getItemCount());

        // Nothing cached: the error page.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing all preferences also drops the saved number, so it is saved again before the
        // start.
        Utils.saveMobileNumber(app, CITIZEN);
        // A fresh Unreachable, so its count starts again at zero.
        RESTClient.client = new Unreachable();
        MainActivity uncached = start(MainActivity.class);
        assertTrue("error page", waitFor(() -> startedError(uncached)));
    }

    /**
     * A client whose requests go through a proxy port where nothing listens. It counts them, and
     * drops all after the 30th, so that a screen that sends its requests again on each failure
     * cannot keep the main looper busy for ever.
     */
    private static class Unreachable extends AsyncHttpClient {
        /**
         * Requests passed to sendRequest so far, including the ones dropped past 30.
         */
        int sent;

        Unreachable() throws IOException {
            // setProxy routes every request, whatever its URL, to this local port.
            setProxy("127.0.0.1", closedPort());
        }

        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                                            String contentType, ResponseHandlerInterface handler, Context context) {
            // The count is raised before the check, so requests 1 to 30 are sent and from the 31st
            // on null is returned with nothing sent.
            return ++sent > 30 ? null : super.sendRequest(client, httpContext, request, contentType, handler, context);
        }
    }

    /** Whether the screen has opened the error page, among the screens it started so far. */
    private static boolean startedError(MainActivity home) {
        boolean error = false;
        // Reads every remaining start, not just the first, since the error page may follow other
        // starts; all of them are consumed.
        for (Intent started; (started = next(home)) != null; ) {
            // An intent with no component, such as an implicit one, counts as not the error page.
            error |= ErrorActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName());
        }
        return error;
    }

    /** Slides in the banner slider, read from its pager. */
    private static int slides(MainActivity home) {
        ViewPagerEx pager = home.findViewById(R.id.slider).findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // getRealCount is used because the infinite adapter's own count is not the number of
        // slides.
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
    }

    /**
     * Returns the first shown MaterialDialog whose content text contains this text, or null;
     * dialogs that are dismissed or have no content view are skipped.
     */
    private static MaterialDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null
                    && ((MaterialDialog) d).getContentView().getText().toString().contains(text)) {
                return (MaterialDialog) d;
            }
        }
        return null;
    }

    /**
     * Names of the drawer's primary items in drawer order; items of other kinds are left out.
     */
    private static List<String> drawerNames(MainActivity home) {
        List<String> names = new ArrayList<>();
        for (IDrawerItem item : home.navBody.getDrawerItems()) {
            if (item instanceof PrimaryDrawerItem) names.add(((PrimaryDrawerItem) item).getName().getText());
        }
        return names;
    }

    /** Opens the drawer, scrolls its list until the item shows, and taps it. */
    private static void clickDrawerItem(MainActivity home, String name) {
        while (next(home) != null) ; // earlier starts, e.g. the location permission request
        // Rows of a RecyclerView exist only after layout, hence idle after opening the drawer and
        // again after scrolling to the top.
        home.navBody.openDrawer();
        idle();
        RecyclerView list = home.navBody.getRecyclerView();
        // Starting from the top makes the search the same whatever an earlier click left scrolled.
        list.scrollToPosition(0);
        idle();
        View item = visibleRow(list, name);
        // Up to 20 steps of 100 pixels, 2000 in all, before the assertion reports the name as
        // missing.
        for (int i = 0; item == null && i < 20; i++) {
            list.scrollBy(0, 100);
            item = visibleRow(list, name);
        }
        assertNotNull(name, item);
        // idle lets the click's start or toast happen before the caller reads it.
        item.performClick();
        idle();
    }

    /** The row on screen in a list that shows this text. */
    private static View visibleRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The text may sit anywhere inside the row; the row itself is returned so the click
            // reaches the row's listener.
            if (viewWithText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }
}
