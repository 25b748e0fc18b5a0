/*
 * Stand-in for RecyclerViewPager's tablayoutsupport module (com.lsjwzh): links a TabLayout to a
 * RecyclerViewPager.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.support.design.widget.TabLayout;

public class TabLayoutSupport {

    /** What the tabs are made from: one tab per item, titled by getPageTitle. */
    public interface ViewPagerTabLayoutAdapter {
        String getPageTitle(int position);

        int getItemCount();
    }

    /**
     * Replaces the tabs with one per adapter item. Selecting a tab scrolls the pager to that page,
     * and turning the page selects its tab.
     */
    public static void setupWithViewPager(final TabLayout tabLayout, final RecyclerViewPager viewPager,
                                          ViewPagerTabLayoutAdapter adapter) {
        tabLayout.removeAllTabs();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(adapter.getPageTitle(i)), false);
        }
        TabLayout.Tab current = tabLayout.getTabAt(viewPager.getCurrentPosition());
        if (current != null) current.select();
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.smoothScrollToPosition(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                TabLayout.Tab tab = tabLayout.getTabAt(newPosition);
                if (tab != null && !tab.isSelected()) tab.select();
            }
        });
    }
}
