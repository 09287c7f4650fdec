package com.valrotra.codex.settings;

import com.valrotra.common.StringUtils;

/**
 * The format for displaying coordinates.
 */
public enum CoordinateFormat {

    /**
     * Decimal format with separate direction indicators.
     */
    DECIMAL_DIRECTION("decimal"),

    /**
     * Decimal format with the sign before the value.
     */
    DECIMAL_SIGN("decimal-sign"),

    /**
     * Degrees minutes seconds format with separate direction indicators.
     */
    DMS_DIRECTION("dms"),

    /**
     * Degrees minutes seconds format with a sign before the value.
     */
    DMS_SIGN("dms-sign");

    /**
     * The enumerated value.
     */
    private final String value;

    /**
     * Constructs a new instance.
     *
     * @param value The value of the enum.
     */
    private CoordinateFormat(final String value) {
        this.value = value;
    }

    /**
     * Parses a value and returns the related enum instance.
     *
     * @param value The string value.
     * @return The enum value for the text value.
     * @throws IllegalArgumentException If the value is empty or does not match a constant.
     */
    public static CoordinateFormat fromValue(final String value) {
        // Empty input is rejected before the scan with its own message, so it never reaches the
        // loop.
        if (StringUtils.isEmpty(value)) {
            throw new IllegalArgumentException("The value is empty");
        }

        // The stored text differs from the constant names, e.g. "decimal" maps to
        // DECIMAL_DIRECTION and "dms-sign" to DMS_SIGN; the comparison is exact and
        // case-sensitive, so "DMS" throws.
        for (final CoordinateFormat constant : CoordinateFormat.values()) {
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
