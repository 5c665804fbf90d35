/*
 * Builds each model that the app puts into Intents from the server's JSON, writes it into a Parcel
 * and reads it back through roundTrip, which compares the two sides through their Gson output.
 * Project's raw JSON string and Utility's meta object are set by hand after parsing. The meta
 * object is compared separately, since the Gson comparison does not cover it.
 */
package com.taltavex.android;

import static com.taltavex.android.DetailsJobTest.entry;
import static com.taltavex.android.MasterListJobsTest.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltavex.android.model.Menu;
import com.taltavex.android.model.Notice;
import com.taltavex.android.model.Project;
import com.taltavex.android.model.ProjectComment;
import com.taltavex.android.model.SearchParam;
import com.taltavex.android.model.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The models that travel in Intents come back from a Parcel with every field in its place. */
public class ModelParcelTest extends AppTest {

    /**
     * serializeNulls writes null fields too, so both JSON strings list every field Gson knows and
     * a field lost in the parcel shows up as a difference.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    @SuppressWarnings("unchecked")
    private <T extends Parcelable> T roundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable also records the class name, which readParcelable needs in order to find
        // the CREATOR.
        parcel.writeParcelable(value, 0);
        // The read must start from position 0; without rewinding, readParcelable would begin after
        // the data just written.
        parcel.setDataPosition(0);
        // The value's own class loader lets the parcel resolve the model class by name.
        T back = parcel.readParcelable(value.getClass().getClassLoader());
        parcel.recycle();
        // A distinct instance shows the value was rebuilt from the parcel rather than passed
        // through.
        assertNotSame(value, back);
        // Every field Gson sees (all but Utility's meta) compares by value.
        assertEquals(gson.toJson(value), gson.toJson(back));
        return back;
    }

    @Test
    public void modelsSurviveTheParcelsIntentsCarry() throws Exception {
        JSONObject projectJson = entry(new JSONObject(fetch("projectByCatDeptStatus/v2/projects?category_id=21&department_id=11&status=running"))
                .getJSONArray("projects"), "project_ID", "101");
        Project project = gson.fromJson(projectJson.toString(), Project.class);
        // The raw JSON is stored after parsing and compared whole after the trip, below.
        project.setJsonObject(projectJson.toString());
        Project projectBack = roundTrip(project);
        // Latitude is a double, hence the 1e-9 tolerance.
        assertEquals(23.3441, projectBack.getProjectInfo().getLatitude(), 1e-9);
        assertEquals("1", projectBack.getProjectInfo().getVerified());
        // Index 1 checks that the second progress record, not only the first, keeps its values.
        assertEquals("55", projectBack.getProjectProgressArray()[1].getPhysicalProgress());
        assertEquals("Drain along the road is blocked.", projectBack.getProjectCommentArray()[0].getUserComment());
        assertEquals("Roads", projectBack.getCategory());
        assertEquals(projectJson.toString(), projectBack.getJsonObject());

        JSONObject noticeJson = entry(new JSONObject(fetch("listAndAddNotice/v2/notice?mobilenumber=" + CITIZEN)).getJSONArray("notices"), "notice_ID", "801");
        assertEquals(noticeJson.getString("downloadable_link"), roundTrip(gson.fromJson(noticeJson.toString(), Notice.class)).getDownloadLink());

        JSONObject commentJson = entry(new JSONArray(fetch("commentsByUser/v2/feedback?mobilenumber=" + CITIZEN)), "comment_ID", "702");
        assertEquals("Bariatu", roundTrip(gson.fromJson(commentJson.toString(), ProjectComment.class)).getCommentAddress());

        JSONObject menuJson = entry(new JSONArray(fetch("sidebar/v2/menu?mobilenumber=" + CITIZEN)), "post_type", "web_directory");
        Menu menu = roundTrip(gson.fromJson(menuJson.toString(), Menu.class));
        assertEquals("web_directory", menu.getSlug());
        // Booleans such as pagination must survive the parcel, not only strings.
        assertEquals(true, menu.isPagination());

        // SearchParam is built directly from an id and a name, with no server answer.
        assertEquals("Health", roundTrip(new SearchParam("13", "Health")).getName());

        // Utilities sit inside the first element's searcheddata.values array, as the nearby
        // endpoint nests them.
        JSONObject utilityJson = entry(new JSONArray(fetch("nearbyUtility/v2/choice?mylat=23.35&mylong=85.33&search_radius=15&pagenumber=1"))
                .getJSONObject(0).getJSONObject("searcheddata").getJSONArray("values"), "name", "Police Station Kotwali");
        Utility utility = gson.fromJson(utilityJson.toString(), Utility.class);
        // meta_data is set as a JSONObject by hand and compared below through toString, because
        // the Gson comparison in roundTrip does not cover it.
        utility.setMeta(utilityJson.getJSONObject("meta_data"));
        Utility utilityBack = roundTrip(utility);
        assertEquals(utilityJson.getJSONObject("meta_data").toString(), utilityBack.getMeta().toString());
        assertEquals(utilityJson.getString("distance"), utilityBack.getDistance());
    }
}
