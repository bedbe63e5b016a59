/*
 * Supplies the pages of a tabbed pager that shows either wallpapers or ringtones, chosen by the
 * content value given at construction. Position 1 yields a category fragment and every other
 * position a main list fragment built with true. The page count is fixed at numOfTabs, and
 * FragmentStatePagerAdapter calls getItem to create each page.
 */
package com.belritix.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belritix.app.fragment.CategoryRingtoneFragment;
import com.belritix.app.fragment.CategoryWallpaperFragment;
import com.belritix.app.fragment.RingtonesFragment;
import com.belritix.app.fragment.WallpapersFragment;
import com.belritix.app.helpers.Constants;

public class TabsAdapter extends FragmentStatePagerAdapter{

    /**
     * Returned by getCount; positions past 1 all get the main list fragment.
     */
    private int mNumOfTabs;

    private int content;

    private FragmentManager fragmentManager;

    public TabsAdapter(FragmentManager fm, int numOfTabs, int content) {
        super(fm);
        fragmentManager = fm;
        this.mNumOfTabs = numOfTabs;
        this.content = content;
    }

    @Override
    public Fragment getItem(int position) {
        // WALLPAPER_CATEGORY selects wallpaper tabs, and any other value selects ringtone tabs.
        // Position 1 is the category tab, and every other position is the main list.
        if (content == Constants.WALLPAPER_CATEGORY) {
            switch (position) {
                case 1:
                    return new CategoryWallpaperFragment();
                default:
                    return new WallpapersFragment(true);
            }
        } else {
            switch (position) {
                case 1:
                    return new CategoryRingtoneFragment();
                default:
                    return new RingtonesFragment(true);
            }
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
