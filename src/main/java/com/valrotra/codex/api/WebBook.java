/*
 * A read-only view of a book search hit that can be parceled, serialized and ordered. GoogleBook
 * implements it.
 */
package com.valrotra.codex.api;

import android.os.Parcelable;

import java.io.Serializable;

public interface WebBook extends Parcelable, Serializable, Comparable {
    public String getTitle();

    public String getSubtitle();

    public String getAuthors();

    public String getThumbnail();

    public String getId();
}
