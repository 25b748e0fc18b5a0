// Stand-in for SuperButton (com.allen.library): the app uses it as a plain button (text, enabled
// state, click listener), so it is an AppCompat button usable from XML.
package com.allen.library;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class SuperButton extends AppCompatButton {

    public SuperButton(Context context, AttributeSet attrs) {
        // Ignores the real SuperButton's shape attributes.
        super(context, attrs);
    }
}
