// Stand-in for Banner (com.youth.banner): the page click listener.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position is the index of the clicked image in the list given to the banner. */
    void OnBannerClick(int position);
}
