/*
 * Binds the views of a goods-detail layout to the fields of a GoodsDetailActivity and wires click
 * handling, then undoes both on unbind. The constructor looks up each view by resource id inside
 * the given source view, casting it to the field's type. It registers a debouncing listener on
 * eight clickable views, and all of them forward to the activity's single onViewClicked method.
 * The clickable views are also kept in this class's own fields so that unbind can detach their
 * listeners after the activity's fields are cleared. The superclass binding is set up first and
 * torn down last.
 */
package com.garvatix.zuzuxia365.activity;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.garvatix.zuzuxia365.widget.ScrollViewTabIndicator;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import de.hdodenhof.circleimageview.CircleImageView;

public class GoodsDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity whose fields are filled; unbind sets this to null and uses that null to reject a
   * second unbind.
   */
  private GoodsDetailActivity target;

  /**
   * Each view* field holds a clickable view only so unbind can remove its listener later, because
   * by then the activity's own field for that view has already been nulled.
   */
  private View viewBrandImage;

  private View viewBrandFocus;

  private View viewFooterFavor;

  private View viewDianzan;

  private View viewDetailCommentPresent;

  private View viewFooterFenxiang;

  private View viewFooterWoyaomai;

  private View viewFooterWoyaozu;

  @UiThread
  public GoodsDetailActivity_ViewBinding(GoodsDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each findRequired call throws an IllegalStateException naming the quoted field if the id is
    // absent from source, so every id here must exist in the inflated layout; the AsType form also
    // fails if the view is not of the stated class.
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", NestedScrollView.class);
    target.shangping = Utils.findRequiredViewAsType(source, R.id.shangping, "field 'shangping'", RelativeLayout.class);
    // These two tabs are bound as plain View, so no cast is applied and a view of any type with
    // that id is accepted.
    target.detail_comment_tab = Utils.findRequiredView(source, R.id.detail_comment_tab, "field 'detail_comment_tab'");
    target.detail_aw_tab = Utils.findRequiredView(source, R.id.detail_aw_tab, "field 'detail_aw_tab'");
    target.detailViewpager = Utils.findRequiredViewAsType(source, R.id.detail_viewpager, "field 'detailViewpager'", RecyclerViewPager.class);
    target.detailIndicator = Utils.findRequiredViewAsType(source, R.id.detail_indicator, "field 'detailIndicator'", CircleIndicator.class);
    target.detailName = Utils.findRequiredViewAsType(source, R.id.detail_name, "field 'detailName'", TextView.class);
    target.detailMoney = Utils.findRequiredViewAsType(source, R.id.detail_money, "field 'detailMoney'", TextView.class);
    target.detailYuanjia = Utils.findRequiredViewAsType(source, R.id.detail_yuanjia, "field 'detailYuanjia'", TextView.class);
    target.detailShoujia = Utils.findRequiredViewAsType(source, R.id.detail_shoujia, "field 'detailShoujia'", TextView.class);
    target.detailRemark = Utils.findRequiredViewAsType(source, R.id.detail_remark, "field 'detailRemark'", TextView.class);
    // Clickable views are looked up once and then cast separately, so the same View can be stored
    // in the field and also given a listener; the description names both uses for the error
    // message.
    view = Utils.findRequiredView(source, R.id.brand_image, "field 'brandImage' and method 'onViewClicked'");
    target.brandImage = Utils.castView(view, R.id.brand_image, "field 'brandImage'", CircleImageView.class);
    viewBrandImage = view;
    // DebouncingOnClickListener filters rapid repeat clicks and passes the rest to doClick, which
    // hands the clicked view on; that view is the only thing telling onViewClicked which of the
    // eight views was tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.brandname = Utils.findRequiredViewAsType(source, R.id.brand_name, "field 'brandname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.brand_focus, "field 'brandFocus' and method 'onViewClicked'");
    target.brandFocus = Utils.castView(view, R.id.brand_focus, "field 'brandFocus'", TextView.class);
    viewBrandFocus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.detailAw = Utils.findRequiredViewAsType(source, R.id.detail_aw, "field 'detailAw'", WebView.class);
    target.detailComment = Utils.findRequiredViewAsType(source, R.id.detail_comment, "field 'detailComment'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.footer_favor, "field 'footerFavor' and method 'onViewClicked'");
    target.footerFavor = Utils.castView(view, R.id.footer_favor, "field 'footerFavor'", CheckBox.class);
    viewFooterFavor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.leiji = Utils.findRequiredViewAsType(source, R.id.leiji, "field 'leiji'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dianzan, "field 'dianzan' and method 'onViewClicked'");
    target.dianzan = Utils.castView(view, R.id.dianzan, "field 'dianzan'", CheckBox.class);
    viewDianzan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.detailTab = Utils.findRequiredViewAsType(source, R.id.detail_tab, "field 'detailTab'", ScrollViewTabIndicator.class);
    target.detailCommentCount = Utils.findRequiredViewAsType(source, R.id.detail_comment_count, "field 'detailCommentCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.detail_comment_present, "field 'detailCommentPresent' and method 'onViewClicked'");
    target.detailCommentPresent = Utils.castView(view, R.id.detail_comment_present, "field 'detailCommentPresent'", TextView.class);
    viewDetailCommentPresent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.bulletinLayout = Utils.findRequiredViewAsType(source, R.id.bulletin_layout, "field 'bulletinLayout'", LinearLayout.class);
    target.bulletinImage = Utils.findRequiredViewAsType(source, R.id.bulletin_image, "field 'bulletinImage'", CircleImageView.class);
    target.bulletinText = Utils.findRequiredViewAsType(source, R.id.bulletin_text, "field 'bulletinText'", TextView.class);
    // The three footer actions have no activity field; they are found only to attach listeners, so
    // the binding's own fields are their only references in this class.
    view = Utils.findRequiredView(source, R.id.footer_fenxiang, "method 'onViewClicked'");
    viewFooterFenxiang = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.footer_woyaomai, "method 'onViewClicked'");
    viewFooterWoyaomai = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.footer_woyaozu, "method 'onViewClicked'");
    viewFooterWoyaozu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local lets the field be nulled at once while the rest of the method
    // still reaches the activity; a second unbind sees null and throws.
    GoodsDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to views that belong to a layout being
    // torn down.
    target.scrollview = null;
    target.shangping = null;
    target.detail_comment_tab = null;
    target.detail_aw_tab = null;
    target.detailViewpager = null;
    target.detailIndicator = null;
    target.detailName = null;
    target.detailMoney = null;
    target.detailYuanjia = null;
    target.detailShoujia = null;
    target.detailRemark = null;
    target.brandImage = null;
    target.brandname = null;
    target.brandFocus = null;
    target.detailAw = null;
    target.detailComment = null;
    target.footerFavor = null;
    target.leiji = null;
    target.dianzan = null;
    target.detailTab = null;
    target.detailCommentCount = null;
    target.detailCommentPresent = null;
    target.bulletinLayout = null;
    target.bulletinImage = null;
    target.bulletinText = null;

    // Listeners are removed through this class's stored views, since the activity fields for them
    // are already null and three of them never had one; each listener captures the activity, so
    // removing it breaks the view's link back to the activity.
    viewBrandImage.setOnClickListener(null);
    viewBrandImage = null;
    viewBrandFocus.setOnClickListener(null);
    viewBrandFocus = null;
    viewFooterFavor.setOnClickListener(null);
    viewFooterFavor = null;
    viewDianzan.setOnClickListener(null);
    viewDianzan = null;
    viewDetailCommentPresent.setOnClickListener(null);
    viewDetailCommentPresent = null;
    viewFooterFenxiang.setOnClickListener(null);
    viewFooterFenxiang = null;
    viewFooterWoyaomai.setOnClickListener(null);
    viewFooterWoyaomai = null;
    viewFooterWoyaozu.setOnClickListener(null);
    viewFooterWoyaozu = null;

    // Superclass teardown runs last, after this class has released its own views.
    super.unbind();
  }
}
