/*
 * Shows a grid of categories with native ads mixed in. The grid is driven by the integer sequence
 * in list, where each value above zero is a 1-based category index and each value of zero or less
 * marks an ad slot. The constructor and setCategories both call refreshNativeAds, which fetches
 * ads from AdHelper and then rebuilds list and totalNo through rebuildItemList. getItemCount,
 * getItemViewType, getItemId and onBindViewHolder all read that same list, so it must be rebuilt
 * whenever the category count or the ad set changes. A tapped category is stored in Constants
 * before the hosting activity, which must implement IItemClick, is notified.
 */
package com.belritix.app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belritix.app.R;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.NativeList;
import com.belritix.app.listeners.IItemClick;
import com.belritix.app.object.Category;
import com.belritix.app.start.AdHelper;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.target.CustomViewTarget;

import com.bumptech.glide.request.transition.Transition;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_CATEGORY = 0;
    public static final int ITEM_TYPE_NATIVE = 1;

    /**
     * Null until setCategories runs; binding skips category rows while it is null.
     */
    private Category[] categories;

	/**
	 * Number of category slots fed to the sequence builder, not the row count, which is totalNo.
	 */
	private int itemNo;
	private Fragment fragment;

	private int type;

	/**
	 * True only when the fetched ad list is non-null and non-empty; it chooses between the mixed
	 * sequence and a plain range.
	 */
	private boolean nativeAdsAvailable = false;
	private ArrayList<UnifiedNativeAd> listOfNativeAds;
	private List<Integer> list;
	private int totalNo;

	public CategoryAdapter(Fragment fragment, int type){
        this.fragment = fragment;
		this.type = type;
		// categories is still unset at this point, so the count starts at 3 until setCategories
		// supplies the real length.
		if(categories != null) itemNo = categories.length;
		else itemNo = 3;
		// Row count before the first rebuild; rebuildItemList overwrites it with the sequence
		// size.
		totalNo = itemNo;

		refreshNativeAds();
	}

	/**
	 * Builds either a sequence that places ad slots using the nativeGridSkip and nativeGridStart
	 * integer resources, or a plain range of itemNo entries when there are no ads, then updates
	 * totalNo and redraws every row.
	 */
	private void rebuildItemList(){
		if(list != null){
			list.clear();
		}
		if(nativeAdsAvailable){
			list = NativeList.buildCyclicSequence(
					itemNo,	fragment.getResources().getInteger(R.integer.nativeGridSkip),fragment.getResources().getInteger(R.integer.nativeGridStart));
		} else {
			list = NativeList.createRange(itemNo);
		}

		totalNo = list.size();

		notifyDataSetChanged();
	}

	/**
	 * Records the category and its adapter position, which counts ad rows, but passes the activity
	 * the 0-based category index: a sequence value of 4 gives index 3.
	 */
	private void onCategoryClick(Category category, int position, View view){
		Constants.SELECTED_CATEGORY = category;
		Constants.SELECTED_CATEGORY_INDEX = position;
		((IItemClick)fragment.requireActivity()).onItemClick(type, list.get(position) - 1);
	}

	public void setCategories(Category[] categories)
    {
        this.categories=categories;
        // categories must not be null; the refresh below rebuilds the sequence with the new count.
        this.itemNo = categories.length;
		refreshNativeAds();
    }

    public void refreshNativeAds(){
		// requireActivity throws when the fragment is detached, so this must only run while it is
		// attached.
		listOfNativeAds=AdHelper.getInstance(fragment.requireActivity()).getCategoryNativeAds();
		if(listOfNativeAds!=null)
			nativeAdsAvailable=listOfNativeAds.size()>0;
		else nativeAdsAvailable=false;
		rebuildItemList();
	}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		if(holder instanceof CategoryHolder) {
			final CategoryHolder categoryHolder = (CategoryHolder) holder;
			if (categories == null)
				return;
			// Sequence values are 1-based, so a value of 1 reads categories[0].
			final Category category = categories[list.get(position) - 1];
			if (category == null)
				return;

			// With a null key the title is not set, so a recycled row keeps its previous text.
			final String categoryKey = category.getKey();
			if (categoryKey != null){
				// Looks up a string resource whose name equals the key, so the title can be
				// localized; 0 means no such resource exists, and the category's own name is used
				// instead.
				int stringId = fragment.getResources().getIdentifier(categoryKey, "string", fragment.requireActivity().getPackageName());

				if(stringId != 0){
					categoryHolder.itemTitle.setText(fragment.getString(stringId));
				} else {
					categoryHolder.itemTitle.setText(category.getName());
				}
			}

			// The thumbnail is drawn as a center-cropped bitmap, with the loading drawable shown
			// until it arrives.
			Glide.with(fragment).asBitmap().load(category.getThumb())
					.apply(new RequestOptions().placeholder(R.drawable.loading).centerCrop()).into((new CustomViewTarget<ImageView, Bitmap>(categoryHolder.itemImg) {
				// Bound to the image view, so a new load for a recycled holder cancels the earlier one.
				@Override
				protected void onResourceCleared(Drawable placeholder) {
					categoryHolder.itemImg.setImageDrawable(placeholder);
				}

				// A failed load leaves whatever the view already shows.
				@Override
				public void onLoadFailed(Drawable errorDrawable) {
				}

				@Override
				public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
					categoryHolder.itemImg.setImageBitmap(resource);
				}
			}));

			// position is captured at bind time and is used to index list in onCategoryClick.
			categoryHolder.contentLayout.setOnClickListener((view) -> onCategoryClick(category, position, view));
		} else if(holder instanceof NativeItemHolder){
			if(listOfNativeAds.size() == 0) return;
			// Ad slots hold values of zero or less, so adding the ad count keeps the dividend
			// non-negative while cycling through the ads: with 3 ads, values 0, -1, -2 and -3 give
			// indexes 0, 1, 2 and 0.
			int adIndex = (listOfNativeAds.size() + (-(list.get(position)))) % listOfNativeAds.size();
			final UnifiedNativeAd ad = listOfNativeAds.get(adIndex);
			NativeItemHolder itemHolder = (NativeItemHolder) holder;
			itemHolder.nativeAdView.setIconView(itemHolder.nativeAdIcon);
			itemHolder.nativeAdTitle.setText(ad.getHeadline());
			itemHolder.nativeAdButton.setText(ad.getCallToAction());
			itemHolder.nativeAdView.setHeadlineView(itemHolder.nativeAdTitle);
			itemHolder.nativeAdView.setCallToActionView(itemHolder.nativeAdButton);
			if(ad.getIcon() != null){
				((ImageView)itemHolder.nativeAdView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
			}
			// The asset views are registered above, before setNativeAd, so the ads SDK can attach
			// its click handling to them.
			itemHolder.nativeAdView.setNativeAd(ad);
			itemHolder.nativeHolder.setVisibility(View.VISIBLE);
		}

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Any type other than ITEM_TYPE_NATIVE gets a category row.
		if (viewType != ITEM_TYPE_NATIVE) {
			View v = fragment.getLayoutInflater().inflate(R.layout.category_item, parent, false);
			return new CategoryHolder(v);
		} else {
			View v = fragment.getLayoutInflater().inflate(R.layout.native_settings, parent, false);
			return new NativeItemHolder(v);
		}
    }

    @Override
    public int getItemCount() {
        return totalNo;
    }

	@Override
	public long getItemId(int position) {
		// The id follows the entry's value, not its position, through the hash of its decimal
		// text: value 5 gives "5".hashCode(), which is 53.
		return list.get(position).toString().hashCode();
	}

	@Override
	public int getItemViewType(int position) {
    	// Positive values are categories; zero and negatives are ad slots.
    	int index = list.get(position);
		if (index > 0)
			return ITEM_TYPE_CATEGORY;
		else return ITEM_TYPE_NATIVE;
	}

	static class CategoryHolder extends RecyclerView.ViewHolder {

        private ImageView itemImg;
        RelativeLayout contentLayout;
        TextView itemTitle;

	    CategoryHolder(View itemView) {
            super(itemView);

			contentLayout = itemView.findViewById(R.id.content_layout);
            itemTitle = itemView.findViewById(R.id.item_title);
            itemImg = itemView.findViewById(R.id.item_img);

			// The layout's outline comes from its background drawable, and the image is clipped to
			// its own outline.
			contentLayout.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
			itemImg.setClipToOutline(true);
        }
    }

	/**
	 * Binds the asset views to the native ad view at creation; onBindViewHolder sets the icon,
	 * headline and action views again before attaching each ad.
	 */
	private class NativeItemHolder extends RecyclerView.ViewHolder {
		UnifiedNativeAdView nativeAdView;
		TextView nativeAdTitle;
		MediaView nativeAdMedia;
		ImageView nativeAdIcon;
		Button nativeAdButton;
		View nativeHolder;

		private NativeItemHolder(View view) {
			super(view);

			nativeAdTitle = view.findViewById(R.id.adTitle);
			nativeAdButton = view.findViewById(R.id.adButton);
			nativeAdMedia = view.findViewById(R.id.adMedia);
			nativeAdIcon = view.findViewById(R.id.adIcon);
			nativeAdView = view.findViewById(R.id.adHolder);
			nativeHolder = view.findViewById(R.id.nativeHolder);
			nativeHolder.setClipToOutline(true);
			nativeAdView.setIconView(nativeAdIcon);
			nativeAdView.setHeadlineView(nativeAdTitle);
			nativeAdView.setCallToActionView(nativeAdButton);
			nativeAdView.setMediaView(nativeAdMedia);
		}
	}

}
