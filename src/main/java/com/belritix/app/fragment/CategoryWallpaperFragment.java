/*
 * Shows wallpaper categories in a two-column grid where native ad rows take the full width.
 * onCreateView starts the native ad load unless ads are removed, sets up the grid, and then
 * requests the categories from FirebaseData. Both the ad and the data callback write into the same
 * adapter only while the fragment is added and the adapter exists.
 */
package com.belritix.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.R;
import com.belritix.app.adapter.CategoryAdapter;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.FirebaseData;
import com.belritix.app.object.Category;
import com.belritix.app.start.AdHelper;

public class CategoryWallpaperFragment extends Fragment implements FirebaseData.FirebaseCategoryWallpaperResponse, AdHelper.AdsListener {

    private RecyclerView categoryView;
    private CategoryAdapter categoryAdapter;
    private View loading;
    /**
     * Set on the first refresh and never reset, so later ad callbacks on this fragment object
     * change nothing.
     */
    private boolean nativeAdsLoaded = false;

    private void setupCategoryGrid()
    {
        // Clicks on a category open the wallpaper grid.
        categoryAdapter = new CategoryAdapter(this, Constants.WALLPAPER_GRID);
        categoryAdapter.setHasStableIds(true);
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 2);
        // Example: categories at positions 0 to 3 fill two rows, and an ad at 4 starts a new row
        // and fills it alone.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A native ad takes both columns; a category takes one.
                boolean nativeAd = categoryAdapter.getItemViewType(position) == CategoryAdapter.ITEM_TYPE_NATIVE;
                return (nativeAd) ? 2 : 1;
            }
        });
        categoryView.setLayoutManager(layoutManager);
        categoryView.setAdapter(categoryAdapter);
    }

    @Override
    public void onAdsLoaded() {
        // The ad load starts before setupCategoryGrid, so the adapter may still be null when this
        // runs.
        if(isAdded() && categoryAdapter != null && !nativeAdsLoaded) {
            categoryAdapter.refreshNativeAds();
            nativeAdsLoaded = true;
        }
    }

    @Override
    public  void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_category_wallpaper, container, false);

        categoryView = view.findViewById(R.id.categories_view);
        categoryView.clearAnimation();
        loading = view.findViewById(R.id.loading);

        if(!Constants.ADS_REMOVED)
            AdHelper.getInstance(requireActivity()).loadCategoryNativeAds(this, getString(R.string.nativeAds_adMob), getResources().getInteger(R.integer.nativeNo));

        setupCategoryGrid();
        // Data is requested once the loading view and the adapter exist, for each new view.
        FirebaseData.getInstance().getWallpaperCategories(this);

        return view;
    }

    @Override
    public void onWallpaperCategoriesLoaded(Category[] categories) {
        // The loading view is hidden even when the data is dropped because the fragment is
        // detached.
        loading.setVisibility(View.INVISIBLE);
        if (isAdded() && categoryAdapter != null){
            categoryAdapter.setCategories(categories);
            // Scrolls to the shared index, which SettingsDialog sets to 0 before it restarts the
            // activity.
            categoryView.scrollToPosition(Constants.SELECTED_CATEGORY_INDEX);
        }
    }

}
