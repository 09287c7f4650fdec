/*
 * Edits one book across three tab fragments held in a view pager. onCreate takes the book from
 * saved state, then from the "bookResult" extra, then from a database lookup by "book_id", and
 * falls back to a new Book. Each fragment registers itself through registerTab and receives the
 * same Book instance through onTabReady, so all tabs edit one object. Saving asks every saveable
 * tab, in registration order, to write its fields. It then creates or updates the book through
 * BookDAO and finishes with RESULT_OK; a failed write shows an error dialog and keeps the screen
 * open.
 */
package com.valrotra.codex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.DatePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.codex.adapter.TabsPagerAdapter;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.DatabaseEntity;
import com.valrotra.codex.ui.BookAwareFragment;
import com.valrotra.codex.ui.BookDetailsEditFragment;
import com.valrotra.codex.ui.BookOtherEditFragment;
import com.valrotra.codex.ui.BookPersonalEditFragment;
import com.valrotra.codex.ui.BookSaveable;
import com.valrotra.codex.ui.BookViewer;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.ui.dialog.TabPage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Edits a stored book ("book_id") or a new one ("bookResult", or none), in tabs. Saving returns
 * RESULT_OK.
 */
public class BookEditActivity extends SherlockFragmentActivity
        implements BookViewer, TabPage {

    private Book book;
    private TabsPagerAdapter tabAdapter;
    /**
     * Keyed by tab id, so a fragment that registers again under the same id replaces the earlier
     * one. Insertion order sets the order in which saveBook and onDateSet visit the tabs.
     */
    private final Map<String, BookAwareFragment> tabFragments = new LinkedHashMap<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_pager);

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // All tabs stay alive, so each one can save its fields.
        pager.setOffscreenPageLimit(2);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        tabAdapter = new TabsPagerAdapter(this, pager);
        tabAdapter.addTab("tabDetailsEdit",
                getSupportActionBar().newTab().setText(R.string.tab_book_details), BookDetailsEditFragment.class);
        tabAdapter.addTab("tabOtherEdit",
                getSupportActionBar().newTab().setText(R.string.tab_book_other), BookOtherEditFragment.class);
        tabAdapter.addTab("tabPersonalEdit",
                getSupportActionBar().newTab().setText(R.string.tab_book_personal), BookPersonalEditFragment.class);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Saved state comes first, so the book written in onSaveInstanceState replaces whatever
        // the intent carries when the activity is recreated.
        if (savedInstanceState != null) {
            book = (Book) savedInstanceState.getParcelable("editBook");
        } else if (getIntent().hasExtra("bookResult")) {
            book = (Book) getIntent().getParcelableExtra("bookResult");
        } else {
            final BookDAO bookDao = new BookDAO(this);
            // With no "book_id" extra the lookup uses UNSET_ID; whatever it returns, a null is
            // replaced below by a new book.
            book = bookDao.findById(getIntent().getLongExtra("book_id", DatabaseEntity.UNSET_ID));
            bookDao.close();
        }
        if (book == null) {
            book = new Book();
        }
    }

    /**
     * Each tab writes its fields into the book; the first that refuses stops the save.
     */
    private void saveBook() {
        for (final BookAwareFragment fragment : tabFragments.values()) {
            // A false from any tab returns before the DAO is opened, so nothing is written and the
            // activity stays open; fragments that are not BookSaveable are skipped.
            if (fragment instanceof BookSaveable && !((BookSaveable) fragment).saveBook(book)) {
                return;
            }
        }
        final BookDAO bookDao = new BookDAO(this);
        // A book whose id still equals UNSET_ID has never been stored, so it is inserted; any
        // other id is updated in place.
        final boolean saved = DatabaseEntity.UNSET_ID.equals(book.getId()) ? bookDao.create(book)
                : bookDao.update(book);
        bookDao.close();
        if (saved) {
            setResult(RESULT_OK);
            finish();
        } else {
            MessageDialog.show(getString(R.string.error), getString(R.string.book_not_saved),
                    getSupportFragmentManager(), "saveErrorDialog");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        // A null item is switched on as 0, which falls to the default branch and is passed on to
        // the superclass.
        switch (item != null ? item.getItemId() : 0) {
            case R.id.item_save:
                saveBook();
                break;
            case R.id.item_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case android.R.id.home:
                // CLEAR_TOP brings back the main screen's existing instance and closes the
                // activities above it.
                final Intent intent = new Intent(this, CodexActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back first in onCreate, so the book survives the activity being recreated.
        outState.putParcelable("editBook", book);
    }

    @Override
    public final void registerTab(final BookAwareFragment fragment) {
        tabFragments.put(fragment.getTabId(), fragment);
    }

    @Override
    public final void onTabReady(final BookAwareFragment fragment) {
        // Every tab gets the same Book reference, so a save writes the fields of all tabs into one
        // object.
        fragment.setBook(book);
    }

    /**
     * Shows the tab with the given tab id.
     */
    @Override
    public final void setTabState(final String tabId) {
        tabAdapter.selectTabByTag(tabId);
    }

    @Override
    public final void storeValue(final Object value, final String tag) {
        // The value is formatted into the message text, and the tag names the dialog in the
        // fragment manager.
        MessageDialog.show(getString(R.string.book_isbn_error_title),
                getString(R.string.book_isbn_error_message, value), getSupportFragmentManager(), tag);
    }

    @Override
    public final void showErrorDialog(final int title, final int message, final String tag) {
        MessageDialog.show(getString(title), getString(message), getSupportFragmentManager(), tag);
    }

    /**
     * No tab of the editor asks for a confirmation.
     */
    @Override
    public final void showConfirmDialog(final String tag) {
    }

    @Override
    public final void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth,
            final int dialogId) {
        // Forwarded to every registered tab that is a TabPage, with the dialogId passed on
        // unchanged.
        for (final BookAwareFragment fragment : tabFragments.values()) {
            if (fragment instanceof TabPage) {
                ((TabPage) fragment).onDateSet(view, year, monthOfYear, dayOfMonth, dialogId);
            }
        }
    }
}
