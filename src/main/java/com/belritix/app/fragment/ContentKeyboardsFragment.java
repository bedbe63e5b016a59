/*
 * Lists keyboard categories vertically and adjusts the first two entries to whether the app's
 * input method is enabled and whether it is the default one. Categories arrive through the
 * FirebaseData callback and are kept in categoriesKeyboard, so onResume can reapply both checks
 * each time the fragment resumes. Native ads load as on the other category screens unless ads are
 * removed.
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
import com.belritix.app.helpers.App;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.FirebaseData;
import com.belritix.app.object.CategoryKeyboard;
import com.belritix.app.start.AdHelper;

public class ContentKeyboardsFragment extends Fragment implements FirebaseData.FirebaseCategoryKeyboardResponse, AdHelper.AdsListener
{
    private RecyclerView categoryView;
    private CategoryAdapter categoryAdapter;
    private View loading;
    /**
     * Null until the categories arrive; both update methods do nothing while it is null.
     */
    private CategoryKeyboard[] categoriesKeyboard;
    private boolean nativeAdsLoaded = false;

    /**
     * No span lookup is needed, since in a vertical list every item, ad or category, takes a full
     * row.
     */
    private void setupList()
    {
        categoryAdapter = new CategoryAdapter(this, Constants.KEYBOARDS_CATEGORY);
        categoryAdapter.setHasStableIds(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);

        categoryView.setLayoutManager(layoutManager);
        categoryView.setAdapter(categoryAdapter);
    }

    /**
     * Gives entry 1 one of entry 0's thumbs and then hands the whole array to the adapter; it is
     * the only method here that does so, so it must run after updateFirstKeyboard.
     */
    private void updateSecondThumb(boolean isEnabled){
        // Reads index 1, so this needs at least two entries.
        if(categoriesKeyboard != null && categoriesKeyboard.length>1) {
            if(isEnabled){
                categoriesKeyboard[1].setThumb(categoriesKeyboard[0].getEnabledThumb());
            }else{
                categoriesKeyboard[1].setThumb(categoriesKeyboard[0].getDisabledThumb());
            }
            categoryAdapter.setCategories(categoriesKeyboard);
        }
    }

    /**
     * Changes only the array, not the adapter: entry 0 gets the enabled thumb and key
     * enabled_keyboard, or the disabled thumb and key enable_keyboard.
     */
    private void updateFirstKeyboard(boolean isEnabled){
        if(categoriesKeyboard != null && categoriesKeyboard.length>0) {
            if(isEnabled){
                categoriesKeyboard[0].setThumb(categoriesKeyboard[0].getEnabledThumb());
                categoriesKeyboard[0].setKey("enabled_keyboard");
            }else{
                categoriesKeyboard[0].setThumb(categoriesKeyboard[0].getDisabledThumb());
                categoriesKeyboard[0].setKey("enable_keyboard");
            }
        }
    }

    @Override
    public void onAdsLoaded() {
        // Runs once for this fragment object, and only once the adapter exists.
        if(isAdded() && categoryAdapter != null && !nativeAdsLoaded){
            categoryAdapter.refreshNativeAds();
            nativeAdsLoaded = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_category_keyboards, container, false);

        categoryView = view.findViewById(R.id.categories_view);
        categoryView.clearAnimation();
        loading = view.findViewById(R.id.loading);

        if(!Constants.ADS_REMOVED)
            AdHelper.getInstance(requireActivity()).loadCategoryNativeAds(this, getString(R.string.nativeAds_adMob), getResources().getInteger(R.integer.nativeNo));

        setupList();
        // Requested once the loading view and the adapter exist, for each new view.
        FirebaseData.getInstance().getKeyboardCategories(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the entries follow input method changes made while the fragment
        // was away; before the data arrives both calls do nothing.
        updateFirstKeyboard(App.isInputMethodEnabled(requireActivity()));
        updateSecondThumb(App.isDefaultInputMethodEnabled(requireActivity()));
    }

    @Override
    public void onKeyboardCategoriesLoaded(CategoryKeyboard[] categories)
    {
        // Hidden even when the fragment is no longer added, in which case the categories are not
        // kept.
        loading.setVisibility(View.INVISIBLE);
        if (isAdded() && categoryAdapter != null) {
            categoriesKeyboard = categories;

            // Same order as onResume: first the entry 0 changes, then the push to the adapter.
            updateFirstKeyboard(App.isInputMethodEnabled(requireActivity()));
            updateSecondThumb(App.isDefaultInputMethodEnabled(requireActivity()));
        }
    }

}
