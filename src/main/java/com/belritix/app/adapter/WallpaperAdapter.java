/*
 * Pages through wallpapers in a ViewPager, inflating one image view per page and loading its
 * bitmap with Glide, center cropped. The context must be an Activity that also implements IReady
 * and IItemClick: the first bitmap to arrive calls onReady once, and a tap on any page calls
 * onItemClick. Pages are plain views, so destroyItem removes them and isViewFromObject compares by
 * identity.
 */
package com.belritix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belritix.app.R;
import com.belritix.app.listeners.IItemClick;
import com.belritix.app.listeners.IReady;
import com.belritix.app.object.Item;
import com.belritix.app.object.Wallpaper;

public class WallpaperAdapter extends PagerAdapter {

    /**
     * Cleared after the first image loads, so onReady fires once per adapter, for whichever page
     * loads first.
     */
    private boolean firstStart = true;
    private Context context;
    private Wallpaper[] wallpapers;
    private int size;

    public WallpaperAdapter(Context context, Wallpaper[] wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
        size = wallpapers.length;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displaymetrics);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.wallpaper_item, container, false);
        // The view is added before its image loads; Glide fills it later through the target below.
        container.addView(view);

        ImageView img = view.findViewById(R.id.img);
        String url = wallpapers[position].getUrl();

        RequestOptions options = new RequestOptions().centerCrop();
        Object imageModel = url;
        // Urls starting with file are loaded as a Uri, anything else as the string itself; a null
        // url skips the check and goes to Glide as null.
        if (imageModel != null && url.startsWith("file")){
            imageModel = Uri.parse(url);
        }
        Glide.with(context).asBitmap()
                .load(imageModel)
                .apply(options)
                .into(new CustomTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                        {
                            img.setImageBitmap(resource);
                            if (firstStart){
                                ((IReady) context).onReady();
                                firstStart = false;
                            }
                        }
                        @Override
                        public void onLoadCleared(Drawable placeholder) { }
                    }
                );
        view.setOnClickListener(v -> onItemClick(v));
        return view;
    }

    /**
     * The page position is not passed; the listener always receives 0 and 0.
     */
    private void onItemClick(View v) {
        ((IItemClick) context).onItemClick(0, 0);
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Nothing is saved, so the pager rebuilds its pages afresh after a restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Returns the wallpaper at a page position; a position outside the array throws.
     */
    public Item getWallpaper(int position) {
        return wallpapers[position];
    }
}
