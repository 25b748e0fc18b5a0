/*
 * Looks up the required RecyclerView into AddressActivity after the base bindings, and clears it
 * again on unbind.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class AddressActivity_ViewBinding extends BaseActivity_ViewBinding {
    private AddressActivity activity;

    @UiThread
    public AddressActivity_ViewBinding(AddressActivity target, View source) {
        super(target, source);
        this.activity = target;
        target.addressRv = Utils.findRequiredViewAsType(source, R.id.address_rv, "field 'addressRv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AddressActivity target = this.activity;
        // A binding can be unbound only once, because activity is set to null just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.activity = null;

        target.addressRv = null;
        super.unbind();
    }
}
