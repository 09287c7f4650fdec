/*
 * Keeps a RIS date as optional year, month and day numbers. parse reads them leniently and without
 * range checks, the setters reject out-of-range values, and getValue writes the parts back
 * zero-padded, leaving a null part empty.
 */
package com.valrotra.ris;

/**
 * A date field, written "YYYY/MM/DD/". Parts may be missing.
 */
public class RisDate extends RisField {

    private Integer year;

    private Integer month;

    private Integer day;

    public RisDate() {
    }

    /**
     * Reads "YYYY/MM/DD/other" leniently: a part that is no number is left out.
     */
    static RisDate parse(String value) {
        RisDate date = new RisDate();
        // The -1 limit keeps trailing empty parts: "2001/05//" splits into "2001", "05", "" and
        // "", giving year 2001, month 5 and no day, because an empty part fails Integer.valueOf.
        String[] parts = value.split("/", -1);
        date.year = number(parts, 0);
        date.month = number(parts, 1);
        date.day = number(parts, 2);
        return date;
    }

    private static Integer number(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.valueOf(parts[index].trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Checks each part on its own, so day 31 is accepted whatever the month.
     */
    private static int check(int value, int min, int max) throws RisException {
        if (value < min || value > max) {
            throw new RisException("Not a RIS date part: " + value);
        }
        return value;
    }

    public void setYear(int year) throws RisException {
        this.year = check(year, 0, 9999);
    }

    /**
     * The month counts from 1.
     */
    public void setMonth(int month) throws RisException {
        this.month = check(month, 1, 12);
    }

    public void setDay(int day) throws RisException {
        this.day = check(day, 1, 31);
    }

    public Integer getYear() {
        return year;
    }

    public Integer getMonth() {
        return month;
    }

    public Integer getDay() {
        return day;
    }

    @Override
    public String getValue() {
        // Year 33, month 5 and no day come out as "0033/05//".
        return (year == null ? "" : String.format("%04d", year)) + "/" + (month == null ? "" : String.format("%02d", month))
                + "/" + (day == null ? "" : String.format("%02d", day)) + "/";
    }
}
