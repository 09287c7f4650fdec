package com.valrotra.ris;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A RIS record: its type and its fields by tag, in the order they come.
 */
public class RisRecord extends LinkedHashMap<RisTag, List<RisField>> {

    private final RisType type;

    public RisRecord(RisType type) {
        this.type = type;
    }

    public RisType getType() {
        return type;
    }

    public void addField(RisField field) {
        List<RisField> fields = get(field.getTag());
        if (fields == null) {
            fields = new ArrayList<>();
            put(field.getTag(), fields);
        }
        fields.add(field);
    }
}
