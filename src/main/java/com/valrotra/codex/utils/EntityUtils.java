/*
 * Static helpers that move entity data between objects, Intents and text fields. The create*Intent
 * methods build an Intent for NamedEntityListActivity, and the set*Text methods read the picked
 * entities back from a result Intent and write them into an EditText as joined text. The parse*
 * methods turn typed text back into entity lists by splitting it with NameUtils and creating each
 * item by reflection. The remaining helpers format or parse numbers and booleans, mostly returning
 * null for null or empty input, and read ISBN identifiers from a list. The only shared state is
 * the constant separator array used by capitalize.
 */
package com.valrotra.codex.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.valrotra.codex.NamedEntityListActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.entity.Labeled;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.settings.CapitalizationMode;
import com.valrotra.common.StringUtils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class EntityUtils {
    /**
     * Characters that end a word for FIRST_WORD capitalization; the letter after any of them is
     * title-cased.
     */
    private static final char[] wordSeparators = {' ', '.', '\'', ',', ';', '-', '"'};

    /**
     * Starts from createListIntent and then overwrites pickMode with true; this order matters
     * because a later putExtra with the same key replaces the earlier value.
     */
    public static Intent createPickIntent(final Context context, final Parcelable currentValue,
            final PickerMode mode) {
        final Intent result = createListIntent(context, mode);
        result.putExtra("pickMode", true);
        result.putExtra("singleSelectedEntity", currentValue);
        return result;
    }

    /**
     * Sets every extra the list screen reads, with both selection flags false, so the pick
     * variants only need to override flags and add the current selection.
     */
    public static Intent createListIntent(final Context context, final PickerMode mode) {
        final Intent result = new Intent(context, NamedEntityListActivity.class);
        result.putExtra("daoClass", mode.getDaoClass());
        result.putExtra("entityClass", mode.getEntityClass());
        result.putExtra("multiSelectMode", false);
        result.putExtra("pickMode", false);
        result.putExtra("entityInfoData", (Parcelable) mode.getEntityInfo());
        return result;
    }

    /**
     * The list is stored with putParcelableArrayListExtra, so its elements must be Parcelable;
     * setEntityListText and setMultiEntityTextFormatted read the same key back.
     */
    public static Intent createMultiPickIntent(final Context context,
            final ArrayList currentValues, final PickerMode mode) {
        final Intent result = createListIntent(context, mode);
        result.putExtra("multiSelectMode", true);
        result.putExtra("pickMode", true);
        result.putParcelableArrayListExtra("multipleSelectedEntities", currentValues);
        return result;
    }

    /**
     * Returns null unless both type and value are non-empty, which lets buildIdentifiers skip
     * absent ISBNs with a single null check.
     */
    private static Identifier createIdentifier(final String type, final String value) {
        Identifier result = null;
        if (!StringUtils.isEmpty(type) && !StringUtils.isEmpty(value)) {
            result = new Identifier();
            result.setType(type);
            result.setValue(value);
        }
        return result;
    }

    /**
     * A null price is formatted as zero.
     */
    public static CharSequence formatPrice(final Double price, final boolean addCurrency) {
        final double value = price != null ? price.floatValue() : 0.0D;
        String formatted;
        if (addCurrency) {
            // Uses the device's default currency format, so the symbol and separators follow the
            // current locale.
            final DecimalFormat instance = (DecimalFormat) NumberFormat.getCurrencyInstance();
            formatted = instance.format(value);
        } else {
            // The English locale with pattern "#####0.00" gives a dot separator, no grouping and
            // exactly two decimals, so 1234.5 becomes "1234.50".
            final DecimalFormat instance = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
            instance.applyPattern("#####0.00");
            formatted = instance.format(value);
        }
        return formatted;
    }

    /**
     * Returns null both for empty input and for text Integer.valueOf rejects, such as "12a" or
     * surrounding spaces.
     */
    public static Integer parseInteger(final String input) {
        Integer result = null;
        if (StringUtils.isNotEmpty(input)) {
            try {
                result = Integer.valueOf(input);
            } catch (NumberFormatException ex) {
                // not a number, leave null
            }
        }
        return result;
    }

    /**
     * Returns the trimmed code, or null when the entity is null.
     */
    public static String entityToString(final NamedEntity value) {
        String result = null;
        if (value != null) {
            result = StringUtils.trim(value.getCode());
        }
        return result;
    }

    public static String booleanToString(final Boolean value) {
        String result = null;
        if (value != null) {
            result = value.toString();
        }
        return result;
    }

    /**
     * Formats with one decimal using the default locale's symbols, so 3.14 gives "3.1"; null stays
     * null.
     */
    public static String doubleToString(final Double value) {
        String result = null;
        if (value != null) {
            final DecimalFormat formatter = new DecimalFormat("0.0");
            result = formatter.format(value);
        }
        return result;
    }

    public static String integerToString(final Integer value) {
        String result = null;
        if (value != null) {
            result = value.toString();
        }
        return result;
    }

    /**
     * Returns null for null or empty input; otherwise the text is trimmed before any mode applies.
     * mode must be non-null, because switching on a null enum throws NullPointerException.
     */
    public static String capitalize(final String value, final CapitalizationMode mode) {
        String result = null;
        if (!StringUtils.isEmpty(value)) {
            final String trimmed = StringUtils.trim(value);
            switch (mode) {
                // Lower-case everything, then title-case the first letter after each separator, so
                // "the o'neil-smith" becomes "The O'Neil-Smith".
                case FIRST_WORD:
                    result = trimmed;

                    final int length = wordSeparators == null ? -1 : wordSeparators.length;
                    if (!StringUtils.isEmpty(trimmed) && length != 0) {
                        result = trimmed.toLowerCase();

                        // Starts true so the first letter of the text is title-cased even when no
                        // separator precedes it.
                        boolean capitalizeNext = true;

                        if (!StringUtils.isEmpty(result) && length != 0) {
                            final char[] chars = result.toCharArray();

                            // Title-case the first letter after each separator
                            for (int i = 0; i < chars.length; i++) {
                                final char current = chars[i];

                                boolean isSeparator = false;

                                if (wordSeparators != null) {
                                    for (final char c : wordSeparators) {
                                        if (current == c) {
                                            isSeparator = true;
                                            break;
                                        }
                                    }
                                } else {
                                    isSeparator = Character.isWhitespace(current);
                                }

                                if (!isSeparator) {
                                    if (capitalizeNext) {
                                        chars[i] = Character.toTitleCase(current);
                                        capitalizeNext = false;
                                    }
                                } else {
                                    // Each separator re-arms the flag, so after a run such as ". "
                                    // only the first following letter changes.
                                    capitalizeNext = true;
                                }
                            }
                            result = new String(chars);
                        }
                    }
                    break;
                // Only the very first character is upper-cased, so "hELLO world" becomes
                // "Hello world". The emptiness check keeps chars[0] in range.
                case FIRST_SENTENCE:
                    if (!StringUtils.isEmpty(trimmed)) {
                        final char[] chars = trimmed.toLowerCase().toCharArray();
                        chars[0] = Character.toTitleCase(chars[0]);
                        result = new String(chars);
                    } else {
                        result = trimmed;
                    }
                    break;
                // Upper-cases the whole trimmed text, so "the hobbit" becomes "THE HOBBIT".
                case ALL_UPPER:
                    result = StringUtils.upperCase(trimmed);
                    break;
                case ALL_LOWER:
                    result = trimmed != null ? trimmed.toLowerCase() : null;
                    break;
                // NONE returns the trimmed text unchanged.
                default:
                    result = trimmed;
                    break;
            }
        }
        return result;
    }

    /**
     * Appends each non-empty code with "; " and then cuts at the last ';', so codes "A" and "B"
     * give "A; B". Returns null for a null or empty list, or when no entity has a code.
     */
    public static String joinEntityNames(final List entities) {
        String result = null;
        if (entities != null && entities.size() != 0) {
            final StringBuilder sb = new StringBuilder();
            final Iterator itr = entities.iterator();
            while (itr.hasNext()) {
                final NamedEntity obj = (NamedEntity) itr.next();
                if (StringUtils.isNotEmpty(obj.getCode())) {
                    sb.append(StringUtils.normalize(obj.getCode())).append("; ");
                }
            }
            if (sb.lastIndexOf(";") > 0) {
                result = sb.substring(0, sb.lastIndexOf(";"));
            }
        }
        return result;
    }

    /**
     * Scans the whole list and keeps the last entry whose type matches, so with duplicates the
     * later value wins. When remove is true, every matching entry is deleted from the caller's
     * list, and the list must support Iterator.remove.
     */
    private static String findIdentifierValue(final List identifiers, final String typeValue, final boolean remove) {
        String result = null;
        if (identifiers != null && !StringUtils.isEmpty(typeValue)) {
            Identifier identifier = null;
            final Iterator itr = identifiers.iterator();
            while (itr.hasNext()) {
                final Identifier current = (Identifier) itr.next();
                if (typeValue.equals(current.getType())) {
                    if (remove) {
                        itr.remove();
                    }
                    identifier = current;
                }
            }

            if (identifier != null) {
                result = StringUtils.trim(identifier.getValue());
            }
        }
        return result;
    }

    /**
     * Elements must be Labeled. With both parts present, asTitle yields "Title Subtitle" and
     * otherwise "Subtitle, Title". An entity with only one part contributes that part, and one
     * with neither is skipped. The trailing separator is cut as in joinEntityNames.
     */
    public static String joinNamePairs(final List entities, final boolean asTitle) {
        String result = null;
        if (entities != null && entities.size() != 0) {
            final StringBuilder sb = new StringBuilder();
            final Iterator itr = entities.iterator();
            while (itr.hasNext()) {
                final Labeled entity = (Labeled) itr.next();
                if (StringUtils.isNotEmpty(entity.getTitle())
                        && StringUtils.isNotEmpty(entity.getSubtitle())) {
                    if (asTitle) {
                        sb.append(StringUtils.normalize(entity.getTitle())).append(" ")
                                .append(StringUtils.normalize(entity.getSubtitle()))
                                .append("; ");
                    } else {
                        sb.append(StringUtils.normalize(entity.getSubtitle())).append(", ")
                                .append(StringUtils.normalize(entity.getTitle()))
                                .append("; ");
                    }
                } else if (StringUtils.isNotEmpty(entity.getTitle())) {
                    sb.append(StringUtils.normalize(entity.getTitle())).append("; ");
                } else if (StringUtils.isNotEmpty(entity.getSubtitle())) {
                    sb.append(StringUtils.normalize(entity.getSubtitle())).append("; ");
                }
            }
            if (sb.lastIndexOf(";") > 0) {
                result = sb.substring(0, sb.lastIndexOf(";"));
            }
        }
        return result;
    }

    /**
     * Each piece from NameUtils.splitList becomes an instance of clazz through parseEntity, and
     * pieces that fail are dropped. Returns null instead of an empty list when nothing parses.
     */
    public static List parseEntities(final String value, final Class clazz) {
        List result = null;
        if (!StringUtils.isEmpty(value)) {
            final String[] data = NameUtils.splitList(value, 48);
            List entities = null;
            if (data != null) {
                entities = new ArrayList();
                for (final String item : data) {
                    final NamedEntity entity = parseEntity(item, clazz);
                    if (entity != null) {
                        entities.add(entity);
                    }
                }
            }
            if (entities != null && entities.size() > 0) {
                result = entities;
            }
        }
        return result;
    }

    /**
     * The order is ISBN_13, then ISBN_10, then the extra identifiers; extras that are null or lack
     * a type or value are left out. Returns null when nothing qualifies.
     */
    public static List buildIdentifiers(final String isbn13Value, final String isbn10Value, final List extraIdentifiers) {
        List result = new ArrayList();

        final Identifier isbn13 = createIdentifier("ISBN_13", isbn13Value);
        if (isbn13 != null) {
            result.add(isbn13);
        }
        final Identifier isbn10 = createIdentifier("ISBN_10", isbn10Value);
        if (isbn10 != null) {
            result.add(isbn10);
        }
        if (extraIdentifiers != null) {
            for (final Identifier obj : (List<Identifier>) extraIdentifiers) {
                if (obj != null && StringUtils.isNotEmpty(obj.getType())
                        && StringUtils.isNotEmpty(obj.getValue())) {
                    result.add(obj);
                }
            }
        }
        return result.size() > 0 ? result : null;
    }

    /**
     * Works like parseEntities but builds Labeled objects through parseNamePair, with asTitle
     * passed to the name splitter; returns null when no item parses.
     */
    public static List parseNamePairs(final String value, final boolean asTitle, final Class clazz) {
        List result = null;
        if (!StringUtils.isEmpty(value)) {
            final String[] data = NameUtils.splitList(value, 128);
            List entities = null;
            if (data != null) {
                entities = new ArrayList();
                for (final String item : data) {
                    final Labeled entity = parseNamePair(item, asTitle, clazz);
                    if (entity != null) {
                        entities.add(entity);
                    }
                }
            }
            if (entities != null && entities.size() > 0) {
                result = entities;
            }
        }
        return result;
    }

    /**
     * Clears the field when there is no result or no multi-selection extra; target must be
     * non-null.
     */
    public static void setEntityListText(final Intent data, final EditText target) {
        if (data != null && data.hasExtra("multipleSelectedEntities")) {
            final String value = joinEntityNames(
                    data.getParcelableArrayListExtra("multipleSelectedEntities"));
            target.setText(value);
        } else {
            target.setText(null);
        }
    }

    /**
     * Same flow as setEntityListText, but each entity is shown as a title/subtitle pair through
     * joinNamePairs.
     */
    public static void setMultiEntityTextFormatted(final Intent data, final EditText target,
            final boolean asTitle) {
        if (data != null && data.hasExtra("multipleSelectedEntities")) {
            final String value = joinNamePairs(
                    data.getParcelableArrayListExtra("multipleSelectedEntities"), asTitle);
            target.setText(value);
        } else {
            target.setText(null);
        }
    }

    /**
     * Null maps to 0.
     */
    public static float toFloat(final Double value) {
        return (float) (value != null ? value.floatValue() : 0.0D);
    }

    /**
     * clazz needs an accessible no-argument constructor and must produce a NamedEntity; any
     * failure to instantiate returns null rather than throwing.
     */
    public static NamedEntity parseEntity(final String value, final Class clazz) {
        NamedEntity result = null;
        if (StringUtils.isEmpty(value)) {
            return result;
        }
        try {
            result = (NamedEntity) clazz.newInstance();
        } catch (Exception ex) {
            return result;
        }
        result.setCode(value.trim());
        return result;
    }

    /**
     * The whole trimmed input becomes the code, the first split part becomes the title and the
     * second part, if present, becomes the subtitle. Returns null for empty input, a null split or
     * a failed instantiation.
     */
    public static Labeled parseNamePair(final String value, final boolean asTitle, final Class clazz) {
        Labeled result = null;
        if (!StringUtils.isEmpty(value)) {
            final String[] data = NameUtils.splitName(value, asTitle);
            if (data != null) {
                try {
                    result = (Labeled) clazz.newInstance();
                } catch (Exception exception) {
                    return result;
                }
                result.setCode(value.trim());
                result.setTitle(data[0].trim());
                if (data.length > 1) {
                    result.setSubtitle(data[1].trim());
                }
            }
        }
        return result;
    }

    /**
     * Returns null for empty input or text Double.valueOf rejects.
     */
    public static Double parseDouble(final String input) {
        Double result = null;
        if (StringUtils.isNotEmpty(input)) {
            try {
                result = Double.valueOf(input);
            } catch (NumberFormatException ex) {
                // not a number, leave null
            }
        }
        return result;
    }

    /**
     * Removes the ISBN_13 entries from the list as it reads them; use getIsbn13Raw to leave the
     * list unchanged.
     */
    public static String getIsbn13(final List identifiers) {
        return findIdentifierValue(identifiers, "ISBN_13", true);
    }

    /**
     * Without a single-selection extra, value stays null and the field is cleared.
     */
    public static void setSingleEntityText(final Intent data, final EditText target) {
        String value = null;
        if (data != null && data.hasExtra("singleSelectedEntity")) {
            value = entityToString(
                    (NamedEntity) data.getParcelableExtra("singleSelectedEntity"));
        }
        target.setText(value);
    }

    /**
     * Treats null as false.
     */
    public static boolean isTrue(final Boolean data) {
        return data != null && data;
    }

    /**
     * Null maps to the "no" string resource.
     */
    public static int yesNoStringRes(final Boolean value) {
        return isTrue(value) ? R.string.yes : R.string.no;
    }

    /**
     * Empty or null input gives FALSE, never null. Otherwise the result is true when the
     * normalized text reads "true" ignoring case, or when the trimmed text parses as a non-zero
     * integer, so "1" and "TRUE" give true while "0" and "yes" give false.
     */
    public static Boolean parseBoolean(final String value) {
        Boolean result = Boolean.FALSE;

        if (StringUtils.isNotEmpty(value)) {
            final Integer n = parseInteger(StringUtils.trim(value));
            result = Boolean.valueOf(StringUtils.normalize(value)) || (n != null && n.intValue() != 0);
        }
        return result;
    }

    /**
     * Formats with the default locale and one decimal; a null value prints as zero in that
     * pattern.
     */
    public static CharSequence formatOneDecimal(final Double price) {
        return MessageFormat.format(
                "{0,number,0.0}", Float.valueOf(price != null ? price.floatValue() : 0.0F));
    }

    public static String getIsbn13Raw(final List identifiers) {
        return findIdentifierValue(identifiers, "ISBN_13", false);
    }

    /**
     * Removes the ISBN_10 entries from the list; getIsbn10Raw reads without changing it.
     */
    public static String getIsbn10(final List identifiers) {
        return findIdentifierValue(identifiers, "ISBN_10", true);
    }

    public static String getIsbn10Raw(final List identifiers) {
        return findIdentifierValue(identifiers, "ISBN_10", false);
    }
}
