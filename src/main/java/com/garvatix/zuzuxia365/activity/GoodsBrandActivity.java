/*
 * Lets the user pick brands from an alphabetically grouped list, either as a filter or, when the
 * "manager" extra is true, as saved favourite brands. onCreate sets the title and mode, builds the
 * adapter and the list, wires the letter side bar, then loads brands. On success, addBrandGroups
 * flattens the groups into brands and builds the letter index, restoreSelectedIds marks the ids
 * passed in the intent, and the adapter is refreshed. Checkbox taps edit selectedIds; the save
 * button joins them into selectedIdsText and either posts that text and closes, or sends it to the
 * server first. Side bar touches jump the list through scrollToIndex and BrandScrollListener,
 * which share targetIndex and pendingScroll.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalvotor.header.HeaderItemDecoration;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.adapter.BrandAdapter;
import com.garvatix.zuzuxia365.api.BrandApi;
import com.garvatix.zuzuxia365.api.FavorApi;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.BrandEntity;
import com.garvatix.zuzuxia365.entity.BrandFormat;
import com.garvatix.zuzuxia365.event.BrandPickerEvent;
import com.garvatix.zuzuxia365.util.BottomSpacingDecoration;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class GoodsBrandActivity extends BaseActivity {

    @BindView(R.id.brand_rv)
    RecyclerView brandRv;
    @BindView(R.id.quickSideBarTipsView)
    QuickSideBarTipsView quickSideBarTipsView;
    @BindView(R.id.quickSideBarView)
    QuickSideBarView quickSideBarView;
    @BindView(R.id.brand_layout)
    LinearLayout brandLayout;

    String token;
    ArrayList<BrandFormat> brands = new ArrayList<>();
    BrandAdapter brandAdapter;
    /**
     * Maps each group letter to the index in brands of that group's first brand; a letter whose
     * group is empty never gets an entry.
     */
    HashMap<String,Integer> letterIndexMap = new HashMap<>();

    /**
     * Ids of the checked brands, in the order they were restored or checked.
     */
    ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * Comma-joined form of selectedIds, built on save; for example, ids 3 and 7 give "3,7," with a
     * trailing comma.
     */
    String selectedIdsText = "";
    /**
     * True when the "manager" extra is set; it decides whether saving goes to the server or only
     * back to the caller.
     */
    boolean manageMode =false;
    /**
     * One letter per group, in response order, fed to the side bar.
     */
    List<String> letters = new ArrayList<>();
    /**
     * Adapter position that a side-bar jump is aiming for, read later by BrandScrollListener.
     */
    int targetIndex;
    /**
     * Set when the target lay below the visible rows, so the final alignment has to wait for the
     * next onScrolled.
     */
    boolean pendingScroll;
    LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView reads the token and mode first; initAdapter must run before initRecyclerView
        // attaches the adapter and before the side bar listener calls headerCount().
        initView();
        initAdapter();
        initRecyclerView();
        initSideBar();
        loadBrands();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_brand;
    }


    @OnClick({R.id.chongzhi, R.id.baocunshaixuan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.chongzhi:
                // Empties the selection, then rebinds every row so the checkboxes reflect it.
                selectedIds.clear();
                selectedIdsText = "";
                brandAdapter.notifyDataSetChanged();
                break;
            case R.id.baocunshaixuan:
                // Rebuilt from scratch on each save, so repeated saves don't repeat ids.
                selectedIdsText = "";
                for (long id:selectedIds){
                    selectedIdsText += id + ",";
                }
                if (manageMode){
                    saveManagedBrands();
                }else {
                    confirmSelection();
                }
                break;
            default:
                break;
        }
    }

    private void initView(){
        MyApplication myApplication = (MyApplication) getApplication();
        token = myApplication.getToken();
        // Defaults to false when the extra is absent.
        manageMode = getIntent().getBooleanExtra("manager",false);
        if (manageMode){
            back.setCenterString("管理我的品牌");
        }else{
            back.setCenterString("品牌");
        }
        brandLayout.setVisibility(View.VISIBLE);
    }

    private void restoreSelectedIds(){
        // The extra may be missing; it is then treated as an empty array and nothing is
        // preselected.
        long[] ids = getIntent().getLongArrayExtra("ids");
        if (ids == null) {
            ids = new long[]{};
        }
        // Needs brands to be loaded already, because only ids that match a loaded brand are kept.
        if (ids.length == 0 || brands.size() == 0){
            return;
        }
        // Each requested id is added at its first matching brand, and ids with no brand are
        // dropped; selectedIds is not cleared, so this is expected to run once per load.
        for (long id:ids){
            for (BrandFormat brand:brands){
                if (id==brand.getId()){
                    selectedIds.add(brand.getId());
                    break;
                }
            }
        }
        // Hands the selection to the adapter so that rows bind as checked.
        brandAdapter.setSelectedIds(selectedIds);
    }

    private void initAdapter(){
        brandAdapter = new BrandAdapter(R.layout.activity_brand_item,brands,imageOptions,imageLoader,this,true);
        // Assumes the clicked child is a CheckBox; its state after the click decides whether the
        // brand's id is added to or removed from selectedIds.
        brandAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()){
                    selectedIds.add(brands.get(position).getId());
                }else{
                    selectedIds.remove(brands.get(position).getId());
                }
            }
        });
    }

    private void initRecyclerView() {
        // Kept in a field because scrollToIndex and the scroll listener read the visible positions
        // from it.
        layoutManager = new LinearLayoutManager(this);
        brandRv.setLayoutManager(layoutManager);
        brandRv.setAdapter(brandAdapter);
        // The header decoration reads its group data from brandAdapter; the second decoration adds
        // a 1 dp bottom gap between rows.
        HeaderItemDecoration decoration = new HeaderItemDecoration(brandAdapter);
        brandRv.addItemDecoration(decoration);
        RecyclerView.ItemDecoration itemDecoration = new BottomSpacingDecoration(DensityUtil.dpToPx(this,1.0),0);
        brandRv.addItemDecoration(itemDecoration);
        // Finishes the jumps that scrollToIndex cannot complete in one step.
        brandRv.addOnScrollListener(new BrandScrollListener());
    }

    private void initSideBar(){
        quickSideBarView.setOnQuickSideBarTouchListener(new com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener() {
            @Override
            public void onLetterChanged(String letter, int position, float y) {
                quickSideBarTipsView.setText(letter,position,y);
                // Letters with no brands are absent from the map, so touching them only updates
                // the tip view.
                if (letterIndexMap.containsKey(letter)){
                    int i = letterIndexMap.get(letter);
                    // Adds the adapter's header count so the index into brands becomes an adapter
                    // position; for example, the first "B" brand at index 2 with one header goes
                    // to position 3.
                    scrollToIndex(i+brandAdapter.headerCount());
                }
            }

            @Override
            public void onLetterTouching(boolean show) {
                quickSideBarTipsView.setVisibility(show ? View.VISIBLE:View.INVISIBLE);
            }
        });
    }

    public void addBrandGroups(List<BrandEntity.BrandWarp> warps){
        // Example: group A with 2 brands and group B with 3 give brands positions 0–1 for A and
        // 2–4 for B; each BrandFormat stores its group index i and its letter.
        for (int i=0;i<warps.size();i++){
            List<BrandEntity.BrandWarp.Brand> brs = warps.get(i).getList();
            for (BrandEntity.BrandWarp.Brand br:brs){
                brands.add(new BrandFormat(i,warps.get(i).getInitial(),br.getName(), br.getEname(), br.getLogo(), br.getId()));
            }
            letters.add(warps.get(i).getInitial());
        }
        // Keeps only the first position for each letter, so in that example A maps to 0 and B maps
        // to 2.
        for (int i=0;i<brands.size();i++){
            if (!letterIndexMap.containsKey(brands.get(i).getLetter())){
                letterIndexMap.put(brands.get(i).getLetter(),i);
            }
        }
        quickSideBarView.setLetters(letters);
    }

    public void loadBrands(){
        // Fetched on a new thread and handled on the main thread; the subscription is kept in
        // disposables.
        disposables.add(apiFactory.create(BrandApi.class)
                .getBrandList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<BrandEntity>() {
                    @Override
                    public void onNext(BrandEntity brandEntity) {
                        handleBrandList(brandEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors are only printed, and the list stays empty.
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    public void confirmSelection(){
        // Posts the joined id text for the caller and closes, with no request made.
        EventBus.getDefault().post(new BrandPickerEvent.BrandsChosen(selectedIdsText));
        finish();
    }

    public void saveManagedBrands(){
        apiFactory.create(FavorApi.class)
                .addFavorBrands(token, selectedIdsText)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requesting Long.MAX_VALUE asks for every item without any backpressure
                        // limit; each item is then cast to BaseEntity.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleSaveResponse((BaseEntity) o);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure the error is only printed and the screen stays open.
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void handleBrandList(BrandEntity brandEntity){
        // A non-zero code is ignored without any message, leaving the list empty.
        if (brandEntity.getCode()==0){
            addBrandGroups(brandEntity.getData());
            // Order matters: groups must be in brands before restoreSelectedIds matches ids
            // against them, and before setNewData shows them.
            restoreSelectedIds();
            brandAdapter.setNewData(brands);
        }
    }

    private void handleSaveResponse(BaseEntity baseEntity){
        // Only a zero code posts the saved ids and closes; otherwise the server message is shown
        // and the user can save again.
        if (baseEntity.getCode()==0){
            EventBus.getDefault().post(new BrandPickerEvent.FavorBrandsSaved(selectedIdsText));
            finish();
        }else{
            Toast.makeText(this, baseEntity.getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    // Targets below the visible range are finished in onScrolled once laid out.
    private void scrollToIndex(int index) {

        // Stored for BrandScrollListener in case the jump needs a second step.
        targetIndex = index;
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        // When the target is at or above the first visible row, scrollToPosition already brings it
        // to the top.
        if (index <= firstItem) {
            brandRv.scrollToPosition(index);
        } else if (index <= lastItem) {
            // When the target is on screen, its child index is its offset from the first visible
            // row, and scrolling by that child's top moves it to the top edge; for example, index
            // 12 with first row 10 uses child 2.
            int top = brandRv.getChildAt(index - firstItem).getTop();
            brandRv.scrollBy(0, top);
        } else {
            // When the target is below the screen, scrollToPosition only brings it into view at
            // the bottom, so the alignment is deferred.
            brandRv.scrollToPosition(index);
            pendingScroll = true;
        }
    }

    class BrandScrollListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (pendingScroll) {
                // Cleared before scrollBy, so the onScrolled call caused by that scroll does not
                // repeat the adjustment.
                pendingScroll = false;
                // Example: target 40 with first visible row 30 gives n = 10; the bounds check
                // skips the step if the target is not among the laid-out children.
                int n = targetIndex - layoutManager.findFirstVisibleItemPosition();
                // Debug logs under the tag "GW" record the values used for the alignment.
                Log.d("GW","mIndex:"+targetIndex);
                Log.d("GW","findFirstVisibleItemPosition:"+layoutManager.findFirstVisibleItemPosition());
                Log.d("GW", "n:" + n);
                Log.d("GW","getChildCount:"+recyclerView.getChildCount());
                if (n >= 0 && n < recyclerView.getChildCount()) {
                    View child = recyclerView.getChildAt(n);
                    int top = child.getTop();
                    Log.d("GW","top:"+top);
                    recyclerView.scrollBy(0, top);
                }
            }
        }
    }
}
