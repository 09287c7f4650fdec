package com.valrotra.codex.settings;

import com.valrotra.common.StringUtils;

/**
 * The word capitalization mode.
 */
public enum CapitalizationMode {

    /**
     * Preferences falls back to NONE when the stored value is missing, empty or unknown.
     */
    NONE("none"),

    FIRST_WORD("first-word"),

    FIRST_SENTENCE("first-sentence"),

    ALL_UPPER("all-upper"),

    ALL_LOWER("all-lower");

    /**
     * The enumerated value.
     */
    private final String value;

    /**
     * Constructs a new instance.
     *
     * @param value The value of the enum.
     */
    private CapitalizationMode(final String value) {
        this.value = value;
    }

    /**
     * Parses a value and returns the related enum instance.
     *
     * @param value The string value.
     * @return The enum value for the text value.
     * @throws IllegalArgumentException If the value is empty or does not match a constant.
     */
    public static CapitalizationMode fromValue(final String value) {
        if (StringUtils.isEmpty(value)) {
            throw new IllegalArgumentException("The value is empty");
        }

        // Exact, case-sensitive match on the stored text such as "first-word"; the constant name
        // "FIRST_WORD" does not match and throws.
        for (final CapitalizationMode constant : CapitalizationMode.values()) {
            if (constant.getValue().equals(value)) {
                return constant;
            }
        }

        throw new IllegalArgumentException("The value does not correspond to a constant value.");
    }

    /**
     * @return The enum value.
     */
    public final String getValue() {
        return value;
    }
}
