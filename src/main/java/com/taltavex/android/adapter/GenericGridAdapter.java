/*
 * Shows Generic items as item_grid_generic tiles, each with the item's title and an icon named by
 * its subtitle. Tile taps go to an optional Callback with the adapter position.
 */
package com.taltavex.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltavex.android.R;
import com.taltavex.android.model.Generic;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;

public class GenericGridAdapter extends RecyclerView.Adapter<GenericGridAdapter.ViewHolder> {


    List<Generic> genericList;
    Context context;
    /**
     * Stays null until setCallback is called, and taps before that do nothing.
     */
    Callback callback;

    public GenericGridAdapter(Context context, List<Generic> genericList) {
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

        // Here the subtitle holds an Iconics icon name, not display text.
        IIcon icon = new IconicsDrawable(context, generic.getSubtitle()).getIcon();
        // An unknown icon name gives null. In that case the tile shows no icon.
        if (icon != null) {
            holder.iconImageView.setImageDrawable(new IconicsDrawable(context).icon(icon)
                    .colorRes(R.color.colorPrimaryDark)
                    .sizeRes(R.dimen._40sdp));
        } else {
            // Cleared so a reused tile does not keep the previous item's icon.
            holder.iconImageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return genericList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView titleTextView;
        final ImageView iconImageView;

        final GenericGridAdapter adapter;

        public ViewHolder(View itemView, GenericGridAdapter adapter) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.item_grid_generic_title);
            iconImageView = itemView.findViewById(R.id.item_grid_generic_icon);
            this.adapter = adapter;
            // Only the whole tile listens for taps. getAdapterPosition can be NO_POSITION (-1)
            // during updates and is passed through unchanged.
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
