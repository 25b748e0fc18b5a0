/*
 * Renders a share card with an avatar, a main image, a name and a text off screen, waits until
 * both images have loaded, captures the card into a bitmap and hands it to the Umeng share API. It
 * can share to one platform or to a list of platforms in turn. showForPlatform or showForPlatforms
 * stores the target and calls showContent, which starts two Glide loads whose listeners set
 * volatile flags. A worker thread in waitForImages polls those flags and posts message 1 to a
 * main-looper handler, which captures the card and starts sharing. loadFailed is shared by the
 * load listeners, cancel() and the handler, and once set before the capture it ends the flow
 * without sharing.
 */
package com.garvatix.zuzuxia365.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.zuzuxia365.R;
import com.garvatix.zuzuxia365.activity.BaseActivity;
import com.garvatix.zuzuxia365.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 描述：分享视图
 */
public class ShareView extends FrameLayout {

    BaseActivity activity;
    ImageView shareImage;
    CircleImageView avatarView;
    TextView nameText, contentText;

    ArrayList<SHARE_MEDIA> platforms;

    /**
     * Captured card. recycleBitmap does not clear this reference, so a caller must check
     * isRecycled before using it.
     */
    public Bitmap shareBitmap;

    /**
     * Both flags must be true before the view is captured. Volatile, since waitForImages polls
     * them from its own thread.
     */
    volatile boolean imageLoaded = false;
    volatile boolean avatarLoaded = false;

    /**
     * Optional. When it is null, a failed load shows a toast instead, and a finished sequence
     * reports to no one.
     */
    ShareCallback shareCallback;

    /**
     * 图片加载失败或分享已取消
     */
    volatile boolean loadFailed = false;

    public interface ShareCallback {
        void onShareFinished(boolean success);
    }

    public ShareView(BaseActivity context) {
        super(context);
        this.activity = context;
        // Bound to the main looper, so the card is drawn and sharing and toasts run on the UI
        // thread even though waitForImages posts from a worker thread.
        handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the only message posted here, by waitForImages, once both images
                // have loaded or loading has failed.
                if (msg.what == 1) {
                    if (!loadFailed)
                        shareBitmap = captureBitmap();
                    // When loadFailed is set no capture is taken, so this branch reports false to
                    // the callback (or shows a toast) and no share starts.
                    if (shareBitmap == null || loadFailed) {
                        if (shareCallback != null) {
                            shareCallback.onShareFinished(!loadFailed);
                        } else
                            Toast.makeText(ShareView.this.activity, "分享失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // singlePlatform and platform or platforms were stored by showForPlatform(s)
                    // before loading began.
                    if (singlePlatform)
                        shareSingle();
                    else
                        shareSequentially();
                }
            }
        };

        initViews();
    }

    /**
     * Sets the shared failure flag: the waiting thread stops at its next check and the handler
     * reports false instead of sharing. Once sharing has started, this only changes the value
     * later passed to the callback.
     */
    public void cancel() {
        loadFailed = true;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.share_view, this);

        shareImage = findViewById(R.id.share_image);
        avatarView = findViewById(R.id.share_avatar);
        nameText = findViewById(R.id.share_name);
        contentText = findViewById(R.id.share_content);
    }

    /**
     * 显示分享内容
     *
     * @param avatarUrl
     * @param imageUrl
     * @param name
     * @param content
     */
    public void showContent(String avatarUrl, Object imageUrl, String name, String content) {
        // All three flags are reset first so that results of an earlier show do not count toward
        // this one.
        imageLoaded = false;
        avatarLoaded = false;
        loadFailed = false;

        nameText.setText(name);
        contentText.setText(content);

        // load avatar
        Glide.with(activity)
                .load(avatarUrl)
                .listener(new RequestListener() {

                    @Override
                    public boolean onResourceReady(
                            Object resource,
                            Object model,
                            Target target,
                            DataSource dataSource,
                            boolean isFirstResource
                    ) {
                        avatarLoaded = true;
                        // Returning false lets Glide go on to put the image into avatarView, so it
                        // appears in the capture.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(
                            @Nullable GlideException e,
                            Object model,
                            Target target,
                            boolean isFirstResource
                    ) {
                        // A failed load of either the avatar or the image sets the shared flag, so
                        // the waiting thread stops and the share is abandoned.
                        loadFailed = true;
                        return false;
                    }
                })
                .into(avatarView);

        // load image
        Glide.with(activity)
                .load(imageUrl)
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean
                            isFirstResource) {
                        loadFailed = true;
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource
                            dataSource, boolean isFirstResource) {
                        imageLoaded = true;
                        return false;
                    }
                })
                .into(shareImage);

        // wait for all the images to load.
        waitForImages();
    }

    /**
     * one platform for share
     */
    boolean singlePlatform = true;
    /**
     * Target for single-platform sharing, set by showForPlatform.
     */
    SHARE_MEDIA platform;

    /**
     * Shares once to platform. Every outcome recycles the bitmap, and shareCallback is not called
     * on this path.
     */
    private void shareSingle() {
        doShare(platform, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                recycleBitmap();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(activity, "分享失败，请检查是否有安装应用", Toast.LENGTH_LONG).show();
                recycleBitmap();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show();
                recycleBitmap();
            }
        });
    }

    /**
     * 顺序分享
     */
    private int platformIndex = 0;


    /**
     * Shares to platforms one at a time, starting at platformIndex. Success, error and cancel all
     * move on to the next platform, so one failing platform does not stop the rest. onStart
     * advances the index before the outcome arrives, so reaching platforms.size() in an outcome
     * means the last platform is done. Example with two platforms: index 0 is shared and onStart
     * makes it 1; onResult sees 1 != 2 and shares index 1; onStart makes it 2; onResult sees 2 ==
     * 2, reports to the callback and recycles the bitmap.
     */
    private void shareSequentially() {
        Log.d("goShares", "index: " + platformIndex);
        doShare(platforms.get(platformIndex), new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                platformIndex++;
                Log.d("goShares", "onStart: " + platformIndex);
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.d("goShares", "onResult: " + platformIndex);

                if (platformIndex == platforms.size()) {
                    if (shareCallback != null) {
                        shareCallback.onShareFinished(!loadFailed);
                    }
                    recycleBitmap();
                } else shareSequentially();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                if (platformIndex == platforms.size()) {
                    if (shareCallback != null) {
                        shareCallback.onShareFinished(!loadFailed);
                    }
                    recycleBitmap();
                } else shareSequentially();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                if (platformIndex == platforms.size()) {
                    if (shareCallback != null) {
                        shareCallback.onShareFinished(!loadFailed);
                    }
                    recycleBitmap();
                } else shareSequentially();
            }
        });
    }

    /**
     * Wraps the current shareBitmap for Umeng. The bitmap has to stay unrecycled until the
     * listener's outcome callback, which is where it gets recycled.
     */
    private void doShare(SHARE_MEDIA media, UMShareListener listener) {
        UMImage image = new UMImage(activity, shareBitmap);

        new ShareAction(activity)
                .setPlatform(media)
                .withMedia(image)
                .setCallback(listener)
                .share();
    }

    /**
     * 显示某个平台分享
     *
     * @param avatarUrl
     * @param imageUrl
     * @param name
     * @param content
     * @param platform
     */
    public void showForPlatform(String avatarUrl, Object imageUrl, String name, String content, SHARE_MEDIA platform) {
        // platform and singlePlatform are stored before loading starts because the handler reads
        // them only after the images arrive.
        this.platform = platform;
        singlePlatform = true;
        showContent(avatarUrl, imageUrl, name, content);
    }

    public void showForPlatforms(String avatarUrl, Object imageUrl, String name, String content, ArrayList<SHARE_MEDIA>
            platforms) {
        this.platforms = platforms;
        singlePlatform = false;
        // Each share goes round the platforms from the first one.
        platformIndex = 0;
        showContent(avatarUrl, imageUrl, name, content);
    }

    public ShareCallback getShareCallBackListener() {
        return shareCallback;
    }

    public void setShareCallBackListener(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    Handler handler;

    /**
     * Polls the volatile flags on a new thread until both images are ready or loadFailed is set,
     * and posts message 1 in either case. The main-thread handler then tells the two cases apart
     * by loadFailed. cancel() ends the wait from outside.
     */
    private void waitForImages() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        while (!imageLoaded || !avatarLoaded) {
                            if (loadFailed) {
                                handler.obtainMessage(1).sendToTarget();
                                return;
                            }
                        }
                        /* now load success */
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
        ).start();
    }

    /**
     * recycle bitmap
     */
    public void recycleBitmap() {
        // The isRecycled check makes repeated calls, which several share outcomes can make, a
        // no-op.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
    }

    /**
     * Measures and lays the view out at the screen width by the screen height minus the status
     * bar, then draws it into a new ARGB_8888 bitmap, so the capture does not depend on an earlier
     * window layout. Example: a 1080 by 1920 screen with a 72 px status bar gives a 1080 by 1848
     * bitmap of 1080*1848*4 = 7,983,360 bytes.
     */
    private Bitmap captureBitmap() {
        int width = DensityUtil.getScreenWidth(activity);
        int height = DensityUtil.getScreenHeight(activity) - DensityUtil.getStatusBarHeight(activity);
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // 创建位图
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }
}
