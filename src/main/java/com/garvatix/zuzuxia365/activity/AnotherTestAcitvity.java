/*
 * Test screen that shows three BrandFragment pages in a horizontally scrolling RecyclerViewPager,
 * with a circle indicator tied to it. The adapter keeps a per-position fragment cache, so a page
 * that is revisited after being destroyed gets back the same fragment instance. The cache is
 * trimmed whenever a page is destroyed.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.fragment.BrandFragment;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.lsjwzh.widget.recyclerviewpager.FragmentStatePagerAdapter;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.lsjwzh.widget.recyclerviewpager.TabLayoutSupport;
import com.orhanobut.logger.Logger;

import java.util.LinkedHashMap;

public class AnotherTestAcitvity extends AppCompatActivity {

    @BindView(R.id.viewpager)
    RecyclerViewPager viewpager;
    @BindView(R.id.indicator)
    CircleIndicator indicator;

    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_ruzhu);
        // Binding must follow setContentView so that the views exist; the returned unbinder is
        // kept in a field.
        unbinder = ButterKnife.bind(this);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewpager.setLayoutManager(llm);
        viewpager.setAdapter(new BrandPagerAdapter(getSupportFragmentManager()));
        indicator.setRecyclerViewPager(viewpager);
    }

    class BrandPagerAdapter extends FragmentStatePagerAdapter implements TabLayoutSupport.ViewPagerTabLayoutAdapter {

        /**
         * Keys are page positions. LinkedHashMap keeps insertion order, and putting an existing
         * key again does not move it, so the first key is always the position cached earliest.
         */
        LinkedHashMap<Integer, Fragment> fragmentCache = new LinkedHashMap<>();

        public BrandPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int pos, Fragment.SavedState savedState) {
            Fragment result;
            if (fragmentCache.containsKey(pos)) {
                result = fragmentCache.get(pos);
            } else {
                result = new BrandFragment();
            }
            Logger.d("getItem:" + pos + " from cache" + fragmentCache.containsKey(pos));
            fragmentCache.put(pos, result);
            return result;
        }

        // Keeps at most 5 cached fragments, dropping the oldest first
        @Override
        public void onDestroyItem(int position, Fragment fragment) {
            while (fragmentCache.size()> 5){
                // Example: with keys 0 to 5 cached in that order, the loop removes key 0 and stops
                // at size 5. The destroyed fragment passed in is not removed as such.
                Object[] arrs = fragmentCache.keySet().toArray();
                fragmentCache.remove(arrs[0]);
            }
        }

        @Override
        public String getPageTitle(int position) {
            return "item-" + position;
        }

        @Override
        public int getItemCount() {
            // Fixed page count of three.
            return 3;
        }
    }
}
