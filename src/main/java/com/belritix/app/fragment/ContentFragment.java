/*
 * Hosts a two-tab pager of top items and categories for one content type, keeping the TabLayout
 * and ViewPager in step in both directions. The content value goes to TabsAdapter and also decides
 * whether leaving the first tab raises the shared stop-player flag.
 */
package com.belritix.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belritix.app.R;
import com.belritix.app.adapter.TabsAdapter;
import com.belritix.app.helpers.Constants;

public class ContentFragment extends Fragment
{
    /**
     * Only set by the two-argument constructor; the empty one leaves content 0 and isInCategory
     * false, so the pager then opens on tab 0.
     */
    private int content;
    private boolean isInCategory;

    public ContentFragment() { }

    public ContentFragment(int content, boolean isInCategory)
    {
        this.content = content;
        this.isInCategory = isInCategory;
    }

    @Override
    public  void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_content, container, false);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.top)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.categories)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        ViewPager viewPager = view.findViewById(R.id.tabsPager);
        // The page count comes from the tab strip, so it is 2 here.
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager(), tabLayout.getTabCount(), content);
        viewPager.setAdapter(adapter);

        // Swipes move the tab indicator; the tab listener below moves the pager on taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Opens on the categories tab when isInCategory is set.
        viewPager.setCurrentItem((isInCategory) ? 1 : 0);

        // Added after the start page is chosen, so the selection made above does not run these
        // callbacks.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only ringtone content raises the flag, and only when tab 0 is the one being left
                // while a player is marked active.
                if(content == Constants.RINGTONE_CATEGORY) // stop the active player when the first tab is left
                {
                    int requestedPosition = tab.getPosition();
                    if (requestedPosition == 0) {
                        if (Constants.ACTIVE_PLAYER) {
                            Constants.STOP_PLAYER = true;
                        }
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        return view;
    }
}
