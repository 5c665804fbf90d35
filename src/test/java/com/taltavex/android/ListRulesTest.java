/*
 * Builds bare Activities with Robolectric and attaches the app's list parts to plain views, so
 * their rules are checked without any screen or server. The rows and pages fields are shared
 * within a test: rows is the adapter's backing list, which addRows extends before announcing the
 * insert and running the looper, and pages records each page number the endless listener asks for.
 * Very large scrolls reach the end of the list, where the listener decides whether to ask for
 * another page. One view holder is bound to several items in turn to check that a recycled row
 * keeps nothing of its last item.
 */
package com.taltavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltavex.android.adapter.GenericAdapter;
import com.taltavex.android.adapter.HomeGridAdapter;
import com.taltavex.android.custom.EndlessRecyclerViewScrollListener;
import com.taltavex.android.custom.MyRecyclerView;
import com.taltavex.android.model.Generic;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the lists rest on: endless paging, MyRecyclerView's empty view and recycled rows. */
public class ListRulesTest extends AppTest {

    /**
     * Backing list given to each adapter; a change to it shows in the list only after a matching
     * notify call.
     */
    private final List<Generic> rows = new ArrayList<>();
    /**
     * Page numbers passed to onLoadMore, in the order they were asked.
     */
    private final List<Integer> pages = new ArrayList<>();

    private void addRows(GenericAdapter adapter, int count) {
        int start = rows.size();
        // Titles continue the numbering: after 20 rows, a second call of 20 adds Row 20 to Row 39.
        for (int i = 0; i < count; i++) rows.add(new Generic("Row " + (start + i), "subtitle", "desc", ""));
        // Only the new range is announced, as a screen appending a page would do.
        adapter.notifyItemRangeInserted(start, count);
        idle();
    }

    @Test
    public void endlessScrollAsksEachPageOnceInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        GenericAdapter adapter = new GenericAdapter(activity, rows);
        list.setAdapter(adapter);
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                pages.add(page);
            }
        };
        list.addOnScrollListener(listener);
        activity.setContentView(list);
        addRows(adapter, 20); // the screen's own first load
        // A short scroll leaves the end far away, so no page is asked.
        list.scrollBy(0, 100);
        assertEquals(Arrays.asList(), pages);

        // Scrolling past the end of the 20 rows asks for page 1, the page after the first load.
        list.scrollBy(0, 100000);
        assertEquals(Arrays.asList(1), pages);
        // More scrolling before page 1's rows arrive asks nothing more.
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        assertEquals(Arrays.asList(1), pages);

        // Once page 1's rows arrive the count grows, so the next scroll to the end asks for page
        // 2.
        addRows(adapter, 20);
        list.scrollBy(0, 100000);
        assertEquals(Arrays.asList(1, 2), pages);

        // A new search empties the list and resets the listener: counting starts again at 1.
        rows.clear();
        listener.resetState();
        adapter.notifyDataSetChanged();
        addRows(adapter, 20);
        list.scrollBy(0, 100000);
        assertEquals(Arrays.asList(1, 2, 1), pages);
    }

    @Test
    public void recycledRowsShowOnlyTheirNewItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        Generic full = new Generic("Kanke Road", "Roads", "PMGSY", "");
        full.setDesc2("running");
        full.setStatus2("12 km");
        full.setIcon1("false");
        full.setIcon2("faw-map-marker");
        Generic unknownIcon = new Generic("Kanke Road", "Roads", "PMGSY", "");
        unknownIcon.setIcon1("faw-no-such-icon");
        rows.addAll(Arrays.asList(full, new Generic("", "", "", ""), unknownIcon));
        GenericAdapter adapter = new GenericAdapter(activity, rows);
        // One holder is bound three times, as a recycled row would be, so each bind must clear
        // whatever the previous item set.
        GenericAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        ImageView icon1 = holder.itemView.findViewById(R.id.generic_icon1);
        adapter.onBindViewHolder(holder, 0);
        // screenText puts a newline after each visible text, and fields left unset add no line.
        assertEquals("Kanke Road\nRoads\nPMGSY\nrunning\n12 km\n", screenText(holder.itemView));
        assertNotNull(icon1.getDrawable());

        // An item with nothing set: nothing of the last one stays.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", screenText(holder.itemView));
        assertEquals(View.GONE, icon1.getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.generic_icon2).getVisibility());

        // Texts show again; an icon name that names no icon leaves the image empty.
        adapter.onBindViewHolder(holder, 2);
        assertEquals("Kanke Road\nRoads\nPMGSY\n", screenText(holder.itemView));
        assertNull(icon1.getDrawable());

        // The grid adapter gets the same check: binding an unknown icon after a known one must
        // leave the tile's image empty.
        HomeGridAdapter grid = new HomeGridAdapter(activity, Arrays.asList(new Generic("Phone Directory", "faw-phone"),
                new Generic("Tenders", "faw-no-such-icon")));
        HomeGridAdapter.ViewHolder tile = grid.onCreateViewHolder(parent, 0);
        grid.onBindViewHolder(tile, 0);
        grid.onBindViewHolder(tile, 1);
        assertNull(((ImageView) tile.itemView.findViewById(R.id.item_grid_generic_icon)).getDrawable());
    }

    @Test
    public void emptyViewFollowsTheRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        // The empty view follows the adapter's notify calls: shown while there are no rows and
        // hidden once rows exist.
        MyRecyclerView list = new MyRecyclerView(activity);
        TextView empty = new TextView(activity);
        empty.setText("No records found");
        frame.addView(list);
        frame.addView(empty);
        activity.setContentView(frame);
        list.setLayoutManager(new LinearLayoutManager(activity));
        GenericAdapter adapter = new GenericAdapter(activity, rows);
        list.setAdapter(adapter);
        list.setEmptyView(empty);
        // Setting the empty view on an adapter with no rows shows it at once, before any notify.
        assertEquals(View.VISIBLE, empty.getVisibility());

        addRows(adapter, 2);
        assertEquals(View.GONE, empty.getVisibility());
        // Two children: both added rows are laid out.
        assertEquals(2, list.getChildCount());

        rows.clear();
        // notifyDataSetChanged after clearing is enough to show the empty view again.
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
