/*
 * Pairs an EditText with a Rule so that FormValidator can check the field's current text at any
 * moment through isValid(). Once FormValidator.start() calls watch(), every edit is reported back
 * to that validator, which re-checks all fields. The watcher keeps no result of its own; each
 * check reads the text fresh.
 */
package com.garvatix.zuzuxia365.util.validation;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Ties one EditText to the rule its text must pass; once watched, every edit makes the
 * FormValidator check its button again.
 */
public class EditTextWatcher implements TextWatcher {

    /**
     * A condition on a field's text.
     */
    public interface Rule {
        boolean isValid(String text);
    }

    private final EditText editText;
    private final Rule rule;
    /**
     * Set only by watch(); it stays null before then, which is harmless because the text listener
     * is registered in that same call.
     */
    private FormValidator validator;

    public EditTextWatcher(EditText editText, Rule rule) {
        this.editText = editText;
        this.rule = rule;
    }

    /**
     * Whether the field's current text passes the rule.
     */
    boolean isValid() {
        return rule.isValid(editText.getText().toString());
    }

    void watch(FormValidator validator) {
        this.validator = validator;
        // A second watch() call would register this listener again, so each edit would then update
        // the button twice.
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change, programmatic setText included, so the button follows any source
        // of text.
        validator.updateButton();
    }
}
