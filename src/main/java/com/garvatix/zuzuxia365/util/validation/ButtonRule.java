/*
 * Checks the trimmed text with matches(), which must cover the whole string, so "12345678901"
 * passes while "1234567890" (ten digits) and "1234567890a" fail.
 */
package com.garvatix.zuzuxia365.util.validation;

/**
 * The rule for a mobile number field, which gates the send-code button: 11 digits starting with 1.
 */
public class ButtonRule implements EditTextWatcher.Rule {

    @Override
    public boolean isValid(String text) {
        return text.trim().matches("1\\d{10}");
    }
}
