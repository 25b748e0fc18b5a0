/*
 * Lets the user choose at most one crowd option from a list passed in the intent, then returns the
 * choice over EventBus. initCrowdList reads the "flag", "crowd" and "crowds" extras, preselects
 * the current crowd, and builds the list only when "crowds" is present. Checkbox taps and the
 * reset button update selectedCrowd and selectedIndex together, then rebind the rows. The save
 * button posts both values with flag in a CrowdFilterEvent and closes.
 */
package com.garvatix.zuzuxia365.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.entity.GoodsConfigEntity;
import com.garvatix.zuzuxia365.event.CrowdFilterEvent;
import com.garvatix.zuzuxia365.util.BottomSpacingDecoration;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GoodsCrowdActivity extends BaseActivity {

    @BindView(R.id.crowd_rv)
    RecyclerView crowdRv;

    GoodsConfigEntity.GoodsConfig.Crowd crowd;
    List<String> crowdNames = new ArrayList<>();
    List<String> selectedCrowds = new ArrayList<>();
    BaseQuickAdapter<String,BaseViewHolder> crowdAdapter;
    /**
     * The chosen name, or empty for none; it is null if the "crowd" extra was absent and nothing
     * has been tapped yet.
     */
    String selectedCrowd = "";
    /**
     * Passed unchanged from the intent to the event, and 0 when the extra is absent.
     */
    int flag = 0;
    /**
     * Position of selectedCrowd in crowdNames, or -1 when nothing is chosen.
     */
    int selectedIndex = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCrowdList();
    }

    private void initCrowdList(){
        flag = getIntent().getIntExtra("flag", 0);
        selectedCrowd = getIntent().getStringExtra("crowd");
        crowd = getIntent().getParcelableExtra("crowds");
        // Without the "crowds" extra no adapter is created and the list stays empty; the reset
        // button checks for this case.
        if (crowd!=null){
            back.setCenterString(crowd.getName());
            crowdNames.addAll(crowd.getData());
            // indexOf gives -1 when the preset crowd is missing or not in the list.
            selectedIndex = crowdNames.indexOf(selectedCrowd);
            crowdAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.activity_goods_crowd_item,crowdNames) {
                @Override
                protected void convert(BaseViewHolder helper, String item) {
                    bindCrowdItem(helper,item);
                }

                protected void bindCrowdItem(BaseViewHolder helper, String item){
                    helper.setText(R.id.crowd_tv,item);
                    // A row is checked when its text equals selectedCrowd, so rows with the same
                    // text would show as checked together.
                    helper.setChecked(R.id.crowd_cb,item.equals(selectedCrowd))
                            .addOnClickListener(R.id.crowd_cb);
                }
            };
            crowdAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    CheckBox checkBox = (CheckBox) view;
                    // The box's state after the tap decides the outcome: checked makes this row
                    // the choice, and unchecked clears the choice.
                    if(checkBox.isChecked()){
                        selectedCrowd = crowdNames.get(position);
                        selectedIndex = position;
                    }else{
                        selectedCrowd = "";
                        selectedIndex = -1;
                    }
                    // Rebinding every row unchecks the previous choice, which keeps the list
                    // single-choice; for example, tapping row 2 while row 0 is chosen leaves only
                    // row 2 checked.
                    crowdAdapter.notifyDataSetChanged();
                }
            });
            crowdRv.setLayoutManager(new LinearLayoutManager(this));
            RecyclerView.ItemDecoration itemDecoration = new BottomSpacingDecoration(DensityUtil.dpToPx(this,1.0),0);
            crowdRv.addItemDecoration(itemDecoration);
            crowdRv.setAdapter(crowdAdapter);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_crowd;
    }

    @OnClick({R.id.chongzhi, R.id.baocunshaixuan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.chongzhi:
                selectedCrowd = "";
                selectedIndex = -1;
                if (crowdAdapter != null) {
                    crowdAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.baocunshaixuan:
                // Posts even when nothing is chosen, carrying -1 with an empty name (or null if
                // the preset was missing).
                EventBus.getDefault().post(new CrowdFilterEvent(selectedCrowd,flag,selectedIndex));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if(crowdAdapter!=null){
            crowdAdapter = null;
        }
        super.onDestroy();
    }
}
