/*
 * Filter codes whose values are powers of two from SCAN upward. isActive is false only for FALSE,
 * so NONE, with its value of -1, counts as active.
 */
package com.valrotra.codex.adapter;

public enum FilterType {

	NONE(-1), FALSE(0), TRUE(1), SCAN(2), FAVORITE(4), LOAN(8), WISHLIST(16), READ(
			32), UNREAD(64), SIGNED(128), MINE(256), NOT_MINE(512), SEARCH(1024);

	private final int value;

	private FilterType(final int value) {
		this.value = value;
	}

	public boolean isActive() {
		return !(value == FALSE.value);
	}
}
