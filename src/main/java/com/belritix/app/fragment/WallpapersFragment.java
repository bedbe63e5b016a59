/*
 * Shows wallpapers (the top list, one category or the favorites) in a three-column staggered grid
 * and opens a chosen one in WallpaperActivity. onCreateView requests the data from FirebaseData
 * and builds an empty adapter at once, which onWallpapersLoaded or onFavoritesLoaded fill later.
 * Each selection advances a click counter stored in the default shared preferences and passes it
 * to the activity. A result for request 888 that carries isFavorite makes the favorites screen
 * notify the host activity and reload its favorites.
 */
package com.belritix.app.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.belritix.app.R;
import com.belritix.app.activity.WallpaperActivity;
import com.belritix.app.adapter.WallpapersAdapter;
import com.belritix.app.helpers.App;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.FirebaseData;
import com.belritix.app.listeners.IItemClick;
import com.belritix.app.listeners.IWallpaperView;
import com.belritix.app.object.Item;
import com.belritix.app.object.Wallpaper;
import com.belritix.app.start.AdHelper;

public class WallpapersFragment extends Fragment implements IWallpaperView, AdHelper.AdsListener, FirebaseData.FirebaseWallpaperResponse, FirebaseData.FirebaseFavoritesResponse {

    private View loading;
    private View emptyFav;

    private RecyclerView wallpapersView;
    private WallpapersAdapter wallpapersAdapter;

    /**
     * Cycles 1, 2, 1, 2 across selections and is saved under the "clicks" preference key, so the
     * cycle carries over to new fragment instances.
     */
    private int clicks;
    private boolean isTopContent;
    private boolean nativeAdsLoaded = false;

    private SharedPreferences preferences;

    public WallpapersFragment(boolean topList) {
        this.isTopContent = topList;
    }

    /**
     * The adapter starts with no wallpapers and the load callbacks fill it, which is why they
     * check wallpapersAdapter for null.
     */
    private void setupWallpapersAdapter() {
        if (isAdded()) {
            wallpapersAdapter = new WallpapersAdapter(this, null);
            wallpapersAdapter.setHasStableIds(true);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, RecyclerView.VERTICAL);
            wallpapersView.setLayoutManager(layoutManager);
            wallpapersView.setAdapter(wallpapersAdapter);
            loading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFavoritesLoaded(Item[] items) {
        if (isAdded()) {
            if (wallpapersAdapter != null) {
                // The cast needs items to be created as a Wallpaper array; a null items array
                // skips the empty view but still hides the spinner.
                wallpapersAdapter.setWallpapers((Wallpaper[]) items);
                if (items != null && items.length == 0) {
                    emptyFav.setVisibility(View.VISIBLE);
                }
                loading.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 is the request code used in onWallpaperSelected; only the favorites screen (not top,
        // with no category) reacts to it.
        if (requestCode == 888 && !isTopContent && (Constants.SELECTED_CATEGORY == null) && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                boolean updateFavorites = bundle.getBoolean("isFavorite", false);
                if (updateFavorites) {
                    ((IItemClick) requireActivity()).onItemClick(Constants.WALLPAPER_GRID, -1);
                    FirebaseData.getInstance().getFavoriteWallpapers(this);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_wallpapers, container, false);

        loading = rootView.findViewById(R.id.loading);

        // Display wallpapers only if there is internet connected
        if (App.isNetworkConnected(requireActivity())) {
            if (Constants.ADS_REMOVED == false) {
                loadNativeAds();
            }
            FirebaseData dataInstance = FirebaseData.getInstance();
            if (isTopContent) {
                dataInstance.getTopWallpapers(this);
            } else if (Constants.SELECTED_CATEGORY != null) {
                dataInstance.getWallpapersByCategory(this, Constants.SELECTED_CATEGORY.getName());
            } else {
                dataInstance.getFavoriteWallpapers(this);
            }

            wallpapersView = rootView.findViewById(R.id.wallpapers_view);
            wallpapersView.setHasFixedSize(true);
            // Keeps up to 20 off-screen item views that can be reattached without binding them
            // again when scrolling back.
            wallpapersView.setItemViewCacheSize(20);
            wallpapersView.setDrawingCacheEnabled(true);

            emptyFav = rootView.findViewById(R.id.empty_favorites);
            setupWallpapersAdapter();
        } else {
            rootView.findViewById(R.id.no_internet).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.wallpapers_view).setVisibility(View.INVISIBLE);
            loading.setVisibility(View.INVISIBLE);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Read after the view is built; onWallpaperSelected increments it starting from this
        // stored value.
        clicks = preferences.getInt("clicks", 0);

        return rootView;
    }

    @Override
    public void onWallpapersLoaded(Wallpaper[] wallpapers) {
        if (isAdded()) {
            // A null or empty result leaves the adapter as it is, but the spinner is still hidden.
            if (wallpapers != null && wallpapers.length > 0 && wallpapersAdapter != null) {
                wallpapersAdapter.setWallpapers(wallpapers);
            }
            loading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAdsLoaded() {
        if (isAdded()) {
            // Ads are handed to the adapter at most once per fragment instance.
            if (wallpapersAdapter != null && !nativeAdsLoaded) {
                wallpapersAdapter.loadNativeAds();
                nativeAdsLoaded = true;
            }
        }
    }

    private void loadNativeAds() {
        AdHelper.getInstance(requireActivity()).loadContentNativeAds(this, getString(R.string.nativeAds_adMob), getResources().getInteger(R.integer.nativeNo));
    }

    @Override
    public void onWallpaperSelected(int position) {
        // Example: a stored 2 becomes 3 and resets to 1, while a stored 0 or 1 just goes up by
        // one.
        clicks = clicks + 1;
        if (clicks > 2) {
            clicks = 1;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("clicks", clicks);
        editor.apply();

        Intent intent = new Intent(requireActivity(), WallpaperActivity.class);
        // top, position and clicks are the extras WallpaperActivity receives; its result comes
        // back to onActivityResult under request code 888.
        intent.putExtra("top", isTopContent);
        intent.putExtra("position", position);
        intent.putExtra("clicks", clicks);
        startActivityForResult(intent, 888);
        requireActivity().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
    }
}
