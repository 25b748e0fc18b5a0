// Stand-in for FlowLayout (com.zhy.view.flowlayout): supplies the tag views of a TagFlowLayout and
// the positions to show selected.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This adapter has no onSelected or unSelected hooks; the library calls them on the adapter when a
 * tag's selection changes, so here only the TagView's checked state shows it.
 */
public abstract class TagAdapter<T> {

    private final List<T> datas;
    private final Set<Integer> checkedPositions = new HashSet<>();
    /** The layout showing this adapter, told when the data or preselection changes. */
    TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    int getCount() {
        return datas == null ? 0 : datas.size();
    }

    T getItem(int position) {
        return datas.get(position);
    }

    /** Makes the view of the tag at position; TagFlowLayout adds it (do not attach it to parent). */
    public abstract View getView(FlowLayout parent, int position, T t);

    /** Shows exactly these positions selected, rebuilding the tags. */
    public void setSelectedList(int... positions) {
        checkedPositions.clear();
        for (int position : positions) {
            checkedPositions.add(position);
        }
        notifyDataChanged();
    }

    Set<Integer> getPreCheckedList() {
        return checkedPositions;
    }

    /** The data list changed: rebuilds the tags of the layout showing this adapter. */
    public void notifyDataChanged() {
        if (layout != null) {
            layout.changeAdapter();
        }
    }
}
