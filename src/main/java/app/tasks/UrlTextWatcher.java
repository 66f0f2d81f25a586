/*
 * Implements TextWatcher with empty bodies for all three callbacks; owner and mode are kept as
 * final fields from the constructor.
 */
package app.tasks;

import android.text.Editable;
import android.text.TextWatcher;

import app.startup.WebBrowserActivity;

// Watches the URL field (mode 1); the field acts on Enter and on focus, so typing changes nothing else.
public final class UrlTextWatcher implements TextWatcher {
    public final WebBrowserActivity owner;
    public final int mode;

    public UrlTextWatcher(WebBrowserActivity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
    }
}
