package com.valrotra.ris;

/**
 * One tagged value of a RIS record.
 */
public class RisField {

    private RisTag tag;

    private String value;

    public RisField(RisTag tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    /**
     * For subclasses that build their value from parts.
     */
    RisField() {
    }

    public RisTag getTag() {
        return tag;
    }

    public void setTag(RisTag tag) {
        this.tag = tag;
    }

    public String getValue() {
        return value;
    }

    /**
     * A field of the tag read from a file: an author or a date where the tag holds one.
     */
    static RisField read(RisTag tag, String value) {
        RisField field = tag.isAuthor() ? RisAuthor.parse(value) : tag.isDate() ? RisDate.parse(value)
                : new RisField(tag, value);
        field.setTag(tag);
        return field;
    }
}
