/*
 * Feeds a RecyclerView with Generic items, one item_generic row each, and reports row taps through
 * an optional Callback. Each bind first resets the fields a reused row could carry over. It then
 * sets the texts, picks a status colour for desc2, and chooses how icon1 is drawn from the form of
 * its string. Finally, it hides text left empty. ViewHolder keeps a reference to its adapter, so a
 * tap reaches whichever callback is set at that moment.
 */
package com.taltavex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavex.android.R;
import com.taltavex.android.custom.MyCircleTransform;
import com.taltavex.android.model.Generic;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Binds Generic items to item_generic rows. A recycled row's desc2, status2 and icons are cleared
 * first, and hideEmptyViews then hides any text left empty.
 */
public class GenericAdapter extends RecyclerView.Adapter<GenericAdapter.ViewHolder> {


    /**
     * Kept by reference, so changes to this list only show up after a notify call on the adapter.
     */
    List<Generic> genericList;
    Context context;
    /**
     * May stay null, and taps are then ignored.
     */
    Callback callback;

    public GenericAdapter(Context context, List<Generic> genericList) {
        this.genericList = genericList;
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_generic, parent, false);
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Generic generic = genericList.get(position);

        // These four are set on every bind. A null value leaves the text empty, and hideEmptyViews
        // then hides that view.
        holder.titleTextView.setText(generic.getTitle());
        holder.subtitleTextView.setText(generic.getSubtitle());
        holder.descTextView.setText(generic.getDesc());
        holder.statusTextView.setText(generic.getStatus());

        // Both are cleared first so a reused row does not show the previous item's desc2 or
        // status2 when this item has none.
        holder.desc2TextView.setText("");
        holder.status2TextView.setText("");
        if (generic.getDesc2() != null) {
            holder.desc2TextView.setTypeface(holder.desc2TextView.getTypeface(), Typeface.BOLD);
            // A desc2 starting with "A:" is not shown: its text stays empty and the view is hidden
            // at the end.
            if (!generic.getDesc2().startsWith("A:")) {
                holder.desc2TextView.setText(generic.getDesc2());
                // Green 500 is the default. The four words below, matched ignoring case, pick
                // another colour: "Running" turns yellow 800, while "done" stays green 500.
                holder.desc2TextView.setTextColor(ContextCompat.getColor(context, R.color.md_green_500));
                if (generic.getDesc2().equalsIgnoreCase("started")) {
                    holder.desc2TextView.setTextColor(ContextCompat.getColor(context, R.color.md_blue_800));
                } else if (generic.getDesc2().equalsIgnoreCase("running")) {
                    holder.desc2TextView.setTextColor(ContextCompat.getColor(context, R.color.md_yellow_800));
                } else if (generic.getDesc2().equalsIgnoreCase("complete")) {
                    holder.desc2TextView.setTextColor(ContextCompat.getColor(context, R.color.md_green_800));
                } else if (generic.getDesc2().equalsIgnoreCase("nonexistent")) {
                    holder.desc2TextView.setTextColor(ContextCompat.getColor(context, R.color.md_red_800));
                }
            }
        }

        if (generic.getStatus2() != null) {
            holder.status2TextView.setText(generic.getStatus2());
        }

        // The previous item's icons go, including an image still loading for it.
        Picasso.with(context).cancelRequest(holder.icon1ImageView);
        holder.icon1ImageView.setImageDrawable(null);
        holder.icon1ImageView.setVisibility(View.GONE);
        holder.icon2ImageView.setVisibility(View.GONE);
        if (generic.getIcon1() != null) {
            holder.icon1ImageView.setVisibility(View.VISIBLE);

            // The text "false" draws a generic person icon instead of loading anything.
            if (generic.getIcon1().equalsIgnoreCase("false")) {
                holder.icon1ImageView.setImageDrawable(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_person)
                        .colorRes(R.color.colorPrimary)
                        .sizeRes(R.dimen._45sdp));
            } else if (generic.getIcon1().startsWith("faw") || generic.getIcon1().startsWith("gmd")) {
                // Strings starting with faw or gmd are looked up as Iconics icon names.
                holder.icon1ImageView.setVisibility(View.VISIBLE);
                // An unknown icon name gives no icon, and the image stays empty.
                IIcon icon = new IconicsDrawable(context, generic.getIcon1()).getIcon();
                if (icon != null) holder.icon1ImageView.setImageDrawable(new IconicsDrawable(context).icon(icon)
                        .colorRes(R.color.colorPrimary)
                        .sizeRes(R.dimen._45sdp));
            } else {
                // Any other value is treated as an image URL. An empty string loads nothing and
                // leaves the image empty.
                String imageUrl = generic.getIcon1();

                if (!imageUrl.isEmpty()) {


                    // A URL that starts with // gets http: in front so Picasso has a scheme to
                    // load.
                    if (imageUrl.startsWith("//")) {
                        imageUrl = "http:" + imageUrl;
                    }

                    // The image is cropped to a circle by MyCircleTransform, using the item's
                    // border flag and border colour.
                    Picasso.with(context).load(imageUrl).fit().centerInside()
                            .transform(new MyCircleTransform(generic.isBorderIcon1(), generic.getBorderIcon1Color()))
                            .into(holder.icon1ImageView);
                }
            }
        }

        if (generic.getIcon2() != null) {
            // icon2 is read as an Iconics name and drawn small, in green 500.
            holder.icon2ImageView.setVisibility(View.VISIBLE);
            holder.icon2ImageView.setImageDrawable(new IconicsDrawable(context).icon(new IconicsDrawable(context, generic.getIcon2()).getIcon())
                    .colorRes(R.color.md_green_500)
                    .sizeRes(R.dimen._15sdp));
        }

        // Visibility is set in both branches so a reused row never keeps the previous item's tick.
        if (generic.isVerfied()) {
            holder.tickImageView.setVisibility(View.VISIBLE);
        } else {
            holder.tickImageView.setVisibility(View.GONE);
        }

        // Runs last so it sees the final text of every view set above.
        hideEmptyViews(holder.rootLayout);
    }

    /**
     * Hides direct TextView children with empty text, and shows the others again, and hides
     * ImageView children with no drawable.
     */
    private void hideEmptyViews(RelativeLayout holder) {
        // Only direct children of the root are checked, so views inside a nested layout keep the
        // visibility set above. An ImageView that has a drawable is left as it is and never made
        // visible here.
        View view;
        for (int i = 0; i < holder.getChildCount(); i++) {
            view = holder.getChildAt(i);
            if (view instanceof TextView) {
                view.setVisibility(((TextView) view).getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            } else if (view instanceof ImageView) {
                if (((ImageView) view).getDrawable() == null)
                    view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return genericList.size();
    }

    /**
     * Looks up the row's views once and sends taps on the row, or on its icon area, to the
     * adapter's callback.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final RelativeLayout rootLayout;
        final TextView titleTextView;
        final TextView subtitleTextView;
        final TextView descTextView;
        final TextView desc2TextView;
        final TextView statusTextView;
        final TextView status2TextView;
        final ImageView icon1ImageView;
        final ImageView icon2ImageView;
        final ImageView tickImageView;

        final RelativeLayout iconLayout;

        final GenericAdapter adapter;

        public ViewHolder(View itemView, GenericAdapter adapter) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.generic_root);
            titleTextView = itemView.findViewById(R.id.generic_title);
            subtitleTextView = itemView.findViewById(R.id.generic_subtitle);
            descTextView = itemView.findViewById(R.id.generic_desc);

            desc2TextView = itemView.findViewById(R.id.generic_desc2);
            statusTextView = itemView.findViewById(R.id.generic_status);
            status2TextView = itemView.findViewById(R.id.generic_status2);

            icon1ImageView = itemView.findViewById(R.id.generic_icon1);
            icon2ImageView = itemView.findViewById(R.id.generic_icon2);
            tickImageView = itemView.findViewById(R.id.generic_icon_tick);

            iconLayout = itemView.findViewById(R.id.generic_icon_layout);



            // Every text starts empty until the first bind.
            titleTextView.setText("");
            subtitleTextView.setText("");
            descTextView.setText("");
            desc2TextView.setText("");
            statusTextView.setText("");
            status2TextView.setText("");


            this.adapter = adapter;
            itemView.setOnClickListener(this);
            // The icon area has its own listener, so a tap there reports the same position as a
            // tap elsewhere on the row.
            iconLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (adapter.callback != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed or updated, and that value is passed on unchanged.
                adapter.callback.onItemClicked(getAdapterPosition());
            }
        }
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface Callback {
        void onItemClicked(int position);
    }
}
