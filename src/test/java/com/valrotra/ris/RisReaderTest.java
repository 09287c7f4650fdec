/*
 * Unit tests of RisReader on in-memory text with CRLF line ends. refused expects the first next
 * call to throw RisException. The other test reads a single record and checks its type, a
 * continued title, partial dates, split author names and the record size.
 */
package com.valrotra.ris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.StringReader;

public class RisReaderTest {

    private static RisReader reader(String text) {
        return new RisReader(new StringReader(text));
    }

    private static void refused(String text) throws Exception {
        try {
            reader(text).next();
            fail("read: " + text);
        } catch (RisException expected) {
            // the broken record is refused
        }
    }

    @Test
    public void aRecordWithoutTyOrErOrWithABrokenLineIsRefused() throws Exception {
        // The refusals are: no TY before the fields, no ER at the end, a TY inside an open record,
        // the unknown type NOVEL, and a line not in tag form.
        refused("TI  - Dune\r\nER  - \r\n");
        refused("TY  - BOOK\r\nTI  - Dune\r\n");
        refused("TY  - BOOK\r\nTI  - Dune\r\nTY  - BOOK\r\nER  - \r\n");
        refused("TY  - NOVEL\r\nER  - \r\n");
        refused("Dune by Frank Herbert\r\n");
    }

    @Test
    public void continuedLinesDatesAndNamesAreReadAsWritten() throws Exception {
        // A leading blank line, a continuation line starting with a space, a PY with no day, a DA
        // that is not a date, a comma-split and a single-word author, and the unknown tag XX.
        RisReader reader = reader("\r\nTY  - BOOK\r\nTI  - The Lord\r\n of the Rings\r\nPY  - 1954/07//\r\n"
                + "DA  - July\r\nAU  - Tolkien, John Ronald Reuel\r\nAU  - Plato\r\nXX  - unknown\r\nER  - \r\n\r\n");
        RisRecord record = reader.next();
        assertFalse(reader.hasNext());
        assertEquals(RisType.BOOK, record.getType());
        assertEquals("The Lord of the Rings", record.get(RisTag.TITLE).get(0).getValue());
        RisDate year = (RisDate) record.get(RisTag.YEAR).get(0);
        assertEquals(Integer.valueOf(1954), year.getYear());
        assertEquals(Integer.valueOf(7), year.getMonth());
        assertNull(year.getDay());
        assertNull(((RisDate) record.get(RisTag.DATE).get(0)).getYear());
        RisAuthor tolkien = (RisAuthor) record.get(RisTag.AUTHOR).get(0);
        // For a comma-separated name, getTitle gives the part after the comma and getSubtitle the
        // part before it.
        assertEquals("John Ronald Reuel", tolkien.getTitle());
        assertEquals("Tolkien", tolkien.getSubtitle());
        assertEquals("Plato", record.get(RisTag.AUTHOR).get(1).getValue());
        // The size is 4 for these TI, PY, DA, two AU and XX lines.
        assertEquals(4, record.size());
    }
}
