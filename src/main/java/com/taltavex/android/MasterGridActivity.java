/*
 * Shows the Menu list from the "items" extra as a three-column grid and opens MasterActivity in
 * Dynamic mode for the tapped entry. Each Menu is reduced to a Generic holding its name and icon
 * for the adapter, while the original list is kept so a click position maps back to the full Menu.
 */
package com.taltavex.android;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltavex.android.adapter.GenericGridAdapter;
import com.taltavex.android.custom.MyActivity;
import com.taltavex.android.custom.MyRecyclerView;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Generic;
import com.taltavex.android.model.Menu;

import java.util.ArrayList;
import java.util.List;

public class MasterGridActivity extends MyActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_master_grid;
    }

    @Override
    protected String getToolbarTitle() {
        return "Information Center";
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<Generic> generics = new ArrayList<>();
        // MapActivity starts this screen only with a non-empty list; a missing extra would give
        // null and the loop below would throw.
        final ArrayList<Menu> menus = getIntent()
                .getParcelableArrayListExtra("items");

        // Generics are built in the same order as menus, so adapter position i refers to
        // menus.get(i).
        for (Menu m : menus)
            generics.add(new Generic(m.getName(), m.getIcon()));

        MyRecyclerView recyclerView =
                findViewById(R.id.master_grid_list);

        recyclerView.setEmptyView(findViewById(R.id.master_grid_list_emptylist));

        RecyclerView.ItemDecoration
                itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(
                    Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                // The same spacing is applied on all four sides, so two neighbouring items end up
                // two spaces apart and the outer edges get one space.
                int space = Utils.getDpFromDimen(parent.getContext(),
                        R.dimen._10sdp);
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
                outRect.top = space;
            }
        };
        recyclerView.addItemDecoration(itemDecoration);

        GridLayoutManager layoutManager
                = new GridLayoutManager(myContext, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        GenericGridAdapter adapter = new GenericGridAdapter(myContext, generics);
        adapter.setCallback(new GenericGridAdapter.Callback() {
            @Override
            public void onItemClicked(int i) {
                // The click index is the adapter position, which matches the index in menus
                // because both lists share the same order.
                Menu menu = menus.get(i);
                Intent i2 = new Intent(myContext, MasterActivity.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i2.putExtra("type", "Dynamic");
                i2.putExtra("menu", menu);
                startActivity(i2);
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
