/*
 * Builds the dialog from BaseDialogFragment's builder with a fixed title, message and a positive
 * button whose null listener leaves AlertDialog's default of just closing it; the other overrides
 * add nothing.
 */
package com.garvatix.zuzuxia365.widget.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

/**
 * A plain tip: a title, a message and a button that closes it.
 */
public class TipDialogFragment extends BaseDialogFragment {

    @Override
    protected AlertDialog.Builder createBuilder() {
        return super.createBuilder()
                .setTitle("提示")
                .setMessage("地区数据已加载")
                .setPositiveButton("知道了", null);
    }

    @Override
    protected boolean shouldUseContentView() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View view) {
    }
}
