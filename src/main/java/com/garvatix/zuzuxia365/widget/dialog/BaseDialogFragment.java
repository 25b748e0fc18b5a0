/*
 * Base for dialog fragments that builds an AlertDialog from a subclass layout under a fullscreen
 * no-title theme, binds views with ButterKnife and hands them to the subclass's initViews. Window
 * behaviour such as dimming, animation, background, soft input, cancel rules, touch modality and
 * gravity comes from overridable hooks and is applied in onStart. When a subclass enables blur, a
 * BlurDialogHelper created in onCreate follows the lifecycle: it gets a new activity on attach,
 * blurs in onResume, fades out on dismiss and is released on detach.
 */
package com.garvatix.zuzuxia365.widget.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garvatix.zuzuxia365.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Created in onCreate only when isBlurEnabled returns true. Each lifecycle callback below
     * skips blur work while it is null.
     */
    private BlurDialogHelper blurHelper;

    private View contentView = null;
    private Unbinder mUnbinder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass gets the fullscreen no-title theme, and the window is then adjusted by
        // the hooks in onStart.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (isBlurEnabled()) {
            blurHelper = new BlurDialogHelper(getActivity());
            blurHelper.setBlurScale(getBlurScale());
            blurHelper.setBlurRadius(getBlurRadius());
            blurHelper.setUseArgb8888(isUseArgb8888());
            blurHelper.setShowDebugTime(isShowDebugTime());
        }
    }

    /**
     * 创建一个Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 若shouldUseContentView()返回true并且getLayoutId()不是0，则创建contentView
        if (shouldUseContentView() && getLayoutId() != 0)
            contentView = getActivity().getLayoutInflater().inflate(getLayoutId(), null);
        mUnbinder = ButterKnife.bind(this, contentView);
        // 得到子类的builder
        AlertDialog.Builder builder = createBuilder();
        // 若shouldUseContentView()返回true并且getLayoutId()不是0，则将此contentView放到builder中
        if (shouldUseContentView() && getLayoutId() != 0)
            builder.setView(contentView);
        // initViews receives the same contentView, which is null when shouldUseContentView is
        // false or getLayoutId returns 0.
        initViews(savedInstanceState, contentView);
        return builder.create();
    }

    /**
     * 创建一个builder
     */
    protected AlertDialog.Builder createBuilder() {
        return new AlertDialog.Builder(getActivity());
    }

    /**
     * 是否应用contentView
     */
    protected boolean shouldUseContentView() {
        return true;
    }

    @Override
    public void onStart() {
        // The window settings are applied before super.onStart shows the dialog, so they are in
        // place when it first appears.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (!isDimBehind())
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // A hook value of 0 falls back to the default animation style, and a background value
            // of 0 falls back to white.
            window.getAttributes().windowAnimations = (getAnimationStyle() != 0 ? getAnimationStyle() : R
                    .style.DialogFragment_Default_Animation);
            window.setBackgroundDrawableResource((getBackgroundColor() != 0 ? getBackgroundColor() :
                    android.R.color.white));
            if (isAdjustResize()) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
            dialog.setCancelable(isCancelableDialog());
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window reach the windows
            // behind it.
            if (isNotTouchModal())
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setGravity(getGravity());
        }
        super.onStart();
    }

    /**
     * 在Fragment依附到Activity时被调用，先于{@link #onCreate(Bundle)}方法
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // blurHelper is still null on the first attach. It is non-null only when a retained
        // instance attaches again, and it then gets pointed at the new activity.
        if (blurHelper != null) {
            blurHelper.setActivity(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (blurHelper != null) {
            // Passing the retain flag makes a retained dialog blur again on each resume, while a
            // normal dialog keeps its first blur.
            blurHelper.show(getRetainInstance());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (blurHelper != null) {
            blurHelper.hideAnimated();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (blurHelper != null) {
            blurHelper.release();
        }
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            // Clearing the dialog's dismiss message means the dismissal done by
            // super.onDestroyView sends no dismiss message on.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * These blur defaults match the helper's own field defaults and reach it only when
     * isBlurEnabled returns true.
     */
    protected float getBlurScale() {
        return 4f;
    }

    protected int getBlurRadius() {
        return 8;
    }

    protected boolean isUseArgb8888() {
        return false;
    }

    protected boolean isShowDebugTime() {
        return false;
    }

    protected boolean isBlurEnabled() {
        return false;
    }

    protected boolean isDimBehind() {
        return false;
    }

    public abstract void initViews(Bundle savedInstanceState, View view);

    protected int getAnimationStyle() {
        return R.style.DialogFragment_Default_Animation;
    }

    protected int getBackgroundColor() {
        return android.R.color.white;
    }

    protected boolean isAdjustResize() {
        return false;
    }

    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    protected boolean isCancelableDialog() {
        return true;
    }

    protected boolean isNotTouchModal() {
        return false;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected int getLayoutId() {
        return 0;
    }

    /**
     * 只是为了捕获返回键的按下事件
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Keys other than back return false, so the dialog handles them as usual.
        boolean flag = false;

        // Returning true consumes the key after dismissing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            flag = true;
        }
        return flag;
    }
}
