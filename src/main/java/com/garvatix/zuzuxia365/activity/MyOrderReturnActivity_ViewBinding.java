/*
 * Binds MyOrderReturnActivity's two EditText fields and its SuperButton from the source view,
 * failing fast if any id is missing or has the wrong type. unbind nulls these fields, throws if
 * called twice, and then lets the base binding clear its own.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.garvatix.zuzuxia365.R;

public class MyOrderReturnActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyOrderReturnActivity target;

  @UiThread
  public MyOrderReturnActivity_ViewBinding(MyOrderReturnActivity target, View source) {
    super(target, source);

    this.target = target;

    target.etKuaidi = Utils.findRequiredViewAsType(source, R.id.et_kuaidi, "field 'etKuaidi'", EditText.class);
    target.etDanhao = Utils.findRequiredViewAsType(source, R.id.et_danhao, "field 'etDanhao'", EditText.class);
    target.sbShenqing = Utils.findRequiredViewAsType(source, R.id.sb_shenqing, "field 'sbShenqing'", SuperButton.class);
  }

  @Override
  public void unbind() {
    MyOrderReturnActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etKuaidi = null;
    target.etDanhao = null;
    target.sbShenqing = null;

    super.unbind();
  }
}
