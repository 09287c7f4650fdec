/*
 * Selectable list element that carries only a database id. BookListAdapter loads the book for that
 * id when the row is drawn.
 */
package com.valrotra.codex.adapter;

public final class IdItem extends SelectableItem {

	private Long id;

	public IdItem(final Long id, final Class targetClass) {
		super(targetClass);
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
