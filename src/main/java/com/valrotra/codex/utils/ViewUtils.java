package com.valrotra.codex.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * View helpers for the click listeners.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Hides the soft keyboard of the view's window, before a picker or dialog opens.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
