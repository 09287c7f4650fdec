package com.valrotra.codex.utils;

import com.valrotra.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits and joins person names and "; " separated lists.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /**
     * Splits a name into the first name and, when there is one, the last name. With asTitle the
     * text reads "First Last" and the last word is the last name; otherwise it reads "Last, First".
     * Returns null for empty text.
     */
    public static String[] splitName(String name, boolean asTitle) {
        String text = StringUtils.normalize(name);
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        int index = asTitle ? text.lastIndexOf(' ') : text.indexOf(',');
        if (index < 0) {
            return new String[]{text};
        }
        String before = text.substring(0, index).trim();
        String after = text.substring(index + 1).trim();
        if (StringUtils.isEmpty(before) || StringUtils.isEmpty(after)) {
            return new String[]{StringUtils.isEmpty(before) ? after : before};
        }
        return asTitle ? new String[]{before, after} : new String[]{after, before};
    }

    /**
     * "First Last" when useFirstName is set, otherwise "Last, First". A missing part is left out;
     * null when both are empty.
     */
    public static String formatName(String firstName, String lastName, boolean useFirstName) {
        String first = StringUtils.trim(firstName);
        String last = StringUtils.trim(lastName);
        if (StringUtils.isEmpty(first)) {
            return StringUtils.isEmpty(last) ? null : last;
        }
        if (StringUtils.isEmpty(last)) {
            return first;
        }
        return useFirstName ? first + " " + last : last + ", " + first;
    }

    /**
     * Splits a ";" separated list, trimming the items, dropping empty ones and cutting each to
     * maxLength. Returns null when nothing is left.
     */
    public static String[] splitList(String text, int maxLength) {
        List<String> items = new ArrayList<>();
        if (text != null) {
            for (String item : text.split(";")) {
                item = StringUtils.truncate(item.trim(), maxLength);
                if (StringUtils.isNotEmpty(item)) {
                    items.add(item);
                }
            }
        }
        return items.isEmpty() ? null : items.toArray(new String[items.size()]);
    }
}
