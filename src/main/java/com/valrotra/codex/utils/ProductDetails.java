/*
 * An immutable holder for one purchasable product's store listing: the purchase state it belongs
 * to, its display texts, a formatted price, a numeric micros price and a currency code, all set
 * once in the constructor and only read through getters.
 */
package com.valrotra.codex.utils;

import com.valrotra.codex.billing.PurchaseState;

public final class ProductDetails {
    private final PurchaseState product;
    private final String title;
    private final String description;

    /**
     * Kept as ready-to-show text, separate from the numeric priceMicros.
     */
    private final String price;

    /**
     * A long value that is stored and returned as given, with no conversion.
     */
    private final long priceMicros;
    private final String currencyCode;

    public ProductDetails(final PurchaseState product, final String title,
            final String description,
            final String price, final long priceMicros, final String currencyCode) {
        super();
        this.product = product;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
    }

    public final PurchaseState getProduct() {
        return this.product;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getPrice() {
        return this.price;
    }

    public final long getPriceMicros() {
        return this.priceMicros;
    }

    public final String getCurrencyCode() {
        return this.currencyCode;
    }
}
