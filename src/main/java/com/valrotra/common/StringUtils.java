package com.valrotra.common;

import android.net.Uri;
import android.widget.TextView;

/**
 * Null-safe text helpers shared by the whole application.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(final CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(final CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(final CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(final CharSequence text) {
        return !isBlank(text);
    }

    public static String trim(final String text) {
        return text == null ? null : text.trim();
    }

    public static String upperCase(final String text) {
        return text == null ? null : text.toUpperCase();
    }

    /**
     * Cuts the text to at most maxLength characters.
     */
    public static String truncate(final String text, final int maxLength) {
        return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    /**
     * Removes any of the given characters from the start of the text.
     */
    public static String stripStart(final String text, final String chars) {
        if (isEmpty(text)) {
            return text;
        }
        int start = 0;
        while (start < text.length() && chars.indexOf(text.charAt(start)) >= 0) {
            start++;
        }
        return text.substring(start);
    }

    /**
     * Removes any of the given characters from the end of the text.
     */
    public static String stripEnd(final String text, final String chars) {
        if (isEmpty(text)) {
            return text;
        }
        int end = text.length();
        while (end > 0 && chars.indexOf(text.charAt(end - 1)) >= 0) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * Trims the text and turns every run of whitespace into one space. Null stays null.
     */
    public static String normalize(final String text) {
        return text == null ? null : text.trim().replaceAll("\\s+", " ");
    }

    /**
     * Trims the text; null becomes the empty text.
     */
    public static String clean(final String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * The trimmed text of the view, or null when the view holds no text.
     */
    public static String getText(final TextView view) {
        final String text = view == null || view.getText() == null ? null : view.getText().toString().trim();
        return isEmpty(text) ? null : text;
    }

    /**
     * Decodes the %XX escapes of an encoded URI path.
     */
    public static String decodePath(final String path) {
        return path == null ? null : Uri.decode(path);
    }
}
