/*
 * Trims the text and passes if anything remains, so "   " fails and " a " passes.
 */
package com.garvatix.zuzuxia365.util.validation;

import android.text.TextUtils;

/**
 * Passes when the field holds any text that is not only white space.
 */
public class EmptyCheckRule implements EditTextWatcher.Rule {

    @Override
    public boolean isValid(String text) {
        return !TextUtils.isEmpty(text.trim());
    }
}
