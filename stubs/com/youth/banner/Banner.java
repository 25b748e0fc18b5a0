// Stand-in for Banner (com.youth.banner): pages a list of images in a ViewPager, each loaded by
// the given ImageLoaderInterface, turns the page every few seconds while auto-play runs and
// reports page clicks.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final long DELAY_TIME = 2000;

    private final ViewPager viewPager;
    private ImageLoaderInterface imageLoader;
    private final List<Object> imageUrls = new ArrayList<>();
    private List<View> pages = new ArrayList<>();
    private OnBannerListener listener;
    private boolean autoPlaying;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                // Auto-play here jumps from the last page straight back to the first (with 3
                // pages, 2 goes to 0), and the pager does not loop past its ends; the library
                // instead pads the pages so it can scroll on seamlessly, and it also draws an
                // indicator, which this stub never does.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
                postDelayed(this, DELAY_TIME);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns void here, while the library's setters and start() return the Banner so calls can be
     * chained.
     */
    public void setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** The images to page, as paths the image loader understands. */
    public void setImages(List<?> urls) {
        imageUrls.clear();
        imageUrls.addAll(urls);
    }

    /** Sets the click listener of the pages. */
    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    /** Builds one page per image through the image loader, shows the first and starts auto-play. */
    @SuppressWarnings("unchecked")
    public void start() {
        final List<View> pages = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            View page = imageLoader.createImageView(getContext());
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            imageLoader.displayImage(getContext(), imageUrls.get(i), page);
            pages.add(page);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        this.pages = pages;
        startAutoPlay();
    }

    /** Starts turning pages (restarts the wait if already running). */
    public void startAutoPlay() {
        removeCallbacks(turnPage);
        autoPlaying = true;
        postDelayed(turnPage, DELAY_TIME);
    }

    /** Stops turning pages. */
    public void stopAutoPlay() {
        autoPlaying = false;
        removeCallbacks(turnPage);
    }

    /** A finger on the banner holds the page; auto-play goes on when it lifts. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoPlaying) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(turnPage);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(turnPage);
                postDelayed(turnPage, DELAY_TIME);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
