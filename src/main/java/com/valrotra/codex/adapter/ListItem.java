/*
 * Selectable list element that wraps one of four payload shapes, chosen by the constructor. It can
 * hold a named entity with a target class, a named entity with a database relation, a persistent
 * entity, or a web book. Fields a constructor does not set stay null, and every constructor except
 * the first passes a null target class.
 */
package com.valrotra.codex.adapter;

import com.valrotra.codex.api.WebBook;
import com.valrotra.codex.entity.DatabaseRelation;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.entity.PersistentEntity;

public final class ListItem extends SelectableItem {

	private NamedEntity entity;

	private DatabaseRelation relation;

	private PersistentEntity persistentEntity;

	private WebBook webBook;

	public ListItem(final NamedEntity entity, final Class targetClass) {
		super(targetClass);
		this.entity = entity;
	}

	/**
	 * StoreAdapter relies on this constructor: it reads the store name from the entity and the
	 * price from the relation cast to Wishlist.
	 */
	public ListItem(final NamedEntity entity, final DatabaseRelation relation) {
		super(null);
		this.entity = entity;
		this.relation = relation;
	}

	public ListItem(final PersistentEntity persistentEntity) {
		super(null);
		this.persistentEntity = persistentEntity;
	}

	public ListItem(final WebBook webBook) {
		super(null);
		this.webBook = webBook;
	}

	public NamedEntity getEntity() {
		return entity;
	}

	public DatabaseRelation getRelation() {
		return relation;
	}

	public PersistentEntity getPersistentEntity() {
		return persistentEntity;
	}

	public WebBook getWebBook() {
		return webBook;
	}
}
