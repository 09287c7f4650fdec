package com.valrotra.codex.utils;

import android.content.Context;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.settings.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses dates with the date and time formats of the settings.
 */
public final class DateFormatter {

    private final String datePattern;

    private final String timePattern;

    public DateFormatter(Context context) {
        Preferences preferences = new Preferences(context);
        datePattern = preferences.getDateFormat();
        timePattern = preferences.getTimeFormat();
    }

    /**
     * The date alone; empty text for null.
     */
    public String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat(datePattern).format(date);
    }

    /**
     * The date followed by the time; empty text for null.
     */
    public String formatShortDate(Date date) {
        return date == null ? "" : new SimpleDateFormat(datePattern + " " + timePattern).format(date);
    }

    /**
     * Parses a date in the date format; null for empty or unreadable text.
     */
    public Date parse(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(datePattern);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Empty text is valid, since dates are optional.
     */
    public boolean isValid(String text) {
        return StringUtils.isBlank(text) || parse(text) != null;
    }

    public String getPattern() {
        return datePattern;
    }
}
