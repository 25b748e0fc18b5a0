/*
 * Assigns the progress bar and the WebView found by id to the question screen's fields, after the
 * base binding runs. unbind clears both fields before the base bindings. A second call throws,
 * because the target is cleared on the first.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;

public class QuestionActivity_ViewBinding extends BaseActivity_ViewBinding {
  private QuestionActivity target;

  @UiThread
  public QuestionActivity_ViewBinding(QuestionActivity target, View source) {
    super(target, source);

    this.target = target;

    target.wuliuProgressbar = Utils.findRequiredViewAsType(source, R.id.wuliu_progressbar, "field 'wuliuProgressbar'", ProgressBar.class);
    target.wv = Utils.findRequiredViewAsType(source, R.id.web_content, "field 'wv'", WebView.class);
  }

  @Override
  public void unbind() {
    QuestionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wuliuProgressbar = null;
    target.wv = null;

    super.unbind();
  }
}
