/*
 * A JSONObject built from a volumes response that maps the response to app entities. parseBooks
 * reads a search response (totalItems and items) into GoogleBook summaries. toBook reads a single
 * volume's volumeInfo into a full Book. Each field is parsed on its own, and a JSON error leaves
 * only that field null, so a partial response still yields a Book. Text values go through
 * parseField, which applies the user's word capitalization from Preferences and optional
 * truncation.
 */
package com.valrotra.codex.api;

import android.text.Html;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.entity.Publisher;
import com.valrotra.codex.settings.FillMode;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.NameUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleBookParser extends JSONObject {
    private final Preferences settings;

    /**
     * Throws JSONException when the text is not a JSON object. The tasks catch this and report a
     * failure.
     */
    public GoogleBookParser(String json, Preferences settings) throws JSONException {
        super(json);
        this.settings = settings;
    }

    /**
     * Reads volumeInfo.imageLinks.smallThumbnail of one search item. Any missing object gives
     * null.
     */
    private String parseSmallThumbnail(JSONObject parent) {
        String result = null;
        JSONObject field = null;
        try {
            JSONObject volume = parent.getJSONObject("volumeInfo");
            field = volume.getJSONObject("imageLinks");
            result = parseField(field, "smallThumbnail", 0);
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * getString fails when the name is absent, and ret stays null. Capitalization is applied
     * before truncation. A maxLength of zero or less skips truncation; with maxLength 128, a
     * 200-character title is cut by StringUtils.truncate.
     */
    private String parseField(JSONObject parent, String name, int maxLength) {
        String ret = null;
        try {
            ret = parent.getString(name);
            ret = EntityUtils.capitalize(ret, settings.getWordCapitalization());
            if (maxLength > 0) {
                ret = StringUtils.truncate(ret, maxLength);
            }
        } catch (JSONException ignore) {
        }
        return ret;
    }

    /**
     * Returns null when volumeInfo or the authors array is missing. Returns an empty list when
     * every entry is empty or unreadable.
     */
    private List parseAuthors(JSONObject parent) {
        List result = null;
        try {
            result = new ArrayList();
            JSONObject volume = parent.getJSONObject("volumeInfo");
            JSONArray items = volume.getJSONArray("authors");
            for (int i = 0; i < items.length(); i++) {
                try {
                    String text = items.getString(i);
                    text = EntityUtils.capitalize(text, settings.getWordCapitalization());
                    if (StringUtils.isNotEmpty(text)) {
                        Author author = new Author();
                        // A name containing a comma is split with fixOrder false, and a name
                        // without one with fixOrder true.
                        boolean fixOrder = text.indexOf(",") < 0;
                        String[] names = NameUtils.splitName(text, fixOrder);
                        String title = names[0];
                        author.setTitle(title);
                        if (names.length > 1) {
                            String subtitle = names[1];
                            author.setSubtitle(subtitle);
                            // With two parts, the code comes from NameUtils.formatName. With a
                            // single part, the code is the title alone.
                            String code = NameUtils.formatName(title, subtitle, true);
                            author.setCode(code);
                        } else {
                            author.setCode(title);
                        }
                        result.add(author);
                    }
                } catch (JSONException ignore) {
                }
            }
        } catch (JSONException ignore) {
            result = null;
        }
        return result;
    }

    /**
     * Static because it needs no settings. The id is taken as is, without capitalization or
     * truncation.
     */
    private static String parseId(JSONObject parent) {
        String ret = null;
        try {
            ret = parent.getString("id");
        } catch (JSONException ignore) {
        }
        return ret;
    }

    /**
     * The volume id becomes a GOOGLE_ID identifier first. Then each industryIdentifiers entry with
     * a non-empty type and value is appended. The result is an empty list, not null, when neither
     * is present.
     */
    private List parseIdentifiers() {
        List ret = null;

        // find google id
        String id = parseId(this);
        if (StringUtils.isNotEmpty(id)) {
            ret = new ArrayList();
            Identifier identifier = new Identifier();
            identifier.setType("GOOGLE_ID");
            identifier.setValue(id);
            ret.add(identifier);
        }

        // process other identifiers
        try {
            if (ret == null) {
                ret = new ArrayList();
            }
            JSONObject volume = getJSONObject("volumeInfo");
            JSONArray items = volume.getJSONArray("industryIdentifiers");
            for (int i = 0; i < items.length(); i++) {
                try {
                    // Type is truncated to 10 characters and value to 32, both before any
                    // splitting.
                    String type = parseField(items.getJSONObject(i), "type", 10);
                    String value = parseField(items.getJSONObject(i), "identifier", 32);
                    if (StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(value)) {
                        // try to distill the type from value for OTHER.
                        int indx = value.indexOf(":");
                        // For example, type OTHER with value "ABC:123" becomes type "ABC" and
                        // value "123". A value starting with a colon has indx 0 and is kept
                        // unchanged.
                        if ("OTHER".equals(type) && indx > 0) {
                            String newType = value.substring(0, indx);
                            String newValue = value.substring(indx + 1);
                            type = newType;
                            value = newValue;
                        }

                        Identifier identifier = new Identifier();
                        identifier.setType(type);
                        identifier.setValue(value);
                        ret.add(identifier);
                    }
                } catch (JSONException ignore) {
                }
            }
        } catch (JSONException ignore) {
        }
        return ret;
    }

    /**
     * The description is truncated to 1024 characters first and then rendered from HTML to plain
     * text. Entities and tags are therefore removed after the cut, so the result can be shorter
     * than the limit.
     */
    private String parseDescription() {
        String result = null;
        try {
            String text;
            JSONObject volume = getJSONObject("volumeInfo");
            text = parseField(volume, "description", 1024);
            if (StringUtils.isNotEmpty(text)) {
                text = Html.fromHtml(text).toString();
            }
            result = text;
        } catch (JSONException ignore) {
        }
        return result;
    }

    private String parseTitle(JSONObject parent) {
        String result = null;
        try {
            JSONObject volume = parent.getJSONObject("volumeInfo");
            result = parseField(volume, "title", 128);
        } catch (JSONException ignore) {
        }
        return result;
    }

    /**
     * A code such as "en-US" builds Locale("en", "US"), and "pt" builds Locale("pt"). The result
     * is the language name in the device's default locale. A code that starts with a hyphen has
     * indx 0 and takes the single-argument path.
     */
    private String parseLanguage() {
        String result = null;
        try {
            JSONObject volume = getJSONObject("volumeInfo");
            String text = parseField(volume, "language", 0);
            if (StringUtils.isNotEmpty(text)) {
                int indx = text.indexOf("-");
                Locale locale;
                if (indx > 0) {
                    String[] p = text.split("-");
                    locale = new Locale(p[0], p[1]);
                } else {
                    locale = new Locale(text);
                }
                result = locale.getDisplayLanguage();
            }
        } catch (JSONException ignore) {
        }
        return result;
    }

    private String parseSubtitle(JSONObject parent) {
        String result = null;
        try {
            JSONObject volume = parent.getJSONObject("volumeInfo");
            result = parseField(volume, "subtitle", 128);
        } catch (JSONException ignore) {
        }
        return result;
    }

    /**
     * Takes the first image link that is present, in the order listed. Returns null when
     * imageLinks is missing or none of the keys exist.
     */
    private String parseThumbnailUrl() {
        String[] types = {"small", "medium", "large", "thumbnail", "smallThumbnail"};
        String result = null;
        JSONObject field = null;
        try {
            JSONObject volume = getJSONObject("volumeInfo");
            field = volume.getJSONObject("imageLinks");
            // try different sizes for the thumbnail 
            for (String type : types) {
                try {
                    result = parseField(field, type, 0);
                    if (result != null) {
                        break;
                    }
                } catch (Exception ignore) {
                }
            }
        } catch (JSONException ignore) {
        }
        return result;
    }

    private String parsePrintType() {
        String result = null;
        try {
            JSONObject volume = getJSONObject("volumeInfo");
            result = parseField(volume, "printType", 16);
        } catch (JSONException ignore) {
        }
        return result;
    }

    /**
     * FillMode.NONE returns null without reading anything. A HashSet removes duplicate tokens, so
     * the order of the returned categories is not the order in the response.
     */
    private List parseCategories() {
        List result = null;
        if (settings.getBookFillCategories().equals(FillMode.NONE)) {
            return result;
        }
        try {
            result = new ArrayList();
            JSONObject volume = getJSONObject("volumeInfo");
            JSONArray items = volume.getJSONArray("categories");
            Set set = new HashSet();
            // In MAIN mode, a non-empty mainCategory replaces the whole categories array with a
            // single entry.
            if (settings.getBookFillCategories().equals(FillMode.MAIN)) {
                // override parsed categories
                String cat = parseField(volume, "mainCategory", 0);
                if (StringUtils.isNotEmpty(cat)) {
                    items = new JSONArray();
                    items.put(cat);
                }
            }
            for (int i = 0; i < items.length(); i++) {
                // categories might be composed (i.e. Computers / Some Value). Each slash-separated 
                // element will be added to the set.
                try {
                    String cat = items.getString(i);
                    cat = EntityUtils.capitalize(cat, settings.getWordCapitalization());
                    if (StringUtils.isNotEmpty(cat)) {
                        String[] tokens = cat.split("/");
                        for (String token : tokens) {
                            // Tokens are trimmed, so "Computers / Programming" adds "Computers"
                            // and "Programming".
                            set.add(token.trim());
                        }
                    }
                } catch (JSONException ignore) {
                }
                // In MAIN mode the loop stops after the first entry that produced tokens. A
                // composed entry can still yield several categories.
                if (settings.getBookFillCategories().equals(FillMode.MAIN) && set.size() > 0) {
                    // take the first one and break
                    break;
                }
            }
            // copy from set to list
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                String cat = iter.next();
                Category category = new Category();
                category.setCode(cat);
                result.add(category);
            }
        } catch (JSONException ignore) {
            result = null;
        }
        return result;
    }

    /**
     * pageCount is read as a string and converted. If the field is missing, the text is null and
     * Integer.valueOf throws NumberFormatException, so the result stays null. Non-numeric text
     * does the same.
     */
    private Integer parsePageCount() {
        Integer result = null;
        try {
            String text;
            JSONObject volume = getJSONObject("volumeInfo");
            text = parseField(volume, "pageCount", 0);
            result = Integer.valueOf(text);
        } catch (JSONException | NumberFormatException ignore) {
        }
        return result;
    }

    /**
     * Patterns are tried from most to least specific. For example, "2004-07" fails yyyy-MM-dd and
     * parses with yyyy-MM as 1 July 2004, and "2004" parses as 1 January 2004. SimpleDateFormat
     * uses the default locale and time zone.
     */
    private Date parsePublishedDate() {
        String[] patterns = {"yyyy-MM-dd", "yyyy-MM", "yyyy"};
        Date result = null;
        try {
            String text;
            JSONObject volume = getJSONObject("volumeInfo");
            text = parseField(volume, "publishedDate", 0);
            if (StringUtils.isNotEmpty(text)) {
                for (String pattern : patterns) {
                    SimpleDateFormat df = new SimpleDateFormat(pattern);
                    try {
                        result = df.parse(text);
                        // success
                        break;
                    } catch (ParseException ignore) {
                    }
                }
            }
        } catch (JSONException ignore) {
        }
        return result;
    }

    /**
     * Returns null when the publisher is missing or empty. Otherwise it returns a Publisher whose
     * code is the name truncated to 128 characters.
     */
    private Publisher parsePublisher() {
        Publisher result = null;
        String text = null;
        try {
            JSONObject volume = getJSONObject("volumeInfo");
            text = parseField(volume, "publisher", 128);
            if (StringUtils.isNotEmpty(text)) {
                result = new Publisher();
                result.setCode(text);
            }
        } catch (JSONException ignore) {
        }
        return result;
    }

    /**
     * A totalItems of zero returns an empty list without reading items. A missing totalItems or
     * items field, or an unreadable item, clears the list, so partial results are never returned.
     */
    public final List parseBooks() {
        int total = 0;
        List ret = new ArrayList();
        try {
            total = getInt("totalItems");
            if (total > 0) {
                JSONArray items = getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String title = parseTitle(item);
                    String subtitle = parseSubtitle(item);
                    List authors = parseAuthors(item);
                    // Author entities are reduced to one display string, with isUseFirstName
                    // passed to joinNamePairs.
                    String smallAuth = EntityUtils.joinNamePairs(authors, settings.isUseFirstName());
                    String thumbnail = parseSmallThumbnail(item);
                    String id = parseId(item);
                    // The item's own JSON is serialized and stored with the summary.
                    String json = item.toString();

                    GoogleBook book = new GoogleBook(title, subtitle, smallAuth, thumbnail, id, json);
                    ret.add(book);
                }
            }
        } catch (JSONException ignore) {
            ret.clear();
        }
        return ret;
    }

    /**
     * Each part is read from this object's root volumeInfo. The parser must therefore hold a
     * single volume response, not a search response.
     */
    public final Book toBook() {
        Book ret = new Book();
        ret.setTitle(parseTitle(this));
        ret.setSubtitle(parseSubtitle(this));
        ret.setAuthors(parseAuthors(this));
        ret.setPublisher(parsePublisher());
        ret.setPublishDate(parsePublishedDate());
        ret.setPageCount(parsePageCount());
        ret.setCategories(parseCategories());
        ret.setPrintType(parsePrintType());
        ret.setCoverUrl(parseThumbnailUrl());
        ret.setLanguage(parseLanguage());
        ret.setDescription(parseDescription());
        ret.setIdentifiers(parseIdentifiers());
        return ret;
    }
}
