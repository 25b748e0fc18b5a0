/*
 * Binds AddressAddActivity's views. The constructor looks up each required view by id into the
 * activity's fields. The region and submit views also get a debouncing click listener that
 * forwards to onViewClicked, and both views are kept so unbind can detach those listeners. unbind
 * clears all seven fields, drops the listeners, and then hands off to the base binding.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.allen.library.SuperTextView;
import com.garvatix.zuzuxia365.R;

public class AddressAddActivity_ViewBinding extends BaseActivity_ViewBinding {
    private AddressAddActivity target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View suozaidiquView;
    private View querentianjiaView;

    @UiThread
    public AddressAddActivity_ViewBinding(final AddressAddActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.address_title = Utils.findRequiredViewAsType(source, R.id.address_title, "field 'address_title'", TextView.class);
        target.address_second_title = Utils.findRequiredViewAsType(source, R.id.address_second_title, "field 'address_second_title'", TextView.class);
        target.shouhuoren = Utils.findRequiredViewAsType(source, R.id.shouhuoren, "field 'shouhuoren'", EditText.class);
        target.shoujihaoma = Utils.findRequiredViewAsType(source, R.id.shoujihaoma, "field 'shoujihaoma'", EditText.class);
        // Uses a raw lookup plus castView, instead of the typed lookup, because the plain View is
        // also needed for the listener.
        view = Utils.findRequiredView(source, R.id.suozaidiqu, "field 'suozaidiqu' and method 'onViewClicked'");
        target.suozaidiqu = Utils.castView(view, R.id.suozaidiqu, "field 'suozaidiqu'", SuperTextView.class);
        suozaidiquView = view;
        // The debouncing listener ignores taps that follow too quickly, so a double tap on submit
        // does not send two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.xiangxidizhi = Utils.findRequiredViewAsType(source, R.id.xiangxidizhi, "field 'xiangxidizhi'", EditText.class);
        view = Utils.findRequiredView(source, R.id.querentianjia, "field 'querentianjia' and method 'onViewClicked'");
        target.querentianjia = Utils.castView(view, R.id.querentianjia, "field 'querentianjia'", SuperButton.class);
        querentianjiaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AddressAddActivity target = this.target;
        // Calling unbind a second time throws, because target is set to null just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        this.target = null;

        target.address_title = null;
        target.address_second_title = null;
        target.shouhuoren = null;
        target.shoujihaoma = null;
        target.suozaidiqu = null;
        target.xiangxidizhi = null;
        target.querentianjia = null;

        suozaidiquView.setOnClickListener(null);
        suozaidiquView = null;
        querentianjiaView.setOnClickListener(null);
        querentianjiaView = null;
        super.unbind();
    }
}
