/*
 * Base class for list elements. It holds a mutable selected flag, which is false until set, and a
 * target class that subclasses may pass as null.
 */
package com.valrotra.codex.adapter;

public class SelectableItem {

	private boolean selected;

	private Class targetClass;

	public SelectableItem(final Class targetClass) {
		this.targetClass = targetClass;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public Class getTargetClass() {
		return targetClass;
	}

	public boolean isSelected() {
		return selected;
	}
}
