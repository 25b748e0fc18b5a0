/*
 * Stand-in for LinesEditView (com.classichu.lineseditview): a multi-line text box with a count of
 * the characters typed against its limit.
 */
package com.classichu.lineseditview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An EditText of several lines, text at the top, with "typed/limit" under it on the right. Input
 * stops at the limit of 240 characters.
 */
public class LinesEditView extends LinearLayout {

    private static final int MAX_COUNT = 240;

    private final EditText editText;
    private final TextView countText;

    public LinesEditView(Context context) {
        this(context, null);
    }

    /**
     * Only LinearLayout receives attrs; none of LinesEditView's own XML attributes are read here,
     * so the hint, colours and 240 limit can't be changed from a layout as they can in the
     * library.
     */
    public LinesEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setMinLines(5);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setPadding(padding, padding, padding, padding);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COUNT)});
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        countText = new TextView(context);
        countText.setTextColor(Color.GRAY);
        countText.setGravity(Gravity.END);
        countText.setPadding(padding, 0, padding, padding);
        countText.setText("0/" + MAX_COUNT);
        addView(countText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countText.setText(s.length() + "/" + MAX_COUNT);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public String getContentText() {
        return editText.getText().toString();
    }
}
