package com.valrotra.codex.settings;

import com.valrotra.common.StringUtils;

/**
 * The mode used for filling book categories.
 */
public enum FillMode {

    NONE("none"),

    MAIN("main"),

    FULL("full");

    /**
     * The enumerated value.
     */
    private final String value;

    /**
     * Constructs a new instance.
     *
     * @param value The value of the enum.
     */
    private FillMode(final String value) {
        this.value = value;
    }

    /**
     * Parses a value and returns the related enum instance.
     *
     * @param value The string value.
     * @return The enum value for the text value.
     * @throws IllegalArgumentException If the value is empty or does not match a constant.
     */
    public static FillMode fromValue(final String value) {
        // An empty value gets its own message, separate from the one for an unknown value.
        if (StringUtils.isEmpty(value)) {
            throw new IllegalArgumentException("The value is empty");
        }

        // Matches the stored text exactly and case-sensitively, not the constant name, so "FULL"
        // or "Full" fall through to the exception.
        for (final FillMode constant : FillMode.values()) {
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
