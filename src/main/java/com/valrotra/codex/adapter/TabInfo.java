/*
 * Pairs a tab's tag with the fragment class that the tab shows. Its arguments are always null,
 * since no constructor sets them. Equality and the hash use only the tag, so two infos with the
 * same tag but different fragment classes are equal.
 */
package com.valrotra.codex.adapter;

import android.os.Bundle;

public final class TabInfo {

	private final String tag;

	private final Class fragmentClass;

	private final Bundle arguments;

	public TabInfo(final String tag, final Class fragmentClass) {
		this.tag = tag;
		this.fragmentClass = fragmentClass;
		arguments = null;
	}

	public String getTag() {
		return tag;
	}

	public Class getFragmentClass() {
		return fragmentClass;
	}

	public Bundle getArguments() {
		return arguments;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean equals = true;
		if (this != obj) {
			if (obj == null) {
				equals = false;
			} else if (!(obj instanceof TabInfo)) {
				equals = false;
			} else {
				final TabInfo other = (TabInfo) obj;
				if (tag == null) {
					if (other.tag != null) {
						equals = false;
					}
				} else if (!tag.equals(other.tag)) {
					equals = false;
				}
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (tag == null) {
			hashCode = 0;
		} else {
			hashCode = tag.hashCode();
		}
		// The hash is the tag's hash plus 31, or just 31 for a null tag, so equal tags still give
		// equal hashes.
		hashCode += 31;
		return hashCode;
	}
}
