/*
 * Shows a brand catalogue as a vertical list of brands grouped by initial letter. Above the list
 * sit header views: a horizontally paged strip of newly listed brands, a horizontal strip of
 * popular brands, spacers and a section heading. onCreate wires the adapters and headers, then
 * starts two separate network loads whose results fill the shared lists on the main thread. The
 * brand-list load builds letterPositions, which the side bar's touch listener turns into adapter
 * positions by adding the header count before scrolling. A jump to a row below the screen takes
 * two steps, finished in BrandScrollListener through targetIndex and scrollPending.
 */
package com.garvatix.zuzuxia365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.zalvotor.header.HeaderItemDecoration;
import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.api.BrandApi;
import com.garvatix.zuzuxia365.adapter.BrandAdapter;
import com.garvatix.zuzuxia365.entity.BrandEntity;
import com.garvatix.zuzuxia365.entity.BrandFormat;
import com.garvatix.zuzuxia365.entity.BrandMainEntity;
import com.garvatix.zuzuxia365.fragment.BrandFragment;
import com.garvatix.zuzuxia365.util.BottomSpacingDecoration;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.garvatix.zuzuxia365.util.LeftSpacingDecoration;
import com.garvatix.zuzuxia365.widget.CircleIndicator;
import com.garvatix.zuzuxia365.widget.SpacerView;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandActivity extends BaseActivity {
  BrandAdapter brandAdapter;

  @BindView(R.id.brand_rv)
  RecyclerView brandRv;

  @BindView(R.id.quickSideBarTipsView)
  QuickSideBarTipsView quickSideBarTipsView;

  @BindView(R.id.quickSideBarView)
  QuickSideBarView quickSideBarView;

  /**
   * The flattened brand rows that back brandAdapter; indices here exclude header views, so adapter
   * positions are these indices plus headerCount().
   */
  List<BrandFormat> brandFormats = new ArrayList<>();

  /**
   * Maps each initial to the brandFormats index of its first brand. The entry for "推荐" holds minus
   * the header count, so adding the header count back lands on position 0.
   */
  HashMap<String, Integer> letterPositions = new HashMap<>();
  /**
   * One initial per server group, in server order; this becomes the side bar's letter list.
   */
  List<String> letters = new ArrayList<>();
  List<BrandFragment> fragments = new ArrayList<>();

  RecyclerViewPager viewPager;
  CircleIndicator indicator;

  View ruzhuView;
  RuzhuAdapter ruzhuAdapter;
  /**
   * Backing list of ruzhuAdapter, filled in place by loadHotBrands so that notifyDataSetChanged is
   * enough to show new items.
   */
  List<BrandMainEntity.BrandMainWarp.BrandMain> newBrands = new ArrayList<>();

  RecyclerView renqiRv;
  RenqiAdapter renqiAdapter;
  View renqiView;
  /**
   * Backing list of renqiAdapter, filled in place by loadHotBrands.
   */
  List<BrandMainEntity.BrandMainWarp.BrandMain> hotBrands = new ArrayList<>();

  LinearLayoutManager layoutManager;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    brandAdapter =
        new BrandAdapter(R.layout.activity_brand_item, brandFormats, imageOptions, imageLoader,
            this, false);
    brandAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        openDetail("" + ((BrandFormat) adapter.getItem(position)).getId());
      }
    });

    ruzhuAdapter = new RuzhuAdapter(R.layout.activity_brand_ruzhu_item, newBrands);
    ruzhuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        openDetail("" + ((BrandMainEntity.BrandMainWarp.BrandMain) adapter.getItem(position)).getId());
      }
    });
    // Inflated against brandRv's parent only for layout params and not attached, because
    // brandAdapter attaches it as a header.
    ruzhuView =
        getLayoutInflater().inflate(R.layout.activity_brand_ruzhu, (ViewGroup) brandRv.getParent(),
            false);
    viewPager = ruzhuView.findViewById(R.id.viewpager);
    indicator = ruzhuView.findViewById(R.id.indicator);
    viewPager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    viewPager.setAdapter(ruzhuAdapter);

    renqiAdapter = new RenqiAdapter(R.layout.activity_brand_renqi_item, hotBrands);
    renqiAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        openDetail("" + ((BrandMainEntity.BrandMainWarp.BrandMain) adapter.getItem(position)).getId());
      }
    });
    renqiView =
        getLayoutInflater().inflate(R.layout.activity_brand_renqi, (ViewGroup) brandRv.getParent(),
            false);
    renqiRv = renqiView.findViewById(R.id.rv_renqi);

    renqiRv.setLayoutManager(
        new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    renqiRv.addItemDecoration(
        new LeftSpacingDecoration(DensityUtil.dpToPx(this, 8.)));
    renqiRv.setAdapter(renqiAdapter);

    // Headers are added in display order, and every later position calculation relies on
    // brandAdapter.headerCount() counting all of them.
    brandAdapter.addHeaderView(ruzhuView);
    brandAdapter.addHeaderView(
        new SpacerView(this, 8.));
    brandAdapter.addHeaderView(renqiView);
    brandAdapter.addHeaderView(
        new SpacerView(this, 8.));

    brandAdapter.addHeaderView(
        getLayoutInflater().inflate(R.layout.activity_brand_all, (ViewGroup) brandRv.getParent(),
            false));

    layoutManager = new LinearLayoutManager(this);
    brandRv.setLayoutManager(layoutManager);
    brandRv.setAdapter(brandAdapter);
    HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration(brandAdapter);
    brandRv.addItemDecoration(headerItemDecoration);
    // The header count is read once here, after all headers are added, so headers added later
    // would not reach this decoration.
    brandRv.addItemDecoration(
        new BottomSpacingDecoration(DensityUtil.dpToPx(this, 1.), brandAdapter.headerCount()));
    // The listener both toggles side bar visibility and finishes scrolls that scrollToIndex left
    // pending.
    brandRv.addOnScrollListener(new BrandScrollListener());
    quickSideBarView.setOnQuickSideBarTouchListener(new com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener() {
      @Override public void onLetterChanged(String letter, int position, float y) {
        quickSideBarTipsView.setText(letter, position, y);
        //有該字母
        if (letterPositions.containsKey(letter)) {
          // Example: if "B" first appears at data index 12 and headerCount() returns 5, this
          // scrolls to adapter position 17; letters with no brands are ignored.
          scrollToIndex(letterPositions.get(letter) + brandAdapter.headerCount());
        }
      }

      @Override public void onLetterTouching(boolean show) {
        quickSideBarTipsView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
      }
    });
    // Stays hidden until the list scrolls past its first item; see BrandScrollListener.
    quickSideBarView.setVisibility(View.INVISIBLE);
    // Both requests run at once and may finish in either order, because each fills only its own
    // lists and adapter.
    loadHotBrands();

    loadBrands();
  }

  private void openDetail(String id) {
    Intent intent = new Intent(this, BrandDetailActivity.class);
    intent.putExtra("brandId", id);
    startActivity(intent);
  }

  @Override public int getLayoutId() {
    return R.layout.activity_brand;
  }

  /**
   * Flattens the server's letter groups into brandFormats, tagging each brand with its group index
   * and initial, and collects one initial per group into letters.
   */
  public void bindBrands(List<BrandEntity.BrandWarp> data) {
    for (int i = 0; i < data.size(); i++) {
      for (BrandEntity.BrandWarp.Brand brand : data.get(i).getList()) {
        brandFormats.add(new BrandFormat(i, data.get(i).getInitial(), brand.getName(),
            brand.getEname(), brand.getLogo(), brand.getId()));
      }
      letters.add(data.get(i).getInitial());
    }

    //保存一个连续相同字母的第一个位置
    for (int i = 0; i < brandFormats.size(); i++) {
      if (!letterPositions.containsKey(brandFormats.get(i).getLetter())) {
        letterPositions.put(brandFormats.get(i).getLetter(), i);
      }
    }
    // When headers exist, the side bar gets an extra leading entry that jumps to the top of the
    // list.
    if (brandAdapter.headerCount() > 0) {
      List<String> sideBarLetters = new ArrayList<>();
      sideBarLetters.add("推荐");
      sideBarLetters.addAll(letters);
      quickSideBarView.setLetters(sideBarLetters);
      letterPositions.put("推荐", -brandAdapter.headerCount());
    } else {
      quickSideBarView.setLetters(letters);
    }
  }

  /**
   * Runs the request on a new thread and handles the result on the main thread; the subscription
   * is kept in disposables. Only a response with code 0 is applied, and errors are only printed,
   * so the strips stay empty.
   */
  public void loadHotBrands() {
    disposables.add(apiFactory.create(BrandApi.class)
        .getBrandIndex()
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new ResourceSubscriber<BrandMainEntity>() {
          @Override public void onNext(BrandMainEntity brandMainEntity) {
            handleBrandMain(brandMainEntity);
          }

          public void handleBrandMain(BrandMainEntity entity) {
            if (entity.getCode() == 0) {
              // one fragment per newly listed brand
              for (BrandMainEntity.BrandMainWarp.BrandMain main : entity.getData().getNew_list()) {
                fragments.add(new BrandFragment());
              }
              // Items are added to the lists the adapters already hold, then each adapter is
              // notified.
              newBrands.addAll(entity.getData().getNew_list());
              ruzhuAdapter.notifyDataSetChanged();
              indicator.setRecyclerViewPager(viewPager);
              hotBrands.addAll(entity.getData().getHot_list());
              renqiAdapter.notifyDataSetChanged();
            }
          }

          @Override public void onError(Throwable t) {
            t.printStackTrace();
          }

          @Override public void onComplete() {
          }
        }));
  }

  /**
   * Fetches the grouped brand list. On code 0 it builds brandFormats, the letter index and the
   * side bar letters, then refreshes brandAdapter with the same list it was built with.
   */
  public void loadBrands() {
    disposables.add(apiFactory.create(BrandApi.class)
        .getBrandList()
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new ResourceSubscriber<BrandEntity>() {
          @Override public void onNext(BrandEntity brandEntity) {
            handleBrands(brandEntity);
          }

          public void handleBrands(BrandEntity entity) {
            if (entity.getCode() == 0) {
              bindBrands(entity.getData());
              brandAdapter.setNewData(brandFormats);
            }
          }

          @Override public void onError(Throwable t) {
            t.printStackTrace();
          }

          @Override public void onComplete() {
          }
        }));
  }

  /**
   * Adapter position of the last requested jump, read by onScrolled while scrollPending is set.
   */
  int targetIndex;
  boolean scrollPending;

  /**
   * Takes an adapter position. If the target is at or above the first visible row,
   * scrollToPosition puts it at the top. If it is on screen, it scrolls by the child's top offset.
   * Example: first visible 3 and target 6 use child 3. If it is below the screen, scrollToPosition
   * only brings it into view, so onScrolled finishes the alignment.
   */
  private void scrollToIndex(int i) {
    targetIndex = i;
    int firstItem = layoutManager.findFirstVisibleItemPosition();
    int lastItem = layoutManager.findLastVisibleItemPosition();
    if (i <= firstItem) {
      brandRv.scrollToPosition(i);
    } else if (i <= lastItem) {
      View childAt = brandRv.getChildAt(i - firstItem);
      int top = childAt.getTop();
      brandRv.scrollBy(0, top);
    } else {
      brandRv.scrollToPosition(i);
      //代表我要跳转的项目在当前显示的后面，但是我们并不知道，它距离头部有多长距离，所以用这个方式
      scrollPending = true;
    }
  }

  /**
   * Binds each popular brand's top image into iv_renqi using the activity's imageLoader and
   * imageOptions.
   */
  public class RenqiAdapter extends BaseQuickAdapter {
    public RenqiAdapter(int layoutResId, List data) {
      super(layoutResId, data);
    }

    @Override protected void convert(BaseViewHolder helper, Object item) {
      BrandMainEntity.BrandMainWarp.BrandMain main = (BrandMainEntity.BrandMainWarp.BrandMain) item;
      loadTopImage(helper, main);
    }

    protected void loadTopImage(BaseViewHolder holder, BrandMainEntity.BrandMainWarp.BrandMain data) {
      imageLoader.loadImage(mContext,
          imageOptions.url(data.getTop_img()).imageView(holder.getView(R.id.iv_renqi)).build());
    }
  }

  /**
   * Binds one pager page per new brand: English name, description and top image.
   */
  public class RuzhuAdapter extends BaseQuickAdapter {
    public RuzhuAdapter(int resId, List<BrandMainEntity.BrandMainWarp.BrandMain> brands) {
      super(resId, brands);
    }

    @Override protected void convert(BaseViewHolder helper, Object item) {
      BrandMainEntity.BrandMainWarp.BrandMain main = (BrandMainEntity.BrandMainWarp.BrandMain) item;
      bindMain(helper, main);
    }

    protected void bindMain(BaseViewHolder holder, BrandMainEntity.BrandMainWarp.BrandMain data) {
      Log.d("REHUO", holder.toString());
      Log.d("REHUO", holder.itemView.toString());

      holder.setText(R.id.ename, data.getEname());
      holder.setText(R.id.desc, data.getDesc());
      imageLoader.loadImage(mContext,
          imageOptions.url(data.getTop_img()).imageView(holder.getView(R.id.top_image)).build());
    }
  }

  /**
   * Shows or hides the side bar and finishes the second step of a pending jump.
   */
  class BrandScrollListener extends RecyclerView.OnScrollListener {

    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      // Checked only when the scroll state changes: the side bar appears once the first header,
      // the new-brands pager, has scrolled off the top.
      if (layoutManager.findFirstVisibleItemPosition() >= 1) {
        quickSideBarView.setVisibility(View.VISIBLE);
      } else {
        quickSideBarView.setVisibility(View.INVISIBLE);
      }
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      if (scrollPending) {
        // Cleared before scrollBy, because scrollBy triggers onScrolled again and would otherwise
        // repeat the correction.
        scrollPending = false;
        // The target's index among attached children. Example: target 40 with first visible 33
        // gives n = 7, and the range check skips targets that are still not attached.
        int n = targetIndex - layoutManager.findFirstVisibleItemPosition();
        Log.d("GW", "mIndex:" + targetIndex);
        Log.d("GW", "findFirstVisibleItemPosition:" + layoutManager.findFirstVisibleItemPosition());
        Log.d("GW", "n:" + n);
        Log.d("GW", "getChildCount:" + recyclerView.getChildCount());
        if (0 <= n && n < recyclerView.getChildCount()) {
          int top = recyclerView.getChildAt(n).getTop();
          Log.d("GW", "top:" + top);
          recyclerView.scrollBy(0, top);
        }
      }
    }
  }
}
