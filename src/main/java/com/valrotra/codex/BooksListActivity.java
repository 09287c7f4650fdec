/*
 * Lists the books chosen by a filter flag, a single entity, a search term or a combination of
 * these, all taken from intent extras. loadBooks asks CsvOptions.queryBookIds for the matching ids
 * and wraps each one in an IdItem that opens BookViewActivity; tapping a row starts that screen
 * for a result. When a book screen returns result 2, the list is reloaded and the same result is
 * passed up. The manage menu item hands the same four criteria to ManageActivity.
 */
package com.valrotra.codex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.codex.adapter.BookListAdapter;
import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.adapter.IdItem;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.manage.ManageActivity;
import com.valrotra.codex.utils.CsvOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of a filter, of one entity ("daoClass" and "singleSelectedEntity") or of a search
 * ("searchTermKey"), with a search box over the books.
 */
public class BooksListActivity extends SherlockListActivity {

    /**
     * Left package-private for the listener classes of this package.
     */
    EditText searchEditText;

    private Class daoClass;
    private NamedEntity singleSelectedEntity;
    /**
     * Stays NONE unless the intent carries a "menuOptionFlag" extra.
     */
    private FilterType menuOptionFlag = FilterType.NONE;
    private String searchTermKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_books_list);

        Bundle extras = getIntent().getExtras();
        // Without extras every criterion stays null and the flag stays NONE, and the query runs
        // with those values.
        if (extras != null) {
            daoClass = (Class) extras.getSerializable("daoClass");
            singleSelectedEntity = (NamedEntity) extras.getParcelable("singleSelectedEntity");
            if (extras.containsKey("menuOptionFlag")) {
                menuOptionFlag = (FilterType) extras.getSerializable("menuOptionFlag");
            }
            searchTermKey = extras.getString("searchTermKey");
        }
        // The entity's code becomes the title; without an entity the default title stays.
        if (singleSelectedEntity != null) {
            setTitle(singleSelectedEntity.getCode());
        }

        searchEditText = (EditText) findViewById(R.id.editTextSearch);
        findViewById(R.id.buttonSearch).setOnClickListener(new BooksListSearchClickListener(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadBooks();
    }

    /**
     * Reads the ids of the list's books again and shows them.
     */
    final void loadBooks() {
        BookDAO bookDao = new BookDAO(this);
        // The DAO is only needed for this query and is closed right after it; the id list is used
        // once the DAO is closed.
        List<Long> ids = CsvOptions.queryBookIds(bookDao.getDatabase(), bookDao, daoClass,
                singleSelectedEntity, menuOptionFlag, searchTermKey);
        bookDao.close();
        List<IdItem> items = new ArrayList<>();
        for (Long id : ids) {
            items.add(new IdItem(id, BookViewActivity.class));
        }
        setListAdapter(new BookListAdapter(this, items,
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The item is taken from the adapter by position, so the row id argument is not used.
        IdItem item = (IdItem) list.getAdapter().getItem(position);
        Intent intent = new Intent(this, item.getTargetClass());
        intent.putExtra("book_id", item.getId().longValue());
        // onActivityResult does not check request code 1; only the result code matters there.
        startActivityForResult(intent, 1);
    }

    /**
     * Result 2 tells that a book changed or was deleted: the list is read again, and the screen
     * that opened this one is told in turn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            loadBooks();
            // Set only when a child screen reports a change; a list left unchanged returns the
            // default result.
            setResult(2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.books_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item != null && item.getItemId() == R.id.item_manage) {
            // Imports and exports work on the books of this list.
            Intent intent = new Intent(this, ManageActivity.class);
            intent.putExtra("daoClass", daoClass);
            // The cast picks the Parcelable overload of putExtra; daoClass goes as a Serializable
            // and the flag as an enum.
            intent.putExtra("singleSelectedEntity", (Parcelable) singleSelectedEntity);
            intent.putExtra("menuOptionFlag", menuOptionFlag);
            intent.putExtra("searchTermKey", searchTermKey);
            startActivity(intent);
            handled = true;
        } else if (item != null && item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, CodexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
