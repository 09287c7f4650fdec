package com.valrotra.ris;

import java.util.Locale;

/**
 * The reference types of the RIS format; the constant names are the codes.
 */
public enum RisType {
    ABST, ADVS, AGGR, ANCIENT, ART, BILL, BLOG, BOOK, CASE, CHAP, CHART, CLSWK, COMP, CONF, CPAPER,
    CTLG, DATA, DBASE, DICT, EBOOK, ECHAP, EDBOOK, EJOUR, ELEC, ENCYC, EQUA, FIGURE, GEN, GOVDOC,
    GRANT, HEAR, ICOMM, INPR, JFULL, JOUR, LEGAL, MANSCPT, MAP, MGZN, MPCT, MULTI, MUSIC, NEWS,
    PAMP, PAT, PCOMM, RPRT, SER, SLIDE, SOUND, STAND, STAT, THES, UNPB, VIDEO;

    public String getCode() {
        return name();
    }

    /**
     * True for whole books: printed, electronic or edited.
     */
    public boolean isBook() {
        return this == BOOK || this == EBOOK || this == EDBOOK;
    }

    /**
     * @throws IllegalArgumentException for null or an unknown code.
     */
    public static RisType fromCode(String code) {
        if (code == null) {
            throw new IllegalArgumentException("No RIS type");
        }
        return valueOf(code.trim().toUpperCase(Locale.ROOT));
    }
}
