/*
 * Lists the user's saved addresses and lets the user add, edit, delete or pick one. It also keeps
 * a default address both in the defaultAddress field and as JSON in prefs under "default_address".
 * onCreate reads the token, the "isSelect" extra and the saved default, then builds the dialog,
 * title bar, adapter and list. Each onResume reloads the list from AddressApi, so the list is
 * fresh again after the add/edit screen closes. Binding a row, confirming the dialog, loading the
 * list and a successful delete all rewrite defaultAddress. In select mode a row tap posts that
 * address on EventBus and closes the screen.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.AddressApi;
import com.garvatix.zuzuxia365.entity.AddressEntity;
import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.event.AddressWrapper;
import com.garvatix.zuzuxia365.util.PrefsUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddressActivity extends BaseActivity {

    @BindView(R.id.address_rv)
    RecyclerView addressRv;

    /**
     * Starts out backed by addressList. Each load replaces its data through setNewData, and
     * onDestroy sets it to null.
     */
    BaseQuickAdapter<AddressEntity.Address, BaseViewHolder> adapter;

    /**
     * Only the first backing list; once setNewData runs the adapter holds the server's list, so
     * read rows through adapter.getData().
     */
    List<AddressEntity.Address> addressList = new ArrayList<>();
    /**
     * True when opened with the "isSelect" extra. Rows then cannot swipe, the edit button is
     * hidden, and tapping a row returns it instead of offering to make it the default.
     */
    boolean selectMode;
    /**
     * Written to prefs each time a row is assigned to it, and removed from prefs each time it is
     * cleared to null.
     */
    AddressEntity.Address defaultAddress;
    /**
     * The row the last tap acted on: either the candidate default for the dialog or the row being
     * deleted.
     */
    AddressEntity.Address pendingAddress;
    AlertDialog confirmDialog;
    String accessToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accessToken = ((MyApplication)getApplication()).getToken();
        selectMode = getIntent().getBooleanExtra("isSelect", false);
        // When this yields null, bindItem makes the first row it binds the default.
        defaultAddress = new Gson().fromJson(PrefsUtil.getString(this, "default_address"), AddressEntity.Address.class);
        initSetDefaultDialog();
        initTitleBar();
        initAdapter();
        initRecyclerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("gw", "onStart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("gw", "onResume: ");
        // Loading here rather than in onCreate refreshes the list each time this screen returns to
        // the front, for example after a save on AddressAddActivity.
        loadAddressList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address;
    }

    /**
     * The dialog is built once and reused. The Yes button promotes pendingAddress, so
     * pendingAddress must be set before show().
     */
    private void initSetDefaultDialog(){
        confirmDialog = new AlertDialog.Builder(this)
                .setMessage("是否将此地址设置为默认地址")
                .setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        defaultAddress = pendingAddress;
                        PrefsUtil.put(AddressActivity.this, "default_address", new Gson().toJson(defaultAddress, AddressEntity.Address.class));
                        // Rebinding every row moves the default marker from the old default row to
                        // the new one.
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("否", null)
                .create();
    }

    private void initTitleBar() {
        back.setRightTvClickListener(new SuperTextView.OnRightTvClickListener() {
            @Override
            public void onClickListener() {
                // No "address" extra is passed, so AddressAddActivity opens in add mode.
                Intent intent = new Intent(AddressActivity.this, AddressAddActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initAdapter() {
        adapter = new BaseQuickAdapter<AddressEntity.Address, BaseViewHolder>(R.layout.activity_address_item, addressList) {
            @Override
            protected void convert(BaseViewHolder helper, AddressEntity.Address item) {
                bindItem(helper, item);
            }

            // Besides filling the row, binding maintains the default. With no default yet, the row
            // bound first becomes the default and is saved. On an id match, the saved copy is
            // refreshed with this row's current fields. In this adapter library setGone(id, true)
            // makes a view visible, so only the default row shows default_address, and the edit
            // button shows only outside select mode.
            protected void bindItem(BaseViewHolder holder, AddressEntity.Address address){
                ((SwipeMenuLayout) holder.itemView).setSwipeEnable(!selectMode);
                ((SwipeMenuLayout) holder.itemView).setIos(false);
                holder.setText(R.id.xingming, address.getConsignee())
                        .setText(R.id.shouji, address.getMobile())
                        .setText(R.id.shengshiqu, address.getRegion())
                        .setText(R.id.xiangxi, address.getAddress())
                        .addOnClickListener(R.id.bianji)
                        .setGone(R.id.bianji, !selectMode)
                        .addOnClickListener(R.id.select_address)
                        .addOnClickListener(R.id.btnDelete);
                // Example: with no saved default and rows with ids 7 then 9, binding row 7 makes 7
                // the default and shows its marker. Row 9 then takes the last branch and hides it.
                if(defaultAddress == null){
                    defaultAddress = address;
                    PrefsUtil.put(AddressActivity.this, "default_address", new Gson().toJson(defaultAddress, AddressEntity.Address.class));
                    holder.setGone(R.id.default_address, true);
                } else if(defaultAddress.getAddress_id() == address.getAddress_id()){
                    holder.setGone(R.id.default_address, true);
                    //更新默认地址
                    defaultAddress = address;
                    PrefsUtil.put(AddressActivity.this, "default_address", new Gson().toJson(defaultAddress, AddressEntity.Address.class));
                } else {
                    holder.setGone(R.id.default_address, false);
                }
            }
        };
        // Routes each tap by the id of the child view that was clicked.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(view.getId() == R.id.bianji){
                    Intent intent = new Intent(AddressActivity.this, AddressAddActivity.class);
                    // Passing the row makes AddressAddActivity open in edit mode with its fields
                    // filled in.
                    intent.putExtra("address", (AddressEntity.Address)adapter.getItem(position));
                    startActivity(intent);
                } else if(view.getId() == R.id.btnDelete){
                    // deleteAddress sends deleteAddressId and keeps pendingAddress for its own
                    // reply, so a second delete started before the first returns changes neither
                    // request's row.
                    deletePosition = position;
                    // The numeric id is sent as a string.
                    deleteAddressId = ((AddressEntity.Address) adapter.getItem(position)).getAddress_id()+"";
                    pendingAddress = (AddressEntity.Address) adapter.getItem(position);
                    deleteAddress();
                } else if(view.getId() == R.id.select_address){
                    if(selectMode){
                        // Hands the row to AddressWrapper subscribers and leaves the stored
                        // default untouched.
                        EventBus.getDefault().post(new AddressWrapper((AddressEntity.Address) adapter.getItem(position)));
                        finish();
                    } else {
                        pendingAddress = (AddressEntity.Address) adapter.getItem(position);
                        // Tapping the current default does nothing; any other row asks for
                        // confirmation first.
                        if(defaultAddress.getAddress_id() != pendingAddress.getAddress_id()){
                            confirmDialog.show();
                        }
                    }
                }
            }
        });
        // The empty layout is attached to the RecyclerView's parent and appears when the list has
        // no rows.
        adapter.setEmptyView(R.layout.activity_address_empty, (ViewGroup) addressRv.getParent());
        adapter.setEnableLoadMore(false);
    }

    private void initRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        addressRv.setLayoutManager(layoutManager);
        addressRv.setAdapter(adapter);
    }

    /**
     * Fetches on a new thread, delivers on the main thread and keeps the subscription in
     * disposables. A failure is only printed, so the current rows stay on screen.
     */
    public void loadAddressList() {
        disposables.add(apiFactory.create(AddressApi.class)
                .getAddresses(accessToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<AddressEntity>() {
                    @Override
                    public void onNext(AddressEntity addressEntity) {
                        handleAddressList(addressEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
    int deletePosition;
    /**
     * Set by the delete tap immediately before deleteAddress reads it into the request.
     */
    String deleteAddressId;
    /**
     * Sends the id chosen in the click handler; the outcome is handled by handleDeleteResult for
     * the row this request deletes.
     */
    public void deleteAddress(){
        final AddressEntity.Address address = pendingAddress;
        disposables.add(apiFactory.create(AddressApi.class)
                .deleteAddress(accessToken, deleteAddressId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResourceSubscriber<BaseEntity>() {
                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        handleDeleteResult(baseEntity, address);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Code 0 means the server deleted the row. Any other code shows the server's message and
     * leaves the list unchanged.
     */
    private void handleDeleteResult(BaseEntity baseEntity, AddressEntity.Address address){
        if(baseEntity.getCode() == 0){
            // Deleting the default clears it in memory and in prefs. The full rebind that follows
            // then makes the first bound row the new default; until then there is none.
            if(defaultAddress != null && defaultAddress.getAddress_id() == address.getAddress_id()){
                defaultAddress = null;
                PrefsUtil.remove(AddressActivity.this, "default_address");
                adapter.getData().remove(address);
                adapter.notifyDataSetChanged();
            } else {
                // Any other row is removed on its own, where it is now; the default stays as it was.
                adapter.remove(adapter.getData().indexOf(address));
            }
        } else {
            Toast.makeText(AddressActivity.this, baseEntity.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A non-zero code is ignored and the old list stays. Otherwise the method checks whether the
     * saved default's id is among the returned rows, then swaps in the new data.
     */
    private void handleAddressList(AddressEntity addressEntity){
        if(addressEntity.getCode() == 0){
            boolean isDefaultExist = false;
            // Example: saved default id 5 and returned ids 7 and 9. No match is found, so the
            // default is cleared and removed from prefs, and the rebind that follows makes 7 the
            // default.
            for(AddressEntity.Address address : addressEntity.getData()){
                if(defaultAddress != null && defaultAddress.getAddress_id() == address.getAddress_id()){
                    isDefaultExist = true;
                    break;
                }
            }
            // the saved default address is no longer in the list, so drop it
            if(!isDefaultExist){
                defaultAddress = null;
                PrefsUtil.remove(AddressActivity.this, "default_address");
                // Subscribers receive an AddressWrapper holding null.
                EventBus.getDefault().post(new AddressWrapper(null));
            }
            // If the default was cleared above and the list is empty, the default stays null,
            // because no row is bound to replace it.
            adapter.setNewData(addressEntity.getData());
        }
    }

    /**
     * Clears the listeners, which as anonymous classes hold this activity, and the adapter
     * reference before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if(adapter != null){
            adapter.setOnItemChildClickListener(null);
            adapter = null;
        }
        if(back != null){
            back.setRightTvClickListener(null);
        }
        super.onDestroy();
    }
}
