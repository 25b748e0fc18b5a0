// Stand-in for SuperTextView (com.allen.library): a row or title bar with a left icon, left text,
// centred text, right text and an optional right icon or switch, built in code. From XML it reads
// these plain attributes (any namespace):
// sLeftIconRes, sLeftTextString, sCenterTextString, sRightTextString, sRightIconRes,
// sRightViewType ("switchBtn" shows a switch at the right) and sSwitchIsChecked.
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SuperTextView extends RelativeLayout {

    /** Click on the left icon. */
    public interface OnLeftImageViewClickListener {
        void onClickListener(ImageView imageView);
    }

    /** Click on the right text. */
    public interface OnRightTvClickListener {
        void onClickListener();
    }

    private final ImageView leftIconView;
    private final TextView leftTextView;
    private final TextView centerTextView;
    private final TextView rightTextView;
    private SwitchCompat switchView;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int margin = dp(10);

        leftIconView = new ImageView(context);
        leftIconView.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        params.leftMargin = margin;
        addView(leftIconView, params);

        leftTextView = new TextView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, leftIconView.getId());
        params.addRule(CENTER_VERTICAL);
        params.leftMargin = margin;
        addView(leftTextView, params);

        centerTextView = new TextView(context);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(centerTextView, params);

        View rightEnd;
        boolean hasSwitch = false;
        boolean switchChecked = false;
        int leftIcon = 0;
        int rightIcon = 0;
        CharSequence leftText = null;
        CharSequence centerText = null;
        CharSequence rightText = null;
        // Only these seven attributes are read; the real SuperTextView also reads many more, such
        // as text colours, sizes, extra top and bottom texts and divider lines, which this stub
        // silently ignores.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("sLeftIconRes".equals(name)) {
                leftIcon = attrs.getAttributeResourceValue(i, 0);
            } else if ("sRightIconRes".equals(name)) {
                rightIcon = attrs.getAttributeResourceValue(i, 0);
            } else if ("sLeftTextString".equals(name)) {
                leftText = text(attrs, i);
            } else if ("sCenterTextString".equals(name)) {
                centerText = text(attrs, i);
            } else if ("sRightTextString".equals(name)) {
                rightText = text(attrs, i);
            } else if ("sRightViewType".equals(name)) {
                hasSwitch = "switchBtn".equals(attrs.getAttributeValue(i));
            } else if ("sSwitchIsChecked".equals(name)) {
                switchChecked = attrs.getAttributeBooleanValue(i, false);
            }
        }

        // Only the switch or an icon can sit at the right; the real view's other right-end options
        // are not built here.
        if (hasSwitch) {
            switchView = new SwitchCompat(context);
            switchView.setChecked(switchChecked);
            rightEnd = switchView;
        } else {
            rightEnd = new ImageView(context);
            if (rightIcon != 0) {
                ((ImageView) rightEnd).setImageResource(rightIcon);
            }
        }
        rightEnd.setId(View.generateViewId());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        params.rightMargin = margin;
        addView(rightEnd, params);

        rightTextView = new TextView(context);
        rightTextView.setCompoundDrawablePadding(dp(4));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(LEFT_OF, rightEnd.getId());
        params.addRule(CENTER_VERTICAL);
        params.rightMargin = margin;
        addView(rightTextView, params);

        if (leftIcon != 0) {
            leftIconView.setImageResource(leftIcon);
        }
        leftTextView.setText(leftText);
        centerTextView.setText(centerText);
        rightTextView.setText(rightText);
    }

    /** A plain string, or the text a @string reference names. */
    private CharSequence text(AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        return resId != 0 ? getContext().getText(resId) : attrs.getAttributeValue(index);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Sets the centred text (the title of a title bar). */
    public void setCenterString(CharSequence text) {
        centerTextView.setText(text);
    }

    /** Sets the right text. */
    public void setRightString(CharSequence text) {
        rightTextView.setText(text);
    }

    public String getRightString() {
        return rightTextView.getText().toString();
    }

    /** Shows drawable before the right text; null removes it. */
    public void setRightTvDrawableLeft(Drawable drawable) {
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /** Sets the left icon. */
    public void setLeftIcon(int resId) {
        leftIconView.setImageResource(resId);
    }

    /** Runs listener on a click on the left icon; null drops it. */
    public void setLeftImageViewClickListener(final OnLeftImageViewClickListener listener) {
        leftIconView.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickListener(leftIconView);
            }
        });
    }

    /** Runs listener on a click on the right text; null drops it. */
    public void setRightTvClickListener(final OnRightTvClickListener listener) {
        rightTextView.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickListener();
            }
        });
    }

    /** State of the right switch (sRightViewType="switchBtn"); false when there is none. */
    public boolean getSwitchIsChecked() {
        return switchView != null && switchView.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
