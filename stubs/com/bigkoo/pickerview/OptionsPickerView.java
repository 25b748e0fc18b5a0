/*
 * Stand-in for Android-PickerView (com.bigkoo:pickerview): the options picker, its builder and the
 * listener told of the choice.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to three linked wheels in a dialog at the bottom of the screen: turning a wheel refills the
 * wheels below it from the lists given to {@link #setPicker(List, List, List)}. 确定 hands the
 * three indexes to the listener and closes; 取消 only closes. Items show their toString().
 */
public class OptionsPickerView<T> {

    /** Told of the indexes chosen on each wheel when 确定 is tapped. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int dividerColor = 0xFFD5D5D5;
        private int textColorCenter = 0xFF2A2A2A;
        private int textSize = 18;
        private WheelView.DividerType dividerType = WheelView.DividerType.FILL;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Title shown between 取消 and 确定. */
        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /** Colour of the lines around the selected row. */
        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /** Colour of the selected row's text. */
        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        /** Wheel text size in sp. */
        public Builder setContentTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setDividerType(WheelView.DividerType dividerType) {
            this.dividerType = dividerType;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    private OptionsPickerView(final Builder builder) {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        // Button labels and colours are fixed here, while the real Builder can change them with
        // setCancelText, setSubmitText and their colour setters.
        TextView cancel = barText(context, "取消", 0xFF057DFF, padding);
        TextView title = barText(context, builder.title, Color.BLACK, padding);
        title.setGravity(Gravity.CENTER);
        final TextView confirm = barText(context, "确定", 0xFF057DFF, padding);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < wheels.length; i++) {
            final int level = i;
            WheelView wheel = new WheelView(context);
            wheel.setTextSize(builder.textSize);
            wheel.setTextColorCenter(builder.textColorCenter);
            wheel.setDividerColor(builder.dividerColor);
            wheel.setDividerType(builder.dividerType);
            wheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    fillFrom(level + 1);
                }
            });
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Always a Dialog here; the real picker by default overlays the activity's decor view and
        // uses a dialog only when asked.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (builder.listener != null) {
                    builder.listener.onOptionsSelect(wheels[0].getCurrentItem(),
                            wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), confirm);
                }
            }
        });
    }

    private static TextView barText(Context context, String text, int color, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** The lists are parallel: options2.get(i) belongs to options1.get(i), and so on. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        wheels[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        fillFrom(0);
    }

    /** Selects the first wheel's item; the wheels below start at their first item. */
    public void setSelectOptions(int option1) {
        wheels[0].setCurrentItem(option1);
        fillFrom(1);
    }

    public void show() {
        dialog.show();
    }

    /** Refills the wheel at level and every wheel below it from the choices above. */
    private void fillFrom(int level) {
        for (int i = level; i < wheels.length; i++) {
            List<T> items = null;
            if (i == 0) {
                items = options1;
            } else if (i == 1 && options2 != null && wheels[0].getCurrentItem() < options2.size()) {
                items = options2.get(wheels[0].getCurrentItem());
            } else if (i == 2 && options3 != null && wheels[0].getCurrentItem() < options3.size()) {
                List<List<T>> byCity = options3.get(wheels[0].getCurrentItem());
                if (wheels[1].getCurrentItem() < byCity.size()) items = byCity.get(wheels[1].getCurrentItem());
            }
            List<String> names = new ArrayList<>();
            if (items != null) {
                // Only toString() is used; the real picker shows getPickerViewText() for items
                // that implement its IPickerViewData interface.
                for (T item : items) names.add(String.valueOf(item));
            }
            wheels[i].setItems(names);
        }
    }
}
