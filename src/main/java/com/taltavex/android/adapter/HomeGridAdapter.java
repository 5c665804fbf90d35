/*
 * Shows Generic items as coloured home tiles using the item_grid_generic layout. Each tile has a
 * title, a white icon named by the subtitle, and a background taken in turn from a fixed list of
 * 15 colours. The colour index is kept in the adapter and moves on with every bind, so colours
 * follow the order in which rows are bound rather than their positions. Taps go to an optional
 * Callback with the adapter position.
 */
package com.taltavex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavex.android.R;
import com.taltavex.android.model.Generic;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;

public class HomeGridAdapter extends RecyclerView.Adapter<HomeGridAdapter.ViewHolder> {


    /**
     * Index of the next background colour. It is shared by all rows and advanced on every bind.
     */
    int colorPos = 0;
    List<Generic> genericList;
    Context context;
    /**
     * Stays null until setCallback is called, and taps are ignored until then.
     */
    Callback callback;

    public HomeGridAdapter(Context context, List<Generic> genericList) {
        this.genericList = genericList;
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_generic, parent, false);
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Generic generic = genericList.get(position);

        holder.titleTextView.setText(generic.getTitle());

        // Here the subtitle holds the Iconics icon name, not display text.
        IIcon icon = new IconicsDrawable(context, generic.getSubtitle()).getIcon();
        // An unknown icon name gives null, and the tile shows no icon.
        if (icon != null) {
            holder.iconImageView.setImageDrawable(new IconicsDrawable(context).icon(icon)
                    .color(Color.WHITE)
                    .sizeRes(R.dimen._20sdp));
        } else {
            // Cleared so a reused tile does not keep the previous item's icon.
            holder.iconImageView.setImageDrawable(null);
        }

        // The array is rebuilt on every bind, and its entry order is the order in which tiles
        // receive the colours.
        int[] colors = new int[]{
                                    Color.parseColor("#ed5138"),
                                    Color.parseColor("#43bb01"),
                                    Color.parseColor("#00bcbb"),
                                    Color.parseColor("#ec9d36"),
                                    Color.parseColor("#38cded"),
                                    Color.parseColor("#ec8c36"),
                                    Color.parseColor("#ea39ec"),
                                    Color.parseColor("#ec3796"),
                                    Color.parseColor("#08b9bf"),
                                    Color.parseColor("#068625"),
                                    Color.parseColor("#cb0260"),
                                    Color.parseColor("#98cb02"),
                                    Color.parseColor("#ff8901"),
                                    Color.parseColor("#b802a4"),
                                    Color.parseColor("#06a4ff"),
                                };

        // The index wraps after the last entry: binds 1 to 15 take entries 0 to 14, and bind 16
        // takes entry 0 again.
        if(colorPos >= colors.length) {
            colorPos = 0;
        }

        // A row that is bound again, for example after scrolling back, gets the next colour in
        // turn rather than the one it had before.
        holder.rootLayout.setBackgroundColor(colors[colorPos]);
        colorPos++;

    }

    @Override
    public int getItemCount() {
        return genericList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView titleTextView;
        final ImageView iconImageView;
        final LinearLayout rootLayout;

        final HomeGridAdapter adapter;

        public ViewHolder(View itemView, HomeGridAdapter adapter) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.item_grid_generic_title);
            iconImageView = itemView.findViewById(R.id.item_grid_generic_icon);
            rootLayout = itemView.findViewById(R.id.item_grid_root);

            this.adapter = adapter;
            // Only the whole tile listens for taps. getAdapterPosition can be NO_POSITION (-1)
            // during updates and is passed on as is.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (adapter.callback != null) {
                adapter.callback.onItemClicked(getAdapterPosition());
            }
        }
    }

    /**
     * Receives the adapter position of a tapped tile.
     */
    public interface Callback {
        void onItemClicked(int position);
    }
}
