/*
 * Each constant ties one kind of named entity to its data access class, its entity class and three
 * resource ids: the list title, the text shown while the list is empty, and its image.
 * getEntityInfo packs the three ids into an EmptyListInfo, so a list screen can learn which
 * entities to show and what to display when there are none.
 */
package com.valrotra.codex.utils;

import com.valrotra.codex.R;
import com.valrotra.codex.database.AuthorDAO;
import com.valrotra.codex.database.CategoryDAO;
import com.valrotra.codex.database.CollectionDAO;
import com.valrotra.codex.database.ContactDAO;
import com.valrotra.codex.database.PublisherDAO;
import com.valrotra.codex.database.SeriesDAO;
import com.valrotra.codex.database.ShelfDAO;
import com.valrotra.codex.database.StoreDAO;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Collection;
import com.valrotra.codex.entity.Contact;
import com.valrotra.codex.entity.Publisher;
import com.valrotra.codex.entity.Series;
import com.valrotra.codex.entity.Shelf;
import com.valrotra.codex.entity.Store;

/**
 * The kinds of named entities that NamedEntityListActivity lists and picks: the data access class,
 * the entity class and the texts of the list.
 */
public enum PickerMode {
    /**
     * Every constant gives its arguments in constructor order: DAO class, entity class, title,
     * empty text, image. Swapping two of the ids would still compile, since all three are int, and
     * would show the wrong text or image.
     */
    AUTHORS(AuthorDAO.class, Author.class, R.string.menu_authors, R.string.empty_authors, R.drawable.ic_menu_authors),
    PUBLISHER(PublisherDAO.class, Publisher.class, R.string.menu_publishers, R.string.empty_publishers, R.drawable.ic_menu_publishers),
    SERIES(SeriesDAO.class, Series.class, R.string.menu_series, R.string.empty_series, R.drawable.ic_menu_series),
    COLLECTIONS(CollectionDAO.class, Collection.class, R.string.menu_collections, R.string.empty_collections, R.drawable.ic_menu_collections),
    CATEGORIES(CategoryDAO.class, Category.class, R.string.menu_categories, R.string.empty_categories, R.drawable.ic_menu_categories),
    SHELVES(ShelfDAO.class, Shelf.class, R.string.menu_shelves, R.string.empty_shelves, R.drawable.ic_menu_shelves),
    STORE(StoreDAO.class, Store.class, R.string.menu_stores, R.string.empty_stores, R.drawable.ic_menu_stores),
    CONTACT(ContactDAO.class, Contact.class, R.string.menu_contacts, R.string.empty_contacts, R.drawable.ic_menu_contacts);

    /**
     * These are raw Class values, so the compiler does not tie a DAO class to its entity class;
     * the pairing rests on each constant's arguments.
     */
    private final Class daoClass;
    private final Class entityClass;
    private final int titleRes;
    private final int messageRes;
    private final int drawableRes;

    PickerMode(Class daoClass, Class entityClass, int titleRes, int messageRes, int drawableRes) {
        this.daoClass = daoClass;
        this.entityClass = entityClass;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.drawableRes = drawableRes;
    }

    public Class getDaoClass() {
        return daoClass;
    }

    public Class getEntityClass() {
        return entityClass;
    }

    /**
     * Builds a new EmptyListInfo on every call, passing title, message and image in the order its
     * constructor takes them.
     */
    public EmptyListInfo getEntityInfo() {
        return new EmptyListInfo(titleRes, messageRes, drawableRes);
    }
}
