/*
 * Puts a blurred copy of the activity's screen behind a dialog. The decor view is snapshotted on
 * the UI thread, then scaled down and blurred off it in an AsyncTask. The result is added as a
 * full-screen ImageView on top of the activity's content with a fade-in. The setters must run
 * before show, because applyBlur reads the settings while the task runs. applyBlur, on the
 * background thread, fills blurredView and layoutParams, and onPostExecute reads them.
 * hideAnimated fades the overlay out and removes it, and release cancels pending work and drops
 * the activity.
 */
package com.garvatix.zuzuxia365.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BlurDialogHelper {

    /**
     * 模糊的比例
     */
    private float blurScale = 4f;

    /**
     * 模糊半径
     */
    private int blurRadius = 8;

    /**
     * 是否选用ARGB_8888来渲染模糊效果
     */
    private boolean useArgb8888 = false;

    /**
     * 是否显示debug时间点
     */
    private boolean showDebugTime = false;

    /**
     * 父Activity
     */
    private Activity activity;

    /**
     * 框架Layout params
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * 显示模糊背景的ImageView
     */
    private ImageView blurredView;

    /**
     * 做模糊BG操作的子线程
     */
    private BlurTask blurTask;

    /**
     * Runs in three stages: snapshot on the UI thread, blur in the background, attach on the UI
     * thread. AsyncTask skips onPostExecute once the task is cancelled, so a hideAnimated or
     * release before completion means no overlay is added.
     */
    private class BlurTask extends AsyncTask<Void, Void, Void> {

        private Bitmap snapshot;
        private View decorView;
        // Kept for the background blur, since release() may clear the helper's activity meanwhile.
        private Activity blurActivity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            blurActivity = activity;
            decorView = activity.getWindow().getDecorView();
            Rect rect = new Rect();
            // The visible display frame supplies the size used if the view has to be measured by
            // hand below.
            decorView.getWindowVisibleDisplayFrame(rect);
            // Destroying any old cache first makes buildDrawingCache take a fresh picture of the
            // current screen.
            decorView.destroyDrawingCache();
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache(true);
            snapshot = decorView.getDrawingCache(true);
            // If no cache could be built, the decor view is measured and laid out at the visible
            // frame size and the cache is built once more.
            if (snapshot == null) {
                decorView.measure(View.MeasureSpec.makeMeasureSpec(rect.width(),
                        View.MeasureSpec.EXACTLY), View.MeasureSpec
                        .makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
                decorView.layout(0, 0, decorView.getMeasuredWidth(), decorView
                        .getMeasuredHeight());
                decorView.destroyDrawingCache();
                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache(true);
                snapshot = decorView.getDrawingCache(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A task cancelled before it runs skips the blur entirely.
            if (!isCancelled()) {
                applyBlur(snapshot, decorView, blurActivity);
                // By now the snapshot has been drawn into the scaled overlay, so its pixels are
                // freed here and onPostExecute only drops the reference.
                snapshot.recycle();
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            decorView.destroyDrawingCache();
            decorView.setDrawingCacheEnabled(false);
            // blurredView and layoutParams were built by applyBlur during doInBackground, and the
            // overlay is placed above the activity's content.
            activity.getWindow().addContentView(blurredView, layoutParams);
            // 当Android SDK版本在3.1及以上时使用动画效果
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // The overlay starts fully transparent and fades in over 300 ms.
                blurredView.setAlpha(0.0f);
                blurredView.animate().alpha(1.0f).setDuration(300)
                        .setInterpolator(new LinearInterpolator()).start();
            }
            decorView = null;
            snapshot = null;
        }
    }

    public BlurDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void setBlurScale(float blurScale) {
        this.blurScale = blurScale;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setUseArgb8888(boolean useArgb8888) {
        this.useArgb8888 = useArgb8888;
    }

    public void setShowDebugTime(boolean showDebugTime) {
        this.showDebugTime = showDebugTime;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void show(boolean retainInstance) {
        // A non-retained dialog blurs only once. A retained one redoes it on every call, in place
        // of the blurred view shown so far.
        if (blurredView == null || retainInstance) {
            removeBlurView();
            // A decor view not yet on screen gives nothing to capture, so the blur waits for its
            // first pre-draw pass.
            if (activity.getWindow().getDecorView().isShown()) {
                blurTask = new BlurTask();
                blurTask.execute();
            } else {
                activity.getWindow().getDecorView().getViewTreeObserver()
                        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // If release cleared the activity before that draw, no blur
                                // starts. The listener removes itself so that it fires only once.
                                if (activity != null) {
                                    activity.getWindow().getDecorView()
                                            .getViewTreeObserver().removeOnPreDrawListener(this);
                                    blurTask = new BlurTask();
                                    blurTask.execute();
                                }
                                // Returning true lets the pending draw pass go ahead.
                                return true;
                            }
                        });
            }
        }
    }

    /**
     * 隐藏动画
     */
    @SuppressLint("NewApi")
    public void hideAnimated() {
        // A blur still running is cancelled so that its result is never attached after the hide.
        if (blurTask != null) {
            blurTask.cancel(true);
        }
        if (blurredView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Fades the overlay out over 300 ms and removes it when the fade ends.
                blurredView.animate().alpha(0.0f).setDuration(300).setInterpolator(new AccelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                removeBlurView();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                // A cancelled fade still removes the view, so the overlay never
                                // stays on screen half faded.
                                removeBlurView();
                            }
                        }).start();
            } else {
                removeBlurView();
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (blurTask != null) {
            blurTask.cancel(true);
        }
        blurTask = null;
        // After this, a pre-draw listener left by show starts no blur, since it checks for a null
        // activity.
        activity = null;
    }

    /**
     * 对传进来的bitmap进行缩放和模糊处理
     */
    private void applyBlur(Bitmap bkg, View view, Activity activity) {
        // Start time for the optional debug label drawn below.
        long startMs = System.currentTimeMillis();
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        int statusBarHeight = 0;
        int navigationBarHeight = 0;
        // The status bar strip is cut off only when the window is not fullscreen, and it is set
        // back to 0 for a translucent status bar on KitKat and later.
        if ((activity.getWindow().getAttributes().flags &
                WindowManager.LayoutParams
                        .FLAG_FULLSCREEN) == 0) {
            statusBarHeight = getStatusBarHeight(activity);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && isTranslucentStatus(activity)) {
            statusBarHeight = 0;
        }
        navigationBarHeight = getNavigationBarHeight(activity);
        int offset = 0;
        // Crops the snapshot to the area between the status bar and the navigation bar. offset is
        // 0, so the left and right edges are kept.
        Rect srcRect = new Rect(offset, offset + statusBarHeight, bkg.getWidth() - offset,
                bkg.getHeight() - offset - navigationBarHeight);
        double scaledWidth = 0, scaledHeight = 0;
        // Example: a view 1080 by 1920 with a 72 px status bar, a 144 px navigation bar and
        // blurScale 4 gives a height of ceil(1704 / 4) = 426 and a width of ceil(1080 * 426 /
        // 1704) = 270, which keeps the aspect ratio of the cropped area.
        scaledHeight = Math.ceil((view.getHeight() - statusBarHeight -
                navigationBarHeight) / blurScale);
        scaledWidth = Math.ceil((view.getWidth() - offset) * scaledHeight / (view
                .getHeight() -
                statusBarHeight - navigationBarHeight));
        Bitmap overlay = null;
        // At 270 by 426, RGB_565 takes 230,040 bytes against 460,080 for ARGB_8888.
        if (useArgb8888) {
            overlay = Bitmap.createBitmap((int) scaledWidth, (int) scaledHeight, Bitmap.Config.ARGB_8888);
        } else {
            overlay = Bitmap.createBitmap((int) scaledWidth, (int) scaledHeight, Bitmap.Config.RGB_565);
        }
        try {
            // The instanceof test needs the AppCompatActivity class at runtime, and
            // NoClassDefFoundError covers the case where it cannot be loaded.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || (activity instanceof
                    AppCompatActivity)) {
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.gravity = Gravity.TOP;
            }
        } catch (NoClassDefFoundError e) {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint();
        // 设置过滤和位图扩展位图例如平滑渲染
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        // Drawing the cropped snapshot into the smaller overlay does the downscale, and the filter
        // flag smooths it.
        canvas.drawBitmap(bkg, srcRect, new RectF(0, 0, overlay.getWidth(), overlay.getHeight())
                , paint);
        // The overlay is blurred whether it is RGB_565 or ARGB_8888.
        overlay = BlurUtil.blur(overlay, blurRadius, true);
        // 是否加上时间标签
        if (showDebugTime) {
            // Draws the elapsed milliseconds in black, 20 px text, at the top left of the blurred
            // bitmap.
            String text = (System.currentTimeMillis() - startMs) + " ms";
            Rect rect = new Rect();
            canvas = new Canvas(overlay);
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setTextSize(20);
            paint.getTextBounds(text, 0, text.length(), rect);
            canvas.drawText(text, 2, rect.height(), paint);
        }
        blurredView = new ImageView(activity);
        // CENTER_CROP scales the small blurred bitmap up to fill the full-screen view.
        blurredView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurredView.setImageDrawable(new BitmapDrawable(activity.getResources(), overlay));
    }

    /**
     * 获取状态条高度
     */
    private int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        Resources res = activity.getResources();
        // Reads the platform's status_bar_height dimension, and the result stays 0 if the resource
        // is not found.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    /**
     * 获取Navigation Bar的高度
     */
    private int getNavigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;
        Resources res = activity.getResources();
        // Below Lollipop, and when the resource is not found, the navigation bar height stays 0
        // and nothing is cropped at the bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen",
                    "android");
            if (resourceId > 0)
                navigationBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * 判断状态栏是否为半透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isTranslucentStatus(Activity activity) {
        boolean ret = false;
        TypedValue typedValue = new TypedValue();
        // Looks up windowTranslucentStatus, with false when the attribute is not set.
        int[] attribute = new int[] { android.R.attr.windowTranslucentStatus };
        TypedArray array = activity.obtainStyledAttributes(typedValue.resourceId,
                attribute);
        ret = array.getBoolean(0, false);
        array.recycle();
        return ret;
    }

    /**
     * 移除View
     */
    private void removeBlurView() {
        // Detaches the overlay if it has a parent and clears the field, so the next show on a
        // non-retained dialog blurs again.
        if (blurredView != null) {
            ViewGroup parent = (ViewGroup) blurredView.getParent();
            if (parent != null) {
                parent.removeView(blurredView);
            }
            blurredView = null;
        }
    }

}
