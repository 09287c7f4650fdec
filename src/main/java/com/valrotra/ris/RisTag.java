/*
 * Lists the RIS tags with their two-character codes. fromCode maps a code from a file back to a
 * tag, and getLabel derives a readable name from the constant's name. isAuthor and isDate tell
 * RisField.read which values to parse as a person or a date.
 */
package com.valrotra.ris;

/**
 * The tags of the RIS format, each with its two-character code.
 */
public enum RisTag {
    TYPE("TY"),
    PRIMARY_AUTHOR("A1"),
    SECONDARY_AUTHOR("A2"),
    TERTIARY_AUTHOR("A3"),
    SUBSIDIARY_AUTHOR("A4"),
    ABSTRACT("AB"),
    AUTHOR_ADDRESS("AD"),
    ACCESSION_NUMBER("AN"),
    AUTHOR("AU"),
    AVAILABILITY("AV"),
    SECONDARY_TITLE_2("BT"),
    PRIMARY_TITLE_2("CT"),
    ISSUE_NUMBER_2("CP"),
    CUSTOM_1("C1"),
    CUSTOM_2("C2"),
    CUSTOM_3("C3"),
    CUSTOM_4("C4"),
    CUSTOM_5("C5"),
    CUSTOM_6("C6"),
    CUSTOM_7("C7"),
    CUSTOM_8("C8"),
    CAPTION("CA"),
    CALL_NUMBER("CN"),
    PLACE_PUBLISHED("CY"),
    DATE("DA"),
    NAME_OF_DATABASE("DB"),
    DOI("DO"),
    DATABASE_PROVIDER("DP"),
    SECONDARY_AUTHOR_2("ED"),
    END_PAGE("EP"),
    EDITION("ET"),
    REFERENCE_ID("ID"),
    ISSUE_NUMBER("IS"),
    PERIODICAL_NAME_ABREVIATION("JA"),
    PERIODICAL_NAME("JF"),
    PERIODICAL_NAME_2("JO"),
    ALTERNATE_TITLE_1("J1"),
    ALTERNATE_TITLE_2("J2"),
    KEYWORDS("KW"),
    FILE_ATTACHMENTS("L1"),
    LINK_FULL_TEXT("L2"),
    RELATED_RECORDS("L3"),
    FIGURE("L4"),
    LANGUAGE("LA"),
    LABEL("LB"),
    /**
     * NUMBER and MISCELLANEOUS_1 share the code "M1". fromCode returns the first match, so an M1
     * field in a file always reads as NUMBER.
     */
    NUMBER("M1"),
    MISCELLANEOUS_1("M1"),
    MISCELLANEOUS_2("M2"),
    TYPE_OF_WORK("M3"),
    NOTES("N1"),
    ABSTRACT_2("N2"),
    NUMBER_OF_VOLUMES("NV"),
    ORIGINAL_PUBLICATION("OP"),
    PUBLISHER("PB"),
    YEAR("PY"),
    REVIEWED_ITEM("RI"),
    RESEARCH_NOTES("RN"),
    REPRINT_EDITION("RP"),
    SECTION("SE"),
    ISBN_ISSN("SN"),
    PAGES("SP"),
    SHORT_TITLE("ST"),
    PRIMARY_TITLE("T1"),
    SECONDARY_TITLE("T2"),
    TERTIARY_TITLE("T3"),
    TRANSLATED_AUTHOR("TA"),
    TITLE("TI"),
    TRANSLATED_TITLE("TT"),
    USER_DEFINABLE_1("U1"),
    USER_DEFINABLE_2("U2"),
    USER_DEFINABLE_3("U3"),
    USER_DEFINABLE_4("U4"),
    USER_DEFINABLE_5("U5"),
    URL("UR"),
    VOLUME("VL"),
    PRIMARY_DATE("Y1"),
    ACCESS_DATE("Y2"),
    END_REFERENCE("ER");

    private final String code;

    RisTag(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * A readable name, such as "Place published".
     */
    public String getLabel() {
        // SECONDARY_AUTHOR_2 becomes "secondary author 2", then "Secondary author 2" once its
        // first letter is raised.
        String words = name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /**
     * The first tag with the code, or null for an unknown code.
     */
    public static RisTag fromCode(String code) {
        // Searches every constant in declaration order. The code must match exactly, so a
        // lowercase "ty" gives null.
        for (RisTag tag : values()) {
            if (tag.code.equals(code)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * True for the tags that name a person.
     */
    boolean isAuthor() {
        // These seven tags hold person names, which RisField.read parses as RisAuthor, splitting
        // each value at its first comma.
        return this == PRIMARY_AUTHOR || this == SECONDARY_AUTHOR || this == TERTIARY_AUTHOR
                || this == SUBSIDIARY_AUTHOR || this == AUTHOR || this == SECONDARY_AUTHOR_2 || this == TRANSLATED_AUTHOR;
    }

    /**
     * True for the tags that hold a date.
     */
    boolean isDate() {
        // Values of these four tags are parsed as RisDate, so a missing or non-numeric part is
        // left null rather than failing.
        return this == YEAR || this == PRIMARY_DATE || this == ACCESS_DATE || this == DATE;
    }
}
