/*
 * Looks up MainActivity's three bound views by id, after the base class has done its own binding.
 * unbind nulls the fields and then calls the base unbind. Calling it a second time throws
 * IllegalStateException, because target is cleared first.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the layout lacks the id or the view has a different
        // type.
        target.realtabcontent = Utils.findRequiredViewAsType(source, R.id.realtabcontent, "field 'realtabcontent'", FrameLayout.class);
        target.tabcontent = Utils.findRequiredViewAsType(source, android.R.id.tabcontent, "field 'tabcontent'", FrameLayout.class);
        target.tabhost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'tabhost'", FragmentTabHost.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.realtabcontent = null;
        target.tabcontent = null;
        target.tabhost = null;

        super.unbind();
    }
}
