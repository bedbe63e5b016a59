/*
 * Shows lockscreen categories in a vertical RecyclerView, filled by an asynchronous category
 * request and, unless ads are removed, refreshed once native ads arrive. onCreateView inflates the
 * layout, starts the ad load, builds a new adapter and only then requests the categories. The
 * fragment itself receives both callbacks. nativeAdsLoaded keeps the ad refresh to one call for
 * the life of the fragment instance, even when its view is recreated.
 */
package com.belritix.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.R;
import com.belritix.app.adapter.CategoryAdapter;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.FirebaseData;
import com.belritix.app.object.CategoryLockscreen;
import com.belritix.app.start.AdHelper;

public class ContentLockscreensFragment extends Fragment implements FirebaseData.FirebaseCategoryLockscreenResponse, AdHelper.AdsListener {

    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryView;
    /**
     * Set by the first onAdsLoaded that finds the fragment attached and an adapter present; later
     * ad callbacks then do nothing.
     */
    private boolean nativeAdsLoaded = false;
    private View loading;

    public ContentLockscreensFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_category_lockscreens, container, false);
        categoryView = view.findViewById(R.id.categories_view);
        categoryView.clearAnimation();
        loading = view.findViewById(R.id.loading);

        // When ads are removed, no ad request is made here and the adapter's ad refresh is not
        // triggered by this fragment.
        if(!Constants.ADS_REMOVED)
            AdHelper.getInstance(requireActivity()).loadCategoryNativeAds(this, getString(R.string.nativeAds_adMob), getResources().getInteger(R.integer.nativeNo));

        setUpCategoryList();
        // Requested once the loading view and the adapter exist, so each new view's adapter gets
        // the categories.
        FirebaseData.getInstance().getLockscreenCategories(this);

        return view;
    }

    private void setUpCategoryList() {
        // The adapter is created on every view inflation; onCreateView then requests its categories.
        categoryAdapter = new CategoryAdapter(this, Constants.LOCKS_SETTINGS);
        // With stable ids, the RecyclerView matches rows across updates by the ids the adapter
        // returns.
        categoryAdapter.setHasStableIds(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        categoryView.setLayoutManager(layoutManager);
        categoryView.setAdapter(categoryAdapter);
    }

    @Override
    public void onLockscreenCategoriesLoaded(CategoryLockscreen[] categories) {
        // This runs before the isAdded check, so the loading view is hidden even when the fragment
        // is no longer attached.
        loading.setVisibility(View.INVISIBLE);
        // Callbacks can outlive the view, so the adapter is touched only while isAdded() holds and the
        // adapter exists.
        if(isAdded())
            if(categoryAdapter != null){
                categoryAdapter.setCategories(categories);
            }
    }

    @Override
    public void onAdsLoaded() {

        if(isAdded()){
            if(categoryAdapter!=null){
                // Only the first qualifying ad callback refreshes the adapter.
                if(!nativeAdsLoaded) {
                    categoryAdapter.refreshNativeAds();
                    nativeAdsLoaded = true;
                }
            }
        }
    }
}
