/*
 * Lists every entity returned by a DAO class that the caller names in the intent, either for
 * browsing or for picking. In browse mode a tap opens BooksListActivity for that entity. In single
 * pick mode a placeholder at the top stands for no choice, and a tap returns the chosen entity at
 * once. In multi pick mode taps toggle check marks and the save item returns every checked entity.
 * Entities passed in as already chosen are checked where they match a loaded one by code, and
 * unmatched ones are added to the list so they still appear.
 */
package com.valrotra.codex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.adapter.EntityViewHolder;
import com.valrotra.codex.adapter.ListItem;
import com.valrotra.codex.adapter.SelectableEntityAdapter;
import com.valrotra.codex.exception.EntityException;
import com.valrotra.codex.database.CodexDataAccess;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.utils.EmptyListInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NamedEntityListActivity extends SherlockListActivity {

    private boolean pickMode;

    /**
     * ListItem wrappers backing the adapter; their positions match list positions, which
     * onListItemClick and the save handler rely on.
     */
    @SuppressWarnings("rawtypes")
    private List entries;

    /**
     * DAO class from the extras; loadEntities needs it to have a constructor taking a Context and
     * to implement CodexDataAccess.
     */
    @SuppressWarnings("rawtypes")
    private Class daoClass;

    /**
     * Entity class from the extras, instantiated through its no-argument constructor to make the
     * single-pick placeholder.
     */
    @SuppressWarnings("rawtypes")
    private Class entityClass;

    private EmptyListInfo emptyInfo;

    private boolean multiSelectMode;

    /**
     * Wraps each loaded entity in a ListItem aimed at BooksListActivity and matches it against the
     * incoming selection by trimmed code. In multi mode a match checks the item and removes that
     * entity from selectedItems, leaving only unmatched ones for addEntries. In single mode a
     * match returns null, so addEntries adds nothing. Example: chosen codes "a" and "b" with only
     * "a" loaded leaves "a" checked and "b" still to be added.
     */
    private NamedEntity addSelectedEntries(final List selectedItems, NamedEntity selectedItem,
            final List source) {
        for (final Object item : source) {
            final NamedEntity e = (NamedEntity) item;
            final ListItem li = new ListItem(e, BooksListActivity.class);
            if (pickMode && multiSelectMode && selectedItems != null) {
                for (final Iterator it = selectedItems.iterator(); it.hasNext();) {
                    final NamedEntity ne = (NamedEntity) it.next();
                    // Surrounding spaces are ignored, so the code " x" matches "x".
                    if ((ne != null) && StringUtils.isNotEmpty(ne.getCode()) && ne.getCode().trim().equals(e.getCode().trim())) {
                        li.setSelected(true);
                        it.remove();
                    }
                }
            } else if (pickMode && (selectedItem != null) && (StringUtils.isNotEmpty(selectedItem.getCode()))
                    && selectedItem.getCode().trim().equals(e.getCode().trim())) {
                selectedItem = null;
            }
            entries.add(li);
        }
        return selectedItem;
    }

    @SuppressWarnings("unchecked")
    private List loadEntities() {
        try {
            final Constructor constructor = daoClass.getDeclaredConstructor(Context.class);
            final CodexDataAccess dao = (CodexDataAccess) constructor.newInstance(this);
            final List entities = dao.findAll();
            dao.close();
            return entities;
        } catch (final Exception e) {
            throw new EntityException("Error instantiating the DAO for the entity listing", e);
        }
    }

    @SuppressWarnings("unchecked")
    private void addEntries(final List selectedItems, final NamedEntity selectedItem) {
        if (pickMode && multiSelectMode && selectedItems != null) {
            for (final NamedEntity e : (List<NamedEntity>) selectedItems) {
                if ((e != null) && StringUtils.isNotEmpty(e.getCode())) {
                    final ListItem listItem = new ListItem(e, (Class<?>) null);
                    listItem.setSelected(true);
                    entries.add(0, listItem);
                }
            }
        } else if (pickMode && (selectedItem != null) && (StringUtils.isNotEmpty(selectedItem.getCode())) &&
                selectedItem.getCode().trim().equals(selectedItem.getCode().trim())) {
            final ListItem li = new ListItem(selectedItem, (Class<?>) null);
            li.setSelected(true);
            entries.add(1, li);
        }
    }

    @Override
    @SuppressWarnings({"unchecked"})
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without extras the screen stays in browse mode.
        pickMode = false;
        multiSelectMode = false;
        NamedEntity selectedItem = null;
        List selectedItems = null;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pickMode = extras.getBoolean("pickMode");
            multiSelectMode = extras.getBoolean("multiSelectMode");
            daoClass = (Class) extras.getSerializable("daoClass");
            entityClass = (Class) extras.getSerializable("entityClass");
            emptyInfo = extras.getParcelable("entityInfoData");
            if (pickMode) {
                if (multiSelectMode) {
                    selectedItems = extras.getParcelableArrayList("multipleSelectedEntities");
                } else {
                    selectedItem = extras.getParcelable("singleSelectedEntity");
                }
            }
        }
        if (emptyInfo != null) {
            setTitle(emptyInfo.getTitle());
            final TextView emptyText = (TextView) findViewById(android.R.id.empty);
            emptyText.setText(emptyInfo.getMessage());
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, emptyInfo.getDrawableRes(), 0, 0);
        }
        if (entries == null) {
            entries = new ArrayList();
            // Position 0 becomes a placeholder whose code is the empty-text string;
            // onListItemClick treats that position as choosing nothing.
            if (pickMode && !multiSelectMode) {
                try {
                    final NamedEntity ne = (NamedEntity) entityClass.newInstance();
                    ne.setCode(getString(R.string.text_empty));
                    entries.add(new ListItem(ne, (Class<?>) null));
                } catch (final Exception e) {
                    throw new EntityException("Error instantiating the empty entity for single selection", e);
                }
            }
            // addSelectedEntries must run before addEntries, since it removes or clears the
            // selections already present among the loaded entities.
            selectedItem = addSelectedEntries(selectedItems, selectedItem, loadEntities());
            addEntries(selectedItems, selectedItem);
        }
        final SelectableEntityAdapter listAdapter = new SelectableEntityAdapter(this, entries, layoutInflater);
        listAdapter.setSelectable(pickMode);
        listAdapter.setSelectionMode(multiSelectMode);
        getListView().setAdapter(listAdapter);
        getListView().setTextFilterEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Multi pick inflates edit_menu, whose save item collects the checks. Single pick adds
        // only a cancel item, since a tap already returns the choice. Browse mode adds nothing.
        if (pickMode) {
            if (multiSelectMode) {
                getSupportMenuInflater().inflate(R.menu.edit_menu, menu);
            } else {
                final MenuItem menuItem = menu.add(0, R.id.item_cancel, 0, R.string.cancel);
                menuItem.setIcon(R.drawable.ic_icon_remove);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        if (pickMode) {
            // Flips the item's flag and mirrors it on the row's checkbox through the holder stored
            // as the view's tag, without notifying the adapter.
            if (multiSelectMode) {
                ((ListItem) entries.get(position)).setSelected(!((ListItem) entries.get(position)).isSelected());
                ((EntityViewHolder) v.getTag()).getCheckBox().setChecked(((ListItem) entries.get(position)).isSelected());
            } else {
                // Position 0 is the placeholder, so it returns RESULT_OK with no entity, which
                // callers read as a cleared choice.
                if (position > 0) {// Empty id for deselection
                    final NamedEntity selected = ((ListItem) entries.get(position)).getEntity();
                    final Intent i = new Intent();
                    i.putExtra("singleSelectedEntity", (Parcelable) selected);
                    setResult(Activity.RESULT_OK, i);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        } else {
            // Items added by addEntries have no target class, so tapping them does nothing here.
            final ListItem listItem = (ListItem) ((SelectableEntityAdapter) l.getAdapter()).getItem(position);
            if (listItem.getTargetClass() != null) {
                final Intent intent = new Intent(this, listItem.getTargetClass());
                intent.putExtra("daoClass", daoClass);
                intent.putExtra("singleSelectedEntity", (Parcelable) listItem.getEntity());
                startActivity(intent);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = 0;
        boolean result;
        if (item != null) {
            id = item.getItemId();
        }
        switch (id) {
            case android.R.id.home:
                final Intent main = new Intent(this, CodexActivity.class);
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                result = true;
                break;
            case R.id.item_save:
                // Only checked items with a non-empty code are returned. With none, RESULT_OK is
                // sent without data.
                final List<NamedEntity> ll = new ArrayList<NamedEntity>();
                for (final ListItem li : (List<ListItem>) entries) {
                    if (StringUtils.isNotEmpty(li.getEntity() == null ? null : li.getEntity().getCode()) && li.isSelected()) {
                        ll.add(li.getEntity());
                    }
                }
                if (ll.size() > 0) {
                    final Intent i = new Intent();
                    // The cast holds because ll was created as an ArrayList.
                    i.putParcelableArrayListExtra("multipleSelectedEntities", (ArrayList<? extends Parcelable>) ll);
                    setResult(Activity.RESULT_OK, i);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                result = true;
                break;
            case R.id.item_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
