/*
 * Collects EditTextWatchers and an optional button through chained calls, then start() hooks each
 * watcher to this validator. Every edit ends in updateButton(), which re-runs all rules through
 * validate() and sets the button's enabled state. setButton and addWatcher belong before start():
 * a watcher added later is still checked by validate() but its edits never trigger an update.
 */
package com.garvatix.zuzuxia365.util.validation;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a form's fields, each against its own rule. After start() the button, if one is set, is
 * enabled only while every field passes.
 */
public class FormValidator {

    private final List<EditTextWatcher> watchers = new ArrayList<>();
    private View button;

    public FormValidator(Context context) {
    }

    public FormValidator setButton(View button) {
        this.button = button;
        return this;
    }

    public FormValidator addWatcher(EditTextWatcher watcher) {
        watchers.add(watcher);
        return this;
    }

    /**
     * Starts watching the fields and sets the button for their current text.
     */
    public FormValidator start() {
        for (EditTextWatcher watcher : watchers) {
            watcher.watch(this);
        }
        // Without this the button would keep whatever state the layout gave it until the first
        // edit.
        updateButton();
        return this;
    }

    /**
     * Whether every field's current text passes its rule; works without start() too.
     */
    public boolean validate() {
        for (EditTextWatcher watcher : watchers) {
            // Stops at the first failing field, so the order of addWatcher calls is the order in
            // which rules run.
            if (!watcher.isValid()) {
                return false;
            }
        }
        // With no watchers the form counts as valid, so the button ends up enabled.
        return true;
    }

    void updateButton() {
        // Without a button the validator still works, through validate() alone.
        if (button != null) {
            button.setEnabled(validate());
        }
    }
}
