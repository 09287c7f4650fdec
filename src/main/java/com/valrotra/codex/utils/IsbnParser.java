package com.valrotra.codex.utils;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.exception.IsbnException;

/**
 * Reads an ISBN-10 or ISBN-13, with or without hyphens and spaces, checks its check digit and
 * gives it in both forms.
 */
public final class IsbnParser {

    private final boolean isbn10;

    private final String isbn10Value;

    private final String isbn13Value;

    public IsbnParser(String text) throws IsbnException {
        String isbn = text == null ? "" : text.replaceAll("[\\s-]", "").toUpperCase();
        if (isbn.matches("\\d{9}[\\dX]") && checkDigit10(isbn.substring(0, 9)) == isbn.charAt(9)) {
            isbn10 = true;
            isbn10Value = isbn;
            isbn13Value = "978" + isbn.substring(0, 9) + checkDigit13("978" + isbn.substring(0, 9));
        } else if (isbn.matches("97[89]\\d{10}") && checkDigit13(isbn.substring(0, 12)) == isbn.charAt(12)) {
            isbn10 = false;
            isbn13Value = isbn;
            // Only a 978 ISBN-13 has an ISBN-10 form.
            isbn10Value = isbn.startsWith("978") ? isbn.substring(3, 12) + checkDigit10(isbn.substring(3, 12)) : null;
        } else {
            throw new IsbnException("Not an ISBN: " + text);
        }
    }

    private static char checkDigit10(String nineDigits) {
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += (10 - i) * (nineDigits.charAt(i) - '0');
        }
        int digit = (11 - sum % 11) % 11;
        return digit == 10 ? 'X' : (char) ('0' + digit);
    }

    private static char checkDigit13(String twelveDigits) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (i % 2 == 0 ? 1 : 3) * (twelveDigits.charAt(i) - '0');
        }
        return (char) ('0' + (10 - sum % 10) % 10);
    }

    /**
     * True when the text was given as an ISBN-10.
     */
    public boolean isIsbn10() {
        return isbn10;
    }

    /**
     * Null for an ISBN-13 that has no ISBN-10 form.
     */
    public String getIsbn10() {
        return isbn10Value;
    }

    public String getIsbn13() {
        return isbn13Value;
    }

    /**
     * True for empty text, since ISBNs are optional, and for a valid ISBN-10 or ISBN-13.
     */
    public static boolean isAcceptable(String text) {
        if (StringUtils.isBlank(text)) {
            return true;
        }
        try {
            new IsbnParser(text);
            return true;
        } catch (IsbnException e) {
            return false;
        }
    }
}
