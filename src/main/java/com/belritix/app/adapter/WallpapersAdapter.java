/*
 * Feeds a RecyclerView grid of wallpaper thumbnails mixed with native ads. A position list built
 * by NativeList maps each adapter position to an entry: positive values are 1-based indices into
 * the wallpaper array, and zero or negative values select an ad. The constructor and setWallpapers
 * both go through loadNativeAds, which fetches ads from AdHelper and rebuilds that list. View
 * types, binding, clicks and item ids all read the same list, and totalNo, the count shown, is
 * kept at its size.
 */
package com.belritix.app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belritix.app.R;
import com.belritix.app.helpers.NativeList;
import com.belritix.app.listeners.IWallpaperView;
import com.belritix.app.object.Wallpaper;
import com.belritix.app.start.AdHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class WallpapersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int ITEM_TYPE_NORMAL = 1;
    private final int ITEM_TYPE_FEATURED = 2;
    private final int ITEM_TYPE_NATIVE = 3;

    private Fragment fragment;

    private Wallpaper[] wallpapers;
    private int[] itemColors;
    private ArrayList<UnifiedNativeAd> listOfNativeAds;
    /**
     * itemNo counts wallpapers (10 placeholders when none are given), totalNo counts list entries
     * including ad slots, and nativeNo counts loaded ads.
     */
    private int itemNo,totalNo,nativeNo;
    private boolean nativeAdsAvailable;
    /**
     * Maps each adapter position to an entry: a positive entry is a wallpaper index plus one, and
     * zero or below is an ad slot.
     */
    private List<Integer> list;

    public WallpapersAdapter(Fragment fragment, Wallpaper[] wallpapers) {
        this.fragment = fragment;
        if (wallpapers != null) {
            this.itemNo = wallpapers.length;
            this.wallpapers = wallpapers;
        }
        else {
            // With no wallpapers yet, ten entries are laid out, and onBindViewHolder gives them
            // only a colour.
            this.itemNo = 10;
        }
        this.totalNo = this.itemNo;

        itemColors = fragment.getResources().getIntArray(R.array.wallpaperBackgrounds);

        loadNativeAds();
    }

    private void buildItemList() {

        if (list != null) {
            list.clear();
        }

        // With ads, NativeList interleaves ad slots using the nativeGridSkip and nativeGridStart
        // integers; otherwise the list holds only wallpaper entries.
        if (nativeAdsAvailable) {
            list = NativeList.buildCyclicSequence(itemNo, fragment.getResources().getInteger(R.integer.nativeGridSkip), fragment.getResources().getInteger(R.integer.nativeGridStart));
        }
        else {
            list = NativeList.createRange(itemNo);
        }

        // totalNo must follow the list size so getItemCount and the range check in getItemViewType
        // stay in step.
        totalNo = list.size();

        notifyDataSetChanged();

    }

    public void loadNativeAds() {
        listOfNativeAds = AdHelper.getInstance(fragment.requireActivity()).getContentNativeAds();
        if (listOfNativeAds != null) {
            nativeNo = listOfNativeAds.size();
            // An empty ad list counts as unavailable, so no ad slots are built.
            nativeAdsAvailable = nativeNo > 0;
        }
        else {
            nativeAdsAvailable = false;
        }

        buildItemList();
    }
    
    public void setWallpapers(Wallpaper[] wallpapers) {
        if (wallpapers != null) {
            this.itemNo = wallpapers.length;
            this.wallpapers = wallpapers;

            // Rebuilds the position list for the new length, fetching ads again on the way.
            loadNativeAds();
        }
        else {
            // The old list is kept but hidden by a count of zero.
            this.totalNo = 0;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < totalNo) {
            if (list.get(position) > 0 ) {
                // Every third wallpaper entry is featured: entries 2, 5 and 8 (wallpaper indexes
                // 1, 4 and 7) use the large layout.
                if (list.get(position) % 3 == 2) {
                    return ITEM_TYPE_FEATURED;
                }
                else {
                    return ITEM_TYPE_NORMAL;
                }
            } else {
                return ITEM_TYPE_NATIVE;
            }
        }
        else {
            // Type 0 matches no branch in onCreateViewHolder, so it gets the normal layout.
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        if (holder.getItemViewType() == ITEM_TYPE_NORMAL || holder.getItemViewType() == ITEM_TYPE_FEATURED) {

            final WallpaperHolder wallpaperHolder = (WallpaperHolder) holder;

            // A random palette colour shows until the thumbnail arrives, and it stays if
            // wallpapers is null.
            int backgroundColor = itemColors[new Random().nextInt(itemColors.length)];

            Drawable drawable = new ColorDrawable(backgroundColor);
            wallpaperHolder.image.setImageDrawable(drawable);

            if (wallpapers == null) return;

            // The entry minus one gives the 0-based wallpaper index; entry 5 reads wallpapers[4].
            Wallpaper wallpaper = wallpapers[list.get(position) -1];

            Object imageUrl = wallpaper.getThumb();
            // Thumbs starting with "file" are parsed to a Uri so Glide loads them from local
            // storage; other strings go to Glide as they are.
            if (imageUrl != null && wallpaper.getThumb().startsWith("file")) {
                imageUrl = Uri.parse(wallpaper.getThumb());
            }

            // Asks Glide to decode at a 400 by 900 target size rather than at the view's size.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().override(400, 900);

            com.bumptech.glide.Glide.with(fragment)
                    .asBitmap()
                    .load(imageUrl)
                    .dontAnimate()
                    .apply(requestOptions)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            wallpaperHolder.image.setImageBitmap(resource);
                        }

                        // Nothing is cleared here, so the image view keeps its last bitmap when
                        // Glide releases the load.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });

            // The click uses the position captured at bind time.
            wallpaperHolder.image.setOnClickListener(view -> onItemClick(position, view));
        }
        else if (holder instanceof NativeItemHolder) {

            NativeItemHolder nativeItemHolder = (NativeItemHolder) holder;
            nativeItemHolder.bindNativeAd(position);

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        if (viewType == ITEM_TYPE_FEATURED) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.wall_item_large, viewGroup, false);

            return new WallpaperHolder(view);
        }
        else if (viewType == ITEM_TYPE_NATIVE) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.wall_native, viewGroup, false);

            return new NativeItemHolder(view);
        }

        // Default is normal
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.wall_item, viewGroup, false);

        return new WallpaperHolder(view);

    }

    /**
     * The fragment must implement IWallpaperView or the cast fails; it receives the 0-based
     * wallpaper index.
     */
    private void onItemClick(int position, View view) {

        ((IWallpaperView) fragment).onWallpaperSelected(list.get(position) - 1);
    }

    @Override
    public int getItemCount() {
        return totalNo;
    }

    @Override
    public long getItemId(int position) {
        // Integer.hashCode returns the value itself, so the id is the list entry.
        return list.get(position).hashCode();
    }

    static class WallpaperHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout container;

        private WallpaperHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);

            image = itemView.findViewById(R.id.img);
            // Clips the image to its view outline, so a rounded background also shapes the
            // picture.
            image.setClipToOutline(true);
        }
    }

    /**
     * Inner rather than static, because binding reads the adapter's list and ad list.
     */
    private class NativeItemHolder extends RecyclerView.ViewHolder {

        UnifiedNativeAdView nativeAdView;

        TextView nativeAdTitle;
        Button nativeAdButton;
        MediaView nativeAdMedia;
        ImageView nativeAdIcon;
        View nativeHolder;

        private NativeItemHolder(@NonNull View itemView) {
            super(itemView);

            nativeAdTitle = itemView.findViewById(R.id.adTitle);
            nativeAdButton = itemView.findViewById(R.id.adButton);
            nativeAdMedia = itemView.findViewById(R.id.adMedia);
            nativeAdIcon = itemView.findViewById(R.id.adIcon);
            nativeAdView = itemView.findViewById(R.id.adHolder);

            nativeHolder = itemView.findViewById(R.id.nativeHolder);
            nativeHolder.setClipToOutline(true);

            // Registering the asset views tells the ad view which views hold the icon, headline,
            // button and media.
            nativeAdView.setIconView(nativeAdIcon);
            nativeAdView.setHeadlineView(nativeAdTitle);
            nativeAdView.setCallToActionView(nativeAdButton);
            nativeAdView.setMediaView(nativeAdMedia);
        }

        public void bindNativeAd(int position) {

            if (listOfNativeAds.size() == 0) return;

            // Negation binds before the modulo, so entry -4 with three ads gives 4 % 3 = 1, and ad
            // slots wrap around the loaded ads.
            int adPosition = -list.get(position)%listOfNativeAds.size();
            UnifiedNativeAd nativeAd = listOfNativeAds.get(adPosition);

            nativeAdTitle.setText(nativeAd.getHeadline());
            nativeAdButton.setText(nativeAd.getCallToAction());

            if (nativeAd.getIcon()!= null) {
                ((ImageView)nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }

            // Attached after the assets are filled, so the ad view binds the populated views.
            nativeAdView.setNativeAd(nativeAd);

        }
    }

}
