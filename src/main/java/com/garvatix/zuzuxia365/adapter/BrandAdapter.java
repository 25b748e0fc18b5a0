/*
 * Binds brand rows (English name, logo, optional checkbox) in a BaseQuickAdapter list and also
 * acts as a HeaderAdapter that groups them under letter headers. Positions given to the header
 * methods count the adapter's header views, so each is shifted by headerCount() before brands is
 * read. The checkbox is shown only when showChecked is true and is ticked when the brand id is in
 * selectIds; its clicks go to the adapter's child-click listener.
 */
package com.garvatix.zuzuxia365.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvotor.header.HeaderAdapter;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.entity.BrandFormat;
import com.garvatix.zuzuxia365.widget.imageloader.glide.GlideImageConfig;
import com.garvatix.zuzuxia365.widget.imageloader.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends BaseQuickAdapter implements HeaderAdapter {

    Context context;
    List<BrandFormat> brands;
    GlideImageConfig.Builder imageOptions;
    GlideImageLoader imageLoader;
    boolean showChecked;
    /**
     * Ids of selected brands; the shorter constructor supplies an empty list. setSelectedIds swaps
     * the reference, and rows pick it up on their next bind.
     */
    List<Long> selectIds;

    public void setSelectedIds(List<Long> selectedIds) {
        this.selectIds=selectedIds;
    }

    public BrandAdapter(int layoutResId, List<BrandFormat> data, GlideImageConfig.Builder imageOptions, GlideImageLoader imageLoader, Context context, boolean showChecked) {
        this(layoutResId,data,imageOptions,imageLoader,context,showChecked,new ArrayList<Long>());
    }

    public BrandAdapter(int layoutResId, List<BrandFormat> data, GlideImageConfig.Builder imageOptions, GlideImageLoader imageLoader, Context context, boolean showChecked,List<Long> selectedIds) {
        super(layoutResId, data);
        // brands keeps the constructor's list for the header methods and getCount.
        this.brands=data;
        this.imageOptions=imageOptions;
        this.imageLoader=imageLoader;
        this.context=context;
        this.showChecked=showChecked;
        this.selectIds=selectedIds;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // The base class hands over untyped items; the cast expects every item to be a
        // BrandFormat.
        convertItem(baseViewHolder, (BrandFormat) o);
    }

    protected void convertItem(BaseViewHolder helper, BrandFormat item) {
        helper.setText(R.id.ename,item.getEname());
        // The one shared builder is refilled with this item's url and view on each bind before
        // build().
        imageLoader.loadImage(mContext, imageOptions.url(item.getLogo()).imageView(helper.getView(R.id.logo)).build());
        // setGone shows the checkbox when showChecked is true and hides it otherwise.
        helper.setGone(R.id.checked,showChecked).setChecked(R.id.checked,selectIds.contains(item.getId()))
                .addOnClickListener(R.id.checked);
    }

    @Override
    public long getHeaderId(int index) {
        Log.d("GW", "getHeaderId--position: " + index);
        // The index counts header views too: with one header view, index 1 reads brands.get(0).
        return brands.get(index-headerCount()).getHeaderID();
    }

    public BaseViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_item_header, parent, false);
        return new BaseViewHolder(view);
    }

    public void bindHeaderViewHolder(BaseViewHolder holder, int position) {
        Log.d("GW", "onBindHeaderViewHolder--position: " + position);
        // The header title is the brand's letter, shifted like getHeaderId.
        holder.setText(R.id.title, brands.get(position-headerCount()).getLetter());
    }

    @Override
    public int getCount() {
        // Header views plus brands, the same offset the header lookups subtract.
        return headerCount()+brands.size();
    }

    @Override
    public int headerCount() {
        return getHeaderLayoutCount();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeaderViewHolder((BaseViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }
}
