package com.taltavex.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltavex.android.adapter.GenericAdapter;
import com.taltavex.android.custom.EndlessRecyclerViewScrollListener;
import com.taltavex.android.custom.MyRecyclerView;
import com.taltavex.android.model.Generic;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the paged lists rest on: endless paging and MyRecyclerView's empty view. */
public class ListRulesTest extends AppTest {

    private final List<Generic> rows = new ArrayList<>();
    private final List<Integer> pages = new ArrayList<>();

    private void addRows(GenericAdapter adapter, int count) {
        int start = rows.size();
        for (int i = 0; i < count; i++) rows.add(new Generic("Row " + (start + i), "subtitle", "desc", ""));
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
        list.scrollBy(0, 100);
        assertEquals(Arrays.asList(), pages);

        list.scrollBy(0, 100000);
        assertEquals(Arrays.asList(1), pages);
        // More scrolling before page 1's rows arrive asks nothing more.
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        assertEquals(Arrays.asList(1), pages);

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
    public void emptyViewFollowsTheRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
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
        assertEquals(View.VISIBLE, empty.getVisibility());

        addRows(adapter, 2);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, list.getChildCount());

        rows.clear();
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
