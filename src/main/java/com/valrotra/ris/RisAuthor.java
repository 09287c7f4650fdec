/*
 * Holds a RIS person name as a last and a first name and writes it back as "Last, First". parse
 * splits a value read from a file without any checks, while the setters reject a name that
 * contains '*' or is longer than 255 characters.
 */
package com.valrotra.ris;

/**
 * A person field, written "Last, First".
 */
public class RisAuthor extends RisField {

    private String firstName;

    private String lastName;

    public RisAuthor() {
    }

    static RisAuthor parse(String value) {
        RisAuthor author = new RisAuthor();
        // Only the first comma splits: "Smith, John, Jr." gives last name "Smith" and first name
        // "John, Jr.", and "Smith" alone gives a null first name.
        int comma = value.indexOf(',');
        author.lastName = (comma < 0 ? value : value.substring(0, comma)).trim();
        author.firstName = comma < 0 ? null : value.substring(comma + 1).trim();
        return author;
    }

    private static String check(String name) throws RisException {
        if (name != null && (name.indexOf('*') >= 0 || name.length() > 255)) {
            throw new RisException("Not a RIS name: " + name);
        }
        return name;
    }

    public void setFirstName(String firstName) throws RisException {
        this.firstName = check(firstName);
    }

    public void setLastName(String lastName) throws RisException {
        this.lastName = check(lastName);
    }

    /**
     * The first name.
     */
    public String getTitle() {
        return firstName;
    }

    /**
     * The last name.
     */
    public String getSubtitle() {
        return lastName;
    }

    @Override
    public String getValue() {
        // An empty part is left out together with its comma, so a last name of "Smith" alone comes
        // back as "Smith" rather than "Smith, ".
        if (firstName == null || firstName.isEmpty()) {
            return lastName;
        }
        return lastName == null || lastName.isEmpty() ? firstName : lastName + ", " + firstName;
    }
}
