/*
 * Connects AdviceActivity's view fields and click handler to the inflated layout and undoes that
 * on unbind. The parent binding handles whatever the base activity declares.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.R;

public class AdviceActivity_ViewBinding extends BaseActivity_ViewBinding {
    private AdviceActivity target;

    private View sbAdviceView;

    @UiThread
    public AdviceActivity_ViewBinding(final AdviceActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.etAdvice = Utils.findRequiredViewAsType(source, R.id.et_advice, "field 'etAdvice'", EditText.class);
        // This required lookup throws an exception naming both the field and the method when the
        // id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.sb_advice, "field 'sbAdvice' and method 'onViewClicked'");
        target.sbAdvice = Utils.castView(view, R.id.sb_advice, "field 'sbAdvice'", SuperButton.class);
        // The view is kept so that unbind can remove its listener after the activity's field is
        // cleared.
        sbAdviceView = view;
        // The debouncing listener drops rapid repeat clicks before they reach onViewClicked, on
        // top of the activity's own submitting flag.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AdviceActivity target = this.target;
        // A second unbind finds target null and throws here.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etAdvice = null;
        target.sbAdvice = null;

        sbAdviceView.setOnClickListener(null);
        sbAdviceView = null;

        // Parent bindings are released after this class's own ones.
        super.unbind();
    }
}
