/*
 * Shows the user's browsing footprint as a sectioned list. onCreate reads the token from the
 * application, builds a section adapter over the tracks list, attaches it to the RecyclerView,
 * then requests the track data. The response is handled on the main thread: addTracks flattens it
 * into header rows and goods rows inside tracks, and the adapter is given that list. A non-zero
 * response code shows the server message instead. The adapter and the flattening share the same
 * tracks list, so rows appear in the order they were appended.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.TrackApi;
import com.garvatix.zuzuxia365.entity.GoodsEntity;
import com.garvatix.zuzuxia365.entity.TrackEntity;
import com.garvatix.zuzuxia365.entity.TrackFormat;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.ItemTypeSpacingDecoration;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;

public class FootprintActivity extends BaseActivity {

    @BindView(R.id.footprint_rv)
    RecyclerView footprintRv;

    /**
     * Session token taken from MyApplication and sent with the track request.
     */
    String token;
    /**
     * Flat row list backing the adapter, holding one header entry per track followed by that
     * track's goods.
     */
    ArrayList<TrackFormat> tracks = new ArrayList<>();
    BaseSectionQuickAdapter<TrackFormat, BaseViewHolder> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title may be null, so the heading is set only when that view exists.
        if (title!=null){
            title.setText(R.string.zuji);
        }
        MyApplication myApplication = (MyApplication) getApplication();
        token = myApplication.getToken();
        // The adapter must exist before initRecyclerView calls setAdapter, and both must be ready
        // before loadTracks delivers data.
        initAdapter();
        initRecyclerView();
        loadTracks();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_footprint;
    }

    private void initAdapter(){
        // Normal rows use the item layout and header rows use the header layout; the adapter reads
        // from the same tracks list that addTracks fills.
        adapter = new BaseSectionQuickAdapter<TrackFormat, BaseViewHolder>(R.layout.activity_footprint_item, R.layout.activity_footprint_header,tracks) {

            @Override
            protected void convert(BaseViewHolder helper, TrackFormat item) {
                bindItem(helper, item);
            }

            @Override
            protected void convertHead(BaseViewHolder helper, TrackFormat item) {
                bindHeader(helper, item);
            }

            protected void bindHeader(BaseViewHolder helper, final TrackFormat item) {
                helper.setText(R.id.footprint_header_iv, item.header);
            }

            protected void bindItem(BaseViewHolder helper, TrackFormat item) {
                // Loads the goods image into footprint_iv through the shared loader and options
                // builder, then sets the brand, the goods name and the getRent_price_day text.
                imageLoader.loadImage(mContext, imageOptions
                        .url(item.t.getGoods_img())
                        .imageView(helper.getView(R.id.footprint_iv))
                        .build());
                helper.setText(R.id.item_pinpai, item.t.getBrand_name())
                        .setText(R.id.item_miaoshu, item.t.getGoods_name())
                        .setText(R.id.item_qian, item.t.getRent_price_day());
            }
        };
        // Uses footprintRv's parent, so footprintRv must already be bound here; common_empty is
        // shown while tracks has no rows.
        adapter.setEmptyView(R.layout.common_empty, (ViewGroup) footprintRv.getParent());
    }

    private void initRecyclerView(){
        footprintRv.setLayoutManager(new LinearLayoutManager(this));
        // The spacing values are 1 dp and 8 dp, converted to pixels for the current screen
        // density.
        ItemTypeSpacingDecoration itemTypeSpacingDecoration = new ItemTypeSpacingDecoration(
                DensityUtil.dpToPx(this,1.0),
                DensityUtil.dpToPx(this,8.0));
        footprintRv.addItemDecoration(itemTypeSpacingDecoration);
        footprintRv.setAdapter(adapter);
    }


    private void addTracks(ArrayList<TrackEntity.Track> ts){
        // Example: tracks with 2 goods and then 1 goods append [header, goods, goods, header,
        // goods], five rows in all; nothing is cleared first, so a later call appends after the
        // earlier rows.
        for (TrackEntity.Track t:ts){
            tracks.add(new TrackFormat(true,t.getTrack_time()));
            for (GoodsEntity.GoodsWarp.Goods g:t.getGoods()){
                tracks.add(new TrackFormat(g));
            }
        }
    }

    private void loadTracks(){
        // The request runs on a new thread and its result is observed on the main thread, so the
        // adapter is only touched there; the subscription is added to disposables.
        disposables.add(apiFactory.create(TrackApi.class)
                .getTrack(token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<TrackEntity>() {
                    @Override
                    public void onNext(TrackEntity trackEntity) {
                        handleTrackResponse(trackEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failures are only printed: the list keeps its current rows and the user
                        // sees no message.
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void handleTrackResponse(TrackEntity trackEntity){
        if (trackEntity.getCode()==0){
            addTracks(trackEntity.getData());
            // tracks already holds the appended rows, so passing it again refreshes the adapter
            // with the full list.
            adapter.setNewData(tracks);
        }else{
            // Any non-zero code shows the server's message briefly and leaves the list unchanged.
            Toast.makeText(this, trackEntity.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }
}
