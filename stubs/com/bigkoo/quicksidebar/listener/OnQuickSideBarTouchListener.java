// Stand-in for QuickSideBar (com.bigkoo.quicksidebar): what the letter bar reports while touched.
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {
    /** The finger moved onto letter, the position-th entry; y is the letter's centre in the bar. */
    void onLetterChanged(String letter, int position, float y);

    /** true when a touch starts on the bar, false when it ends. */
    void onLetterTouching(boolean touching);
}
