/*
 * Form for creating a new address or editing an existing one. When the "address" extra is present
 * it fills the fields and routes the submit to the edit endpoint; otherwise a blank address is
 * posted as new. A background thread reads region rows from a local database into three nested
 * lists: provinces, cities per province and districts per city. The UI thread then builds the
 * picker and marks it ready. Picking a region writes numeric ids into the address. Submitting
 * copies the text fields in, calls AddressApi, and closes the screen when the server returns code
 * 0.
 */
package com.garvatix.zuzuxia365.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.AddressApi;
import com.garvatix.zuzuxia365.database.RegionDomain;
import com.garvatix.zuzuxia365.database.RegionDomainDao;
import com.garvatix.zuzuxia365.database.UpgradeHelperUtil;
import com.garvatix.zuzuxia365.entity.AddressEntity;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.util.validation.ButtonRule;
import com.garvatix.zuzuxia365.util.validation.EditTextWatcher;
import com.garvatix.zuzuxia365.util.validation.EmptyCheckRule;
import com.garvatix.zuzuxia365.util.validation.FormValidator;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.lib.WheelView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class AddressAddActivity extends BaseActivity {

    @BindView(R.id.address_title)
    TextView address_title;
    @BindView(R.id.address_second_title)
    TextView address_second_title;
    @BindView(R.id.shouhuoren)
    EditText shouhuoren;
    @BindView(R.id.shoujihaoma)
    EditText shoujihaoma;
    @BindView(R.id.suozaidiqu)
    SuperTextView suozaidiqu;
    @BindView(R.id.xiangxidizhi)
    EditText xiangxidizhi;
    @BindView(R.id.querentianjia)
    SuperButton querentianjia;
    /**
     * These three lists run in parallel: cities.get(p) holds province p's cities, and
     * districts.get(p).get(c) holds that city's districts, so picker indexes map straight onto
     * rows.
     */
    private List<RegionDomain> provinces = new ArrayList<>();
    private List<List<RegionDomain>> cities = new ArrayList<>();
    private List<List<List<RegionDomain>>> districts = new ArrayList<>();

    UpgradeHelperUtil dbHelper;
    RegionDomainDao regionDao;
    OptionsPickerView pickerView;
    /**
     * The kept validator only checks the phone field with ButtonRule. The validator tied to the
     * submit button is built separately and not stored.
     */
    FormValidator formValidator;

    AddressEntity.Address address;
    /**
     * Both flags are set together on the UI thread once the picker exists. pickerReady gates
     * opening the picker and dataLoaded gates back.
     */
    boolean pickerReady = false;
    boolean dataLoaded = false;
    /**
     * Index of the province whose id matches the one searched for in loadRegionData, or 0 when
     * none matches.
     */
    int guangdongIndex;
    /**
     * Decides at submit whether addAddress or updateAddress runs.
     */
    boolean isNewAddress;

    String accessToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accessToken = ((MyApplication)getApplication()).getToken();
        setupValidators();
        initAddressData();
        if(back != null){
            back.setLeftImageViewClickListener(new SuperTextView.OnLeftImageViewClickListener() {
                @Override
                public void onClickListener(ImageView imageView) {
                    onBackPressed();
                }
            });
        }
        // Database reads run off the main thread; loadRegionData finishes by posting the picker
        // setup back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadRegionData();
            }
        }).start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_address;
    }

    /**
     * The phone field is watched twice: the stored validator is checked at submit, while the
     * second one is attached to querentianjia and applies EmptyCheckRule to the three text fields.
     */
    private void setupValidators(){
        formValidator = new FormValidator(this)
                .addWatcher(new EditTextWatcher(shoujihaoma, new ButtonRule()));
        new FormValidator(this)
                .setButton(querentianjia)
                .addWatcher(new EditTextWatcher(shouhuoren, new EmptyCheckRule()))
                .addWatcher(new EditTextWatcher(shoujihaoma, new EmptyCheckRule()))
                .addWatcher(new EditTextWatcher(xiangxidizhi, new EmptyCheckRule()))
                .start();
    }

    private boolean isFormValid(){
        // Also requires a region: either one picked or one prefilled from the edited address.
        return formValidator.validate() && !TextUtils.isEmpty(suozaidiqu.getRightString());
    }

    private void initAddressData(){
        // A non-null extra is the row handed over by the list screen's edit button.
        address = getIntent().getParcelableExtra("address");
        if (address != null) {
            isNewAddress = false;
            shouhuoren.setText(address.getConsignee());
            shoujihaoma.setText(address.getMobile());
            suozaidiqu.setRightString(address.getRegion());
            xiangxidizhi.setText(address.getAddress());
            address_title.setText(R.string.edit_address);
            address_second_title.setText(R.string.xiugaishouhuodizhi);
            querentianjia.setText(R.string.querenxiugai);
        } else {
            isNewAddress = true;
            address = new AddressEntity.Address();
        }
    }

    @OnClick({R.id.suozaidiqu, R.id.querentianjia})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.suozaidiqu:
                // Taps that arrive before the background load finishes are ignored.
                if(pickerReady){
                    pickerView.show();
                }
                break;
            case R.id.querentianjia:
                submitAddress();
                break;
        }
    }

    private void loadRegionData() {
        //开始调用数据库
        dbHelper = UpgradeHelperUtil.getInstance(this);
        regionDao = dbHelper.getDao(RegionDomainDao.class);
        // Level "1" rows form the top level. Each province then costs one query for its cities and
        // each city one for its districts, so 2 provinces with 3 cities in total take 1 + 2 + 3 =
        // 6 queries.
        provinces = regionDao.queryBuilder().where(RegionDomainDao.Properties.Level.eq("1")).list();
        for (RegionDomain provice : provinces) {
            cities.add(regionDao.queryBuilder().where(RegionDomainDao.Properties.Pid.eq(provice.getId())).list());
        }
        for (List<RegionDomain> cityList : cities) {
            List<List<RegionDomain>> districtList = new ArrayList<List<RegionDomain>>();
            for (RegionDomain city : cityList) {
                districtList.add(regionDao.queryBuilder().where(RegionDomainDao.Properties.Pid.eq(city.getId())).list());
            }
            districts.add(districtList);
        }
        // The helper serves only these queries, so the loader closes it here, once they are done.
        dbHelper.close();
        guangdongIndex = 0;
        // Every match overwrites the index, so the last match wins. With no match the picker opens
        // on the first province.
        for(int i = 0; i < provinces.size(); ++i){
            if(provinces.get(i).getId().equals("440000")){
                guangdongIndex = i;
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //条件选择器
                pickerView = new OptionsPickerView.Builder(AddressAddActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // The indexes refer to the same nested lists given to setPicker, so they
                        // line up. Integer.valueOf requires each region id to be a numeric string.
                        suozaidiqu.setRightString(districts.get(options1).get(options2).get(options3).getFull_name());
                        address.setProvince(Integer.valueOf(provinces.get(options1).getId()));
                        address.setCity(Integer.valueOf(cities.get(options1).get(options2).getId()));
                        address.setDistrict(Integer.valueOf(districts.get(options1).get(options2).get(options3).getId()));
                    }
                })
                        .setTitleText("城市选择")
                        .setDividerColor(Color.CYAN)
                        .setTextColorCenter(Color.RED)
                        .setContentTextSize(20)
                        .setDividerType(WheelView.DividerType.WRAP)
                        .build();
                pickerView.setPicker(provinces, cities, districts);
                // Preselects the province found above.
                pickerView.setSelectOptions(guangdongIndex);
                pickerReady = true;
                dataLoaded = true;
            }
        });

    }

    /**
     * Rejects an incomplete form with a toast. Otherwise copies the three text fields into address
     * and chooses the endpoint. Region ids come from the picker; in edit mode without a new pick,
     * the address keeps the region fields it arrived with.
     */
    public void submitAddress(){
        if(address == null || !isFormValid()){
            Toast.makeText(this, "请填写相应的信息", Toast.LENGTH_LONG).show();
            return;
        }

        address.setAddress(xiangxidizhi.getText().toString());
        address.setConsignee(shouhuoren.getText().toString());
        address.setMobile(shoujihaoma.getText().toString());
        if(isNewAddress){
            addAddress();
        } else {
            updateAddress();
        }
    }

    private void addAddress(){
        // Requests every item up front. An error is only printed, so the form stays open.
        apiFactory.create(AddressApi.class).addAddress(accessToken, address)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        handleResult(baseEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void updateAddress(){
        // Same flow as addAddress, but through the edit endpoint.
        apiFactory.create(AddressApi.class).editAddress(accessToken, address)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseEntity>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        handleResult(baseEntity);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Code 0 closes the form, and the list screen then reloads in onResume. Any other code shows
     * the server's message and keeps the form as typed.
     */
    private void handleResult(BaseEntity baseEntity){
        if(baseEntity.getCode() == 0){
            finish();
        } else {
            Toast.makeText(this, baseEntity.getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back, including the title bar's left icon, does nothing until the region load has finished.
     */
    @Override
    public void onBackPressed() {
        if (dataLoaded) {
            super.onBackPressed();
        }
    }
}
