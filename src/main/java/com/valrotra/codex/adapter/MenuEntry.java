/*
 * Describes one menu row: its title and icon resources, its target class, an optional book filter
 * or picker-mode counter, and whether a count is shown. The filter, picker-mode and class-only
 * constructors turn counting on. The three-argument and byte-marker constructors leave it off.
 */
package com.valrotra.codex.adapter;

import com.valrotra.codex.R;
import com.valrotra.codex.utils.PickerMode;

public final class MenuEntry extends SelectableItem {

	private int titleRes;

	private int iconRes;

	private FilterType filter;

	private PickerMode counter;

	private boolean counted;

	public MenuEntry(final int titleRes, final int iconRes,
			final Class targetClass) {
		// Creates an entry with a NONE filter and no counter, so MenuAdapter uses the plain layout
		// and shows no number.
		this(titleRes, iconRes, targetClass, FilterType.NONE, null);
	}

	public MenuEntry(final int titleRes, final int iconRes,
			final Class targetClass, final FilterType filter) {
		this(titleRes, iconRes, targetClass, filter, null);
		counted = true;
	}

	// the byte argument only selects this overload: a filtered entry without a count
	public MenuEntry(final int titleRes, final int iconRes,
			final Class targetClass, final FilterType filter, final byte marker) {
		this(titleRes, iconRes, targetClass, filter, null);
	}

	/**
	 * Every public constructor calls this one. The counted flag is only set afterwards by the
	 * callers that want a number, so it stays false otherwise.
	 */
	private MenuEntry(final int titleRes, final int iconRes,
			final Class targetClass, final FilterType filter,
			final PickerMode counter) {
		super(targetClass);
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.filter = filter;
		this.counter = counter;
	}

	public MenuEntry(final int titleRes, final int iconRes,
			final Class targetClass, final PickerMode counter) {
		this(titleRes, iconRes, targetClass, FilterType.NONE, counter);
		counted = true;
	}

	public MenuEntry(final Class targetClass) {
		// Builds the counted books entry. With a NONE filter and no counter, MenuAdapter falls
		// back to BookDAO.count() for its number.
		this(R.string.menu_books, R.drawable.ic_menu_books, targetClass,
				FilterType.NONE, null);
		counted = true;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public FilterType getFilter() {
		return filter;
	}

	public PickerMode getCounter() {
		return counter;
	}

	public boolean isCounted() {
		return counted;
	}
}
