/*
 * Clicks the link views tagged 1 to 4 on MainActivity and on MapActivity and checks the Intent
 * each one starts: utilities, e-services, the map or Information Center, and broadcasts. From the
 * map the lists are also started and waited on until rows load. The Information Center grid is
 * opened from its tile and shown once with an empty item list. startMap waits for the map's
 * menuList before any link is tapped, and nextScreen skips component-less Intents so that a check
 * reaches the screen behind the permission request.
 */
package com.taltavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Menu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The other links of MainActivity and MapActivity, and the Information Center grid. */
public class OtherLinksJobTest extends AppTest {

    @Test
    public void homeLinksOpenUtilitiesEServiceMapAndBroadcast() {
        // The location is set before MainActivity starts so that link 1 can pass it as lat and
        // lng.
        deviceAt(23.35, 85.33);
        Utils.saveMobileNumber(app, CITIZEN);
        MainActivity home = start(MainActivity.class);
        RecyclerView grid = home.findViewById(R.id.main_grid_list);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0));
        // The link views are found by tag under the grid's parent, not inside the grid itself.
        View screen = (View) grid.getParent();

        screen.findViewWithTag("1").performClick();
        Intent utilities = next(home);
        assertEquals(MasterActivity.class.getName(), utilities.getComponent().getClassName());
        assertEquals("Utility", utilities.getStringExtra("type"));
        // The coordinates arrive as strings and are parsed back for the comparison.
        assertEquals(23.35, Double.parseDouble(utilities.getStringExtra("lat")), 1e-9);
        assertEquals(85.33, Double.parseDouble(utilities.getStringExtra("lng")), 1e-9);

        screen.findViewWithTag("2").performClick();
        Intent eService = next(home);
        assertEquals("Dynamic", eService.getStringExtra("type"));
        Menu webDirectory = eService.getParcelableExtra("menu");
        assertEquals("web_directory", webDirectory.getSlug());
        // The e-service endpoint carries the mobile number saved above, so the list it opens
        // belongs to this user.
        assertTrue(webDirectory.getEndpoint().contains("mobilenumber=" + CITIZEN));

        screen.findViewWithTag("3").performClick();
        assertEquals(MapActivity.class.getName(), next(home).getComponent().getClassName());

        screen.findViewWithTag("4").performClick();
        Intent broadcast = next(home);
        assertEquals("Dynamic", broadcast.getStringExtra("type"));
        assertEquals("notice", ((Menu) broadcast.getParcelableExtra("menu")).getSlug());
    }

    @Test
    public void mapLinksOpenListsThatLoadAndInformationCenter() {
        loggedInAs(CITIZEN);
        MapActivity map = startMap();
        View links = map.findViewById(android.R.id.content);

        // No device location yet: Utilities asks the user to wait.
        links.findViewWithTag("1").performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait, we are getting your location"));

        links.findViewWithTag("2").performClick();
        // The Intent behind the permission request is started as a real MasterActivity to prove
        // the list loads rows.
        String eServices = rowsOf(start(MasterActivity.class, nextScreen(map)));
        assertTrue(eServices, eServices.contains("Caste Certificate") && eServices.contains("Land Records"));

        links.findViewWithTag("4").performClick();
        String broadcasts = rowsOf(start(MasterActivity.class, nextScreen(map)));
        // Broadcast rows are recognised by their "Dept: " prefix, so notices added on top do not
        // break the check.
        assertTrue(broadcasts, broadcasts.contains("Dept: ")); // notice rows (other tests may add notices on top)

        links.findViewWithTag("3").performClick();
        Intent center = nextScreen(map);
        assertEquals(MasterGridActivity.class.getName(), center.getComponent().getClassName());
        ArrayList<Menu> items = center.getParcelableArrayListExtra("items");
        assertEquals("Phone Directory", items.get(0).getName());
        // The Information Center gets three menu items, with Phone Directory first.
        assertEquals(3, items.size());
    }

    @Test
    public void informationCenterTileOpensItsList() {
        loggedInAs(CITIZEN);
        MapActivity map = startMap();
        map.findViewById(android.R.id.content).findViewWithTag("3").performClick();
        MasterGridActivity center = start(MasterGridActivity.class, nextScreen(map));
        RecyclerView grid = center.findViewById(R.id.master_grid_list);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Exactly one item decoration is attached to the grid.
        assertEquals(1, grid.getItemDecorationCount());
        String tiles = screenText(grid);
        assertTrue(tiles, tiles.contains("Phone Directory") && tiles.contains("e-Services"));
        // With tiles present, the empty text stays hidden.
        assertEquals(View.GONE, center.findViewById(R.id.master_grid_list_emptylist).getVisibility());

        rowWith(grid, "Projects").performClick();
        Intent list = next(center);
        assertEquals("Dynamic", list.getStringExtra("type"));
        assertEquals("project", ((Menu) list.getParcelableExtra("menu")).getSlug());
        // The tile's Intent is started for real to see project rows load.
        String rows = rowsOf(start(MasterActivity.class, list));
        assertTrue(rows, rows.contains("Kanke Road Widening") && rows.contains("Scheme: PMGSY"));

        // An empty menu list shows the grid's empty text instead of tiles.
        Intent empty = new Intent(center.getIntent()).putExtra("items", new ArrayList<Menu>());
        // Copying the centre's Intent keeps its other extras and replaces only items.
        MasterGridActivity none = start(MasterGridActivity.class, empty);
        assertEquals(View.VISIBLE, none.findViewById(R.id.master_grid_list_emptylist).getVisibility());
    }

    /** MapActivity started as MainActivity starts it, once it has loaded the menus. */
    private MapActivity startMap() {
        Intent intent = new Intent(app, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MapActivity map = start(MapActivity.class, intent);
        // Waiting on menuList keeps link taps from running before the menus have loaded.
        assertTrue(waitFor(() -> map.menuList != null));
        return map;
    }

    /** The next screen started, past the system's permission request. */
    private static Intent nextScreen(android.app.Activity activity) {
        Intent intent = next(activity);
        while (intent != null && intent.getComponent() == null) intent = next(activity);
        return intent;
    }

    /** The rows a MasterActivity shows once its list has loaded. */
    private static String rowsOf(MasterActivity master) {
        RecyclerView list = master.findViewById(R.id.master_list);
        // Waiting for more than one row, then idling, lets the rows bind before their text is
        // read.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 1));
        idle();
        return screenText(list);
    }
}
