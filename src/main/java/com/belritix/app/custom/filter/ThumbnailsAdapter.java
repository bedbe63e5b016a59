/*
 * Lists filter preview thumbnails in a RecyclerView and tracks one selected position. Each bind
 * shows the item's bitmap and marks it selected when its position matches lastPosition. A tap on a
 * different item reports its filter and position to the ThumbnailCallback, moves the selection
 * there and rebinds every row so the old highlight clears.
 */
package com.belritix.app.custom.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.R;

import java.util.List;

public class ThumbnailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ThumbnailItem> dataSet;
    private ThumbnailCallback thumbnailCallback;
    /**
     * Starts at 0, so the first thumbnail shows as selected before any tap.
     */
    private int lastPosition;
    public ThumbnailsAdapter(List<ThumbnailItem> thumbnailItems, ThumbnailCallback thumbnailCallback) {
        this.dataSet = thumbnailItems;
        this.thumbnailCallback = thumbnailCallback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ThumbnailItem thumbnailItem = dataSet.get(position);
        ThumbnailsViewHolder thumbnailsViewHolder = (ThumbnailsViewHolder) holder;
        thumbnailsViewHolder.thumbnail.setImageBitmap(thumbnailItem.image);
        thumbnailsViewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (position==lastPosition) {
            thumbnailsViewHolder.thumbnail.setSelected(true);
        } else {
            thumbnailsViewHolder.thumbnail.setSelected(false);
        }
        thumbnailsViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the thumbnail that is already selected does nothing, so the callback
                // fires only when the selection changes.
                if (lastPosition!=position) {
                    thumbnailCallback.onFilterSelected(thumbnailItem.filter,position);
                    lastPosition=position;
                    // A full rebind is needed because two rows change state: the old one loses its
                    // selection and the new one gains it.
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_thumbnail_item, parent, false);
        return new ThumbnailsViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public static class ThumbnailsViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;


        public ThumbnailsViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.thumbnail);
            // Clips the bitmap to the outline of the view's background, so the image doesn't draw
            // past that shape.
            thumbnail.setClipToOutline(true);

        }

    }
}
