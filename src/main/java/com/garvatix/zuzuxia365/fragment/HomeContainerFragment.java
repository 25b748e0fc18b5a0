/*
 * Hosts three tab pages in a ViewPager and a TabLayout whose tabs take their titles from the pager
 * adapter. The view, the title list and the page fragments are built once in onCreateView and
 * reused whenever the view is requested again. titles and fragments are matched by index, so both
 * lists must have the same length and order. Once the tabs are attached, a posted task resizes
 * each one after layout has run.
 */
package com.garvatix.zuzuxia365.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garvatix.zuzuxia365.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class HomeContainerFragment extends Fragment {
    @BindView(R.id.common_tab)
    TabLayout commonTab;
    @BindView(R.id.container_vp)
    ViewPager containerVp;

    private View rootView;
    Unbinder binder;
    List<String> titles;
    List<Fragment> fragments;
    ContainerPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls return the kept view, with its pager and tabs left as they were.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.activity_home_container, null);
            binder = ButterKnife.bind(this, rootView);
            initData();
            createAdapter();
            bindPager();
            setupTabs();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unbinding here and not in onDestroyView keeps commonTab and containerVp set while the
        // kept rootView may be shown again.
        binder.unbind();
        super.onDestroy();
    }

    private void initData(){
        titles = Arrays.asList("推荐","晒图","品牌");
        // The page fragments are created once here and getItem hands out these same instances;
        // fragment i is paired with title i.
        fragments = Arrays.asList(new HomeFragment(), new HomeAppreciateFragment(), new BrandFragment());
    }

    private void createAdapter(){
        pagerAdapter = new ContainerPagerAdapter();
    }

    private void bindPager(){
        containerVp.setAdapter(pagerAdapter);
    }

    private void setupTabs(){
        // setupWithViewPager makes one tab per page from getPageTitle, so the pager needs its
        // adapter first, which bindPager sets.
        commonTab.setupWithViewPager(containerVp);
        styleTabs(commonTab);
    }

    // Sizes each tab to its text width, read through the tab view's private mTextView field
    private void styleTabs(final TabLayout tabLayout){
        // The task is posted so it runs after the tabs exist and have been laid out, because
        // getWidth returns 0 before layout.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Child 0 of the TabLayout is the strip that holds one tab view per page.
                    LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        View view = linearLayout.getChildAt(i);
                        Field textViewField = view.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);
                        TextView mTextView = (TextView) textViewField.get(view);
                        view.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            // measure(0, 0) passes UNSPECIFIED specs, so a text view that has not
                            // been laid out yet reports its natural width.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        Log.d("reflexTabLayout", "width: " + width);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        Log.d("reflexTabLayout", "params.width: " + params.width);
                        Log.d("reflexTabLayout", "params.weight: " + params.weight);
                        // A weight of 0 stops the strip from stretching tabs to fill it, and each
                        // tab then gets its text width with the same width as a margin on both
                        // sides, so 60px of text gives a 60px tab taking 180px.
                        params.weight = 0;
                        params.width = width;
                        params.leftMargin = width;
                        params.rightMargin = width;
                        view.setLayoutParams(params);
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public class ContainerPagerAdapter extends FragmentPagerAdapter{
        public ContainerPagerAdapter(){
            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
