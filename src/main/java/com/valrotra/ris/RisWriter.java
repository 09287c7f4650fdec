/*
 * Serializes a RisRecord to a Writer as RIS text. It writes a TY line from the record's type, one
 * tag line for each non-empty field value, then an ER line and a blank line, with every line ended
 * by CRLF. Each tag line is the code, two spaces, a hyphen, a space and the value.
 */
package com.valrotra.ris;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Writes RIS records. With breakLongLines, no line is longer than 70 characters: a longer value
 * goes on in lines without a tag.
 */
public class RisWriter implements Closeable {

    private static final int LINE_LENGTH = 70;

    private final Writer writer;

    private final boolean breakLongLines;

    public RisWriter(Writer writer, boolean breakLongLines) {
        this.writer = writer;
        this.breakLongLines = breakLongLines;
    }

    private void write(String code, String value) throws IOException {
        String line = code + "  - " + value;
        // With breakLongLines off, the line is written whole. With it on, the line is cut at
        // exactly 70 characters, regardless of spaces, so a 150-character line becomes lines of
        // 70, 70 and 10 characters, and only the first carries the tag.
        while (breakLongLines && line.length() > LINE_LENGTH) {
            writer.write(line.substring(0, LINE_LENGTH) + "\r\n");
            line = line.substring(LINE_LENGTH);
        }
        writer.write(line + "\r\n");
    }

    /**
     * Writes the record; empty values are left out.
     */
    public void writeRecord(RisRecord record) throws RisException {
        try {
            write("TY", record.getType().getCode());
            for (List<RisField> fields : record.values()) {
                for (RisField field : fields) {
                    if (field.getValue() != null && !field.getValue().isEmpty()) {
                        write(field.getTag().getCode(), field.getValue());
                    }
                }
            }
            write("ER", "");
            writer.write("\r\n");
        } catch (IOException e) {
            throw new RisException("The RIS record could not be written: " + e.getMessage());
        }
    }

    @Override
    public void close() throws IOException {
        writer.close();
    }
}
