/*
 * Stand-in for RecyclerViewPager (com.lsjwzh:recyclerviewpager): an adapter whose pages are
 * fragments.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Each page is a container that holds the fragment from getItem while the page is on screen. When
 * the page leaves the screen its fragment's state is saved, the fragment is removed, and
 * onDestroyItem is called; the saved state is handed back to getItem when the page returns.
 */
public abstract class FragmentStatePagerAdapter extends RecyclerView.Adapter<FragmentStatePagerAdapter.FragmentViewHolder> {

    /** Container ids, kept below the 0x7f... range of resource ids. */
    private static int nextContainerId = 0x00F00000;

    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment.SavedState> savedStates = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The fragment for a page; savedState is what the page's last fragment left, or null. */
    public abstract Fragment getItem(int position, Fragment.SavedState savedState);

    /** Called after the page's fragment has been removed. */
    public abstract void onDestroyItem(int position, Fragment fragment);

    @Override
    public FragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setId(nextContainerId++);
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new FragmentViewHolder(container);
    }

    @Override
    public void onBindViewHolder(FragmentViewHolder holder, int position) {
        // the fragment goes in once the container is in the window, where the manager can find it
    }

    @Override
    public void onViewAttachedToWindow(FragmentViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        Fragment.SavedState state = savedStates.get(position);
        Fragment fragment = getItem(position, state);
        if (!fragment.isAdded() && state != null) fragment.setInitialSavedState(state);
        holder.fragment = fragment;
        holder.position = position;
        fragmentManager.beginTransaction().replace(holder.itemView.getId(), fragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onViewDetachedFromWindow(FragmentViewHolder holder) {
        Fragment fragment = holder.fragment;
        if (fragment == null) return;
        holder.fragment = null;
        if (fragment.isAdded()) {
            savedStates.put(holder.position, fragmentManager.saveFragmentInstanceState(fragment));
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        onDestroyItem(holder.position, fragment);
    }

    public static class FragmentViewHolder extends RecyclerView.ViewHolder {
        Fragment fragment;
        int position;

        FragmentViewHolder(FrameLayout itemView) {
            super(itemView);
        }
    }
}
