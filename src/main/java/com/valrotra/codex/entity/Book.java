/*
 * Represents a book row in "codex_book" and moves the book, with the objects it refers to, between
 * components as a Parcel. Database conversion covers only the scalar columns and the publisher,
 * series and personal foreign ids, built by one shared helper for both inserts and updates. The
 * Publisher, Series and Personal objects and the identifier, author, collection, category and
 * shelf lists are not put into ContentValues here. Parceling writes superclass data, then scalars,
 * then ids, then each nested object behind a presence flag, then each list behind its size. The
 * Parcel constructor must read in exactly that order.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Book
extends PersistentEntity {
    public static final Parcelable.Creator CREATOR = new BookCreator();
    /**
     * The lists are untyped, but writeToParcel casts each list's elements to their own types
     * (Author, Collection, Category, Shelf, Identifier). Any other element type makes parceling
     * throw ClassCastException.
     */
    private List authors;
    private List categories;
    private String coverFile;
    private String coverUrl;
    private List collections;
    private String description;
    private Integer edition;
    private List identifiers;
    private String language;
    private Integer pageCount;
    /**
     * The three foreign ids use UNSET_ID instead of null when no row is linked. All three
     * constructors set that default, and the id setters and getters map null to it.
     */
    private Long personalId;
    private String printType;
    private Date publishDate;
    private Long publisherId;
    private Long seriesId;
    private List shelves;
    private String subtitle;
    private String title;
    private Personal personal;
    private Publisher publisher;
    private Series series;

    /**
     * Rebuilds a book from a Parcel written by writeToParcel, including the nested publisher,
     * series, personal and all five lists, read from the same Parcel.
     */
    public Book(Parcel parcel) {
        super(parcel);
        int shelfCount;
        int index;
        int count;
        int shelfIndex;
        int editionValue;
        long id;
        // The ids default to UNSET_ID before reading, because the Parcel holds 0 or -1 for a
        // missing id and only positive values replace the default.
        this.publisherId = DatabaseEntity.UNSET_ID;
        this.seriesId = DatabaseEntity.UNSET_ID;
        this.personalId = DatabaseEntity.UNSET_ID;
        this.title = parcel.readString();
        this.subtitle = parcel.readString();
        long publishTime = parcel.readLong();
        // A time of 0 stands for no date; a date before the epoch is negative and kept.
        if (publishTime != 0L) {
            this.publishDate = new Date(publishTime);
        }
        // Edition and page count are written as 0 when null, so only a positive value is restored.
        // A stored 0 or negative number comes back as null; for example, edition -1 is written as
        // -1 and read back as null.
        if ((editionValue = parcel.readInt()) > 0) {
            this.edition = editionValue;
        }
        this.language = parcel.readString();
        if ((count = parcel.readInt()) > 0) {
            this.pageCount = count;
        }
        this.printType = parcel.readString();
        this.coverUrl = parcel.readString();
        this.coverFile = parcel.readString();
        this.description = parcel.readString();
        // writeToParcel writes UNSET_ID as -1 and a null id as 0. Neither passes the > 0 test, so
        // both come back as UNSET_ID.
        if ((id = parcel.readLong()) > 0L) {
            this.publisherId = id;
        }
        if ((id = parcel.readLong()) > 0L) {
            this.seriesId = id;
        }
        if ((id = parcel.readLong()) > 0L) {
            this.personalId = id;
        }
        // Each nested object is preceded by a flag int that is 1 when present. The object's own
        // fields follow at once and are read by its Parcel constructor.
        if (parcel.readInt() > 0) {
            this.publisher = new Publisher(parcel);
        }
        if (parcel.readInt() > 0) {
            this.series = new Series(parcel);
        }
        if (parcel.readInt() > 0) {
            this.personal = new Personal(parcel);
        }
        // Each list is preceded by its size. A null list and an empty list both write 0, so after
        // the round trip an empty list becomes null.
        if ((count = parcel.readInt()) > 0) {
            this.identifiers = new ArrayList();
            for (index = 0; index < count; ++index) {
                this.identifiers.add(new Identifier(parcel));
            }
        }
        if ((count = parcel.readInt()) > 0) {
            this.authors = new ArrayList();
            for (index = 0; index < count; ++index) {
                this.authors.add(new Author(parcel));
            }
        }
        if ((count = parcel.readInt()) > 0) {
            this.collections = new ArrayList();
            for (index = 0; index < count; ++index) {
                this.collections.add(new Collection(parcel));
            }
        }
        if ((count = parcel.readInt()) > 0) {
            this.categories = new ArrayList();
            for (index = 0; index < count; ++index) {
                this.categories.add(new Category(parcel));
            }
        }
        // Shelves are read last, matching their last position in writeToParcel.
        if ((shelfCount = parcel.readInt()) > 0) {
            this.shelves = new ArrayList();
            shelfIndex = 0;
            while (shelfIndex < shelfCount) {
                this.shelves.add(new Shelf(parcel));
                ++shelfIndex;
            }
        }
    }

    public Book(Long id) {
        super(id);
        this.publisherId = DatabaseEntity.UNSET_ID;
        this.seriesId = DatabaseEntity.UNSET_ID;
        this.personalId = DatabaseEntity.UNSET_ID;
    }

    public Book() {
        this.publisherId = DatabaseEntity.UNSET_ID;
        this.seriesId = DatabaseEntity.UNSET_ID;
        this.personalId = DatabaseEntity.UNSET_ID;
    }

    /**
     * Shared by toContentValues and toUpdateValues, so inserts and updates write identical
     * columns. The publish date is stored as epoch milliseconds, and an explicit null is stored
     * when there is no date so that an update clears the column.
     */
    private void fillValues(ContentValues contentValues) {
        contentValues.put("book_title", this.title);
        contentValues.put("book_subtitle", this.subtitle);
        if (this.publishDate != null) {
            contentValues.put("book_publish_date", this.publishDate.getTime());
        } else {
            contentValues.putNull("book_publish_date");
        }
        contentValues.put("book_edition", this.edition);
        contentValues.put("book_language", this.language);
        contentValues.put("book_page_count", this.pageCount);
        contentValues.put("book_print_type", this.printType);
        contentValues.put("book_cover_url", this.coverUrl);
        contentValues.put("book_cover_file", this.coverFile);
        contentValues.put("book_description", this.description);
        // The ids are stored as they are, so a book with no publisher writes UNSET_ID (-1) into
        // book_publisher_id rather than SQL NULL.
        contentValues.put("book_publisher_id", this.publisherId);
        contentValues.put("book_series_id", this.seriesId);
        contentValues.put("book_personal_id", this.personalId);
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        this.fillValues(contentValues);
        return super.toContentValues(contentValues);
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setPersonal(Personal personal) {
        this.personal = personal;
    }

    public final void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public final void setSeries(Series series) {
        this.series = series;
    }

    public final void setEdition(Integer edition) {
        this.edition = edition;
    }

    public final void setPublisherId(Long id) {
        Long value = id == null ? DatabaseEntity.UNSET_ID : id;
        this.publisherId = value;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setPublishDate(Date date) {
        this.publishDate = date;
    }

    public final void setIdentifiers(List list) {
        this.identifiers = list;
    }

    /**
     * Looks for an existing row through the inherited loadByColumn, matching book_title against
     * the current title rather than the id.
     */
    @Override
    protected final boolean existsInDatabase(SQLiteDatabase database) {
        return this.loadByColumn(database, "book_title", this.title);
    }

    @Override
    public final ContentValues toUpdateValues(ContentValues contentValues) {
        this.fillValues(contentValues);
        return super.toUpdateValues(contentValues);
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public final void setSeriesId(Long id) {
        Long value = id == null ? DatabaseEntity.UNSET_ID : id;
        this.seriesId = value;
    }

    public final void setAuthors(List list) {
        this.authors = list;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public final String getTableName() {
        return "codex_book";
    }

    @Override
    public final void fromContentValues(ContentValues contentValues) {
        this.title = contentValues.getAsString("book_title");
        this.subtitle = contentValues.getAsString("book_subtitle");
        // A NULL publish date column leaves any date already held unchanged rather than clearing
        // it.
        Long publishTime = contentValues.getAsLong("book_publish_date");
        if (publishTime != null) {
            this.publishDate = new Date(publishTime);
        }
        // Edition and page count stay null only when their columns are NULL, unlike the Parcel
        // path, where 0 also becomes null.
        this.edition = contentValues.getAsInteger("book_edition");
        this.language = contentValues.getAsString("book_language");
        this.pageCount = contentValues.getAsInteger("book_page_count");
        this.printType = contentValues.getAsString("book_print_type");
        this.coverUrl = contentValues.getAsString("book_cover_url");
        this.coverFile = contentValues.getAsString("book_cover_file");
        this.description = contentValues.getAsString("book_description");
        // getAsLong yields null for a NULL column, so these fields can be null after loading. The
        // id getters turn that null back into UNSET_ID.
        this.publisherId = contentValues.getAsLong("book_publisher_id");
        this.seriesId = contentValues.getAsLong("book_series_id");
        this.personalId = contentValues.getAsLong("book_personal_id");
        super.fromContentValues(contentValues);
    }

    public final void setPersonalId(Long id) {
        Long value = id == null ? DatabaseEntity.UNSET_ID : id;
        this.personalId = value;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setCollections(List list) {
        this.collections = list;
    }

    @Override
    public final String getIdColumn() {
        return "book_id";
    }

    public final void setPrintType(String printType) {
        this.printType = printType;
    }

    public final void setCategories(List list) {
        this.categories = list;
    }

    public final Date getPublishDate() {
        return this.publishDate;
    }

    public final void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public final void setShelves(List list) {
        this.shelves = list;
    }

    public final Integer getEdition() {
        return this.edition;
    }

    public final void setCoverFile(String coverFile) {
        this.coverFile = coverFile;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final Integer getPageCount() {
        return this.pageCount;
    }

    public final String getPrintType() {
        return this.printType;
    }

    public final String getCoverUrl() {
        return this.coverUrl;
    }

    public final String getCoverFile() {
        return this.coverFile;
    }

    public final String getDescription() {
        return this.description;
    }

    public final Long getPublisherId() {
        Long id = this.publisherId == null ? DatabaseEntity.UNSET_ID : this.publisherId;
        return id;
    }

    public final Long getSeriesId() {
        Long id = this.seriesId == null ? DatabaseEntity.UNSET_ID : this.seriesId;
        return id;
    }

    public final Long getPersonalId() {
        Long id = this.personalId == null ? DatabaseEntity.UNSET_ID : this.personalId;
        return id;
    }

    public final Publisher getPublisher() {
        return this.publisher;
    }

    public final Series getSeries() {
        return this.series;
    }

    public final Personal getPersonal() {
        return this.personal;
    }

    public final List getIdentifiers() {
        return this.identifiers;
    }

    public final List getAuthors() {
        return this.authors;
    }

    @Override
    public String toString() {
        // Returns an empty string for an untitled book, so callers of toString get no null.
        String text = this.title != null ? this.title : "";
        return text;
    }

    public final List getCollections() {
        return this.collections;
    }

    public final List getCategories() {
        return this.categories;
    }

    public final List getShelves() {
        return this.shelves;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Iterator iterator;
        // Superclass fields go first, because the Parcel constructor calls super(parcel) before
        // reading anything of its own.
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.title);
        parcel.writeString(this.subtitle);
        // A missing publish date is written as 0, which the Parcel constructor reads back as no
        // date.
        parcel.writeLong(this.publishDate != null ? this.publishDate.getTime() : 0L);
        parcel.writeInt(this.edition != null ? this.edition : 0);
        parcel.writeString(this.language);
        parcel.writeInt(this.pageCount != null ? this.pageCount : 0);
        parcel.writeString(this.printType);
        parcel.writeString(this.coverUrl);
        parcel.writeString(this.coverFile);
        parcel.writeString(this.description);
        // The ids are written raw: null becomes 0 and UNSET_ID stays -1, and the reader treats
        // both as unset.
        parcel.writeLong(this.publisherId != null ? this.publisherId.longValue() : 0L);
        parcel.writeLong(this.seriesId != null ? this.seriesId.longValue() : 0L);
        parcel.writeLong(this.personalId != null ? this.personalId.longValue() : 0L);
        if (this.publisher != null) {
            parcel.writeInt(1);
            this.publisher.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }
        if (this.series != null) {
            parcel.writeInt(1);
            this.series.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }
        if (this.personal != null) {
            parcel.writeInt(1);
            this.personal.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }
        if (this.identifiers != null) {
            parcel.writeInt(this.identifiers.size());
            iterator = this.identifiers.iterator();
            while (iterator.hasNext()) {
                // Each element writes itself in full right after the size, with no separator, so
                // the reader rebuilds elements one after another with the matching Parcel
                // constructor.
                Identifier identifier = (Identifier)iterator.next();
                identifier.writeToParcel(parcel, flags);
            }
        } else {
            parcel.writeInt(0);
        }
        if (this.authors != null) {
            parcel.writeInt(this.authors.size());
            iterator = this.authors.iterator();
            while (iterator.hasNext()) {
                Author author = (Author)iterator.next();
                author.writeToParcel(parcel, flags);
            }
        } else {
            parcel.writeInt(0);
        }
        if (this.collections != null) {
            parcel.writeInt(this.collections.size());
            iterator = this.collections.iterator();
            while (iterator.hasNext()) {
                Collection collection = (Collection)iterator.next();
                collection.writeToParcel(parcel, flags);
            }
        } else {
            parcel.writeInt(0);
        }
        if (this.categories != null) {
            parcel.writeInt(this.categories.size());
            iterator = this.categories.iterator();
            while (iterator.hasNext()) {
                Category category = (Category)iterator.next();
                category.writeToParcel(parcel, flags);
            }
        } else {
            parcel.writeInt(0);
        }
        if (this.shelves != null) {
            parcel.writeInt(this.shelves.size());
            iterator = this.shelves.iterator();
            while (iterator.hasNext()) {
                Shelf shelf = (Shelf)iterator.next();
                shelf.writeToParcel(parcel, flags);
            }
        } else {
            parcel.writeInt(0);
        }
    }
}
