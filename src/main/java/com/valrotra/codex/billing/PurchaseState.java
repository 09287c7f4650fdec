package com.valrotra.codex.billing;

/**
 * The state of an in-app purchase. The order is stored by ordinal and must not change.
 */
public enum PurchaseState {
    PURCHASED, CANCELED, REFUNDED;

    /**
     * An ordinal out of range gives CANCELED.
     */
    public static PurchaseState fromOrdinal(int ordinal) {
        PurchaseState[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CANCELED;
    }
}
