/*
 * Contract for objects that expose a settable title, subtitle and code string.
 */
package com.valrotra.codex.entity;

public interface Labeled
{

    void setTitle(String title);

    String getTitle();

    void setSubtitle(String subtitle);

    String getSubtitle();

    void setCode(String code);

    String getCode();
}
