/*
 * Turns the lines of a RIS file into RisRecord objects, one per call of next. peek and take share
 * the one buffered line: peek skips blank lines and keeps the line, and take hands it out and
 * clears it. At the end of input, next throws a RisException, so callers check hasNext first.
 */
package com.valrotra.ris;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the records of a RIS file one by one. A record runs from its TY line to its ER line; a line
 * without a tag continues the value before it.
 */
public class RisReader implements Closeable {

    /**
     * Matches a code made of an uppercase letter and a letter or digit, then two spaces and a
     * hyphen. The space and value after the hyphen are optional, so "ER  -" matches with no group
     * 3.
     */
    private static final Pattern TAG_LINE = Pattern.compile("^([A-Z][A-Z0-9])  -( (.*))?$");

    private final BufferedReader reader;

    private String line;

    public RisReader(Reader reader) {
        this.reader = new BufferedReader(reader);
    }

    /**
     * The next line that is not blank, without taking it; null at the end.
     */
    private String peek() throws IOException {
        while (line == null || line.trim().isEmpty()) {
            line = reader.readLine();
            if (line == null) {
                return null;
            }
            // Strips a byte order mark, so the first line of a file saved with one still matches
            // TAG_LINE; a line left empty by this is skipped like a blank one.
            line = line.replace("\uFEFF", "");
        }
        return line;
    }

    private String take() throws IOException {
        String taken = peek();
        line = null;
        return taken;
    }

    public boolean hasNext() throws IOException {
        return peek() != null;
    }

    public RisRecord next() throws IOException, RisException {
        Matcher start = tagLine(take());
        if (start == null || !"TY".equals(start.group(1))) {
            throw new RisException("A RIS record must start with TY");
        }
        RisRecord record;
        try {
            // The TY value becomes the record type rather than a field, and an
            // IllegalArgumentException from RisType.fromCode becomes a RisException.
            record = new RisRecord(RisType.fromCode(value(start)));
        } catch (IllegalArgumentException e) {
            throw new RisException("Unknown RIS type: " + value(start));
        }
        RisTag tag = null;
        StringBuilder value = null;
        for (String text = take(); ; text = take()) {
            if (text == null) {
                throw new RisException("A RIS record must end with ER");
            }
            Matcher matcher = tagLine(text);
            if (matcher == null) {
                if (value == null) {
                    throw new RisException("Not a RIS line: " + text);
                }
                value.append(text);
                continue;
            }
            // tag is null before the first field and after a code that RisTag.fromCode does not
            // know, so such a value is collected but never added.
            if (tag != null) {
                record.addField(RisField.read(tag, value.toString().trim()));
            }
            if ("ER".equals(matcher.group(1))) {
                return record;
            }
            if ("TY".equals(matcher.group(1))) {
                throw new RisException("A RIS record must end with ER");
            }
            tag = RisTag.fromCode(matcher.group(1));
            value = new StringBuilder(value(matcher));
        }
    }

    private static Matcher tagLine(String text) {
        Matcher matcher = text == null ? null : TAG_LINE.matcher(text);
        return matcher != null && matcher.matches() ? matcher : null;
    }

    private static String value(Matcher matcher) {
        return matcher.group(3) == null ? "" : matcher.group(3);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
