/*
 * Shows the images chosen so far in a RecyclerView, one row per string in the list the activity
 * passes in. Each bind asks the activity whether the entry at that position came from the camera:
 * camera entries are loaded with Glide as a parsed Uri, all others as a plain path. The remove
 * view does not edit the list itself; it calls back into the activity with the row's current
 * position.
 */
package com.jallafen;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The bar of chosen images. Camera shots are URI strings, the others file paths; a tap on an
 * entry's remove view takes it off the activity's list.
 */
public class AddImageAdapter extends RecyclerView.Adapter<AddImageAdapter.ViewHolder> {

    JallaFenGalleryActivity activity;
    /**
     * The same list object the activity handed to the constructor, not a copy, so getItemCount
     * always reflects the activity's current entries.
     */
    ArrayList<String> images;

    public AddImageAdapter(JallaFenGalleryActivity activity, ArrayList<String> images) {
        this.activity = activity;
        this.images = images;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View remove;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.add_image);
            remove = view.findViewById(R.id.remove_image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jallafen_add_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String image = images.get(position);
        // The camera check is by position, so the activity's record of camera shots must stay
        // aligned index for index with this list.
        if (activity.isImageFromCamera(position)) {
            Glide.with(activity).load(Uri.parse(image)).into(holder.image);
        } else {
            Glide.with(activity).load(image).into(holder.image);
        }
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not captured from the bind, because
                // removing an earlier row shifts this one without rebinding it.
                activity.removeImage(holder.getAdapterPosition(), null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
