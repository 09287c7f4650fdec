/*
 * Shows one stored book across three action-bar tabs (details, wishlist and loan) held in a
 * ViewPager. onCreate builds the tabs and, in the same order, a list of menu resource ids, then
 * loads the book whose id arrives in the "book_id" extra. Fragments report in through onTabReady
 * and registerTab, and get the loaded book. Page changes update currentTab, which picks the menu
 * that onPrepareOptionsMenu inflates. Deleting goes through a confirm dialog and the DAO, and
 * result code 2 tells the caller the book changed.
 */
package com.valrotra.codex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.adapter.TabsPagerAdapter;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.DatabaseEntity;
import com.valrotra.codex.ui.BookAwareFragment;
import com.valrotra.codex.ui.BookDetailsFragment;
import com.valrotra.codex.ui.BookLoanFragment;
import com.valrotra.codex.ui.BookViewer;
import com.valrotra.codex.ui.BookWishlistViewFragment;
import com.valrotra.codex.ui.dialog.ConfirmDialog;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.ui.dialog.DialogListener;
import com.valrotra.codex.utils.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contextual screen used to display information of a particular book.
 */
public class BookViewActivity extends //
        SherlockFragmentActivity implements ViewPager.OnPageChangeListener, DialogListener, BookViewer {
    /**
     * Position of the selected page, starting at 0; onPrepareOptionsMenu uses it as an index into
     * menuIds.
     */
    private int currentTab;
    private ViewPager pager;
    private TabsPagerAdapter tabAdapter;
    /**
     * Menu resource ids indexed by tab position, so entries must be added in the same order as the
     * tabs; onCreate leaves four entries here.
     */
    private List menuIds;
    private FileStorage fileStorage;
    private final Map tabFragments = //
            new HashMap();
    private Book book;

    /**
     * When the id equals UNSET_ID no lookup is made and book keeps its previous value, which is
     * null on a fresh start; otherwise the DAO is closed right after the single read.
     */
    private void loadBook(final Long id) {
        if (!DatabaseEntity.UNSET_ID.equals(id)) {
            final BookDAO bookDao = new BookDAO(this);
            book = bookDao.findById(id);
            bookDao.close();
        }
    }

    @Override
    public final void onDialogDismissed(final int dialogId) {
        // Not need to add code here.
    }

    @Override
    public final void onPageScrolled(final int pos, final float offset, final int pixelOffset) {
        tabAdapter.onPageScrolled(pos, offset, pixelOffset);
    }

    @Override
    public final void showErrorDialog(final int title, final int message, final String tag) {
        MessageDialog
                .show(getString(title),
                        getString(message),
                        0,
                        getSupportFragmentManager(),
                        tag);
    }

    @Override
    public final void onDialogButtonClicked(DialogInterface dialog, int id, int button, String tag) {
        // Button 1 is taken as the delete confirmation; a book with an unset id is neither deleted
        // nor does the screen close.
        if (button == 1) {
            Book target = this.book;
            if (!DatabaseEntity.UNSET_ID.equals(target.getId())) {
                final BookDAO bookDao = new BookDAO(this);
                if (bookDao.delete(target)) {
                    // The cover is removed only after the database row is gone; its stored name is
                    // relative to the covers directory.
                    if (StringUtils.isNotEmpty(target.getCoverFile())) {
                        final File cover = new File(//
                                fileStorage.getCoversDirectory(), target.getCoverFile());
                        if (cover.exists()) {
                            cover.delete();
                        }
                    }

                    Toast.makeText(this, R.string.book_deleted, Toast.LENGTH_LONG).show();
                    // Result code 2 tells the caller the book changed; the same code is set after
                    // a successful edit in onActivityResult.
                    setResult(2);
                    finish();
                } else {
                    MessageDialog
                            .show(getString(R.string.error),
                                    getString(R.string.book_not_deleted),
                                    getSupportFragmentManager(),
                                    "saveErrorDialog");
                    setResult(RESULT_CANCELED);
                    finish();
                }

                // finish() does not end this method, so the DAO is closed on both the success and
                // failure paths.
                bookDao.close();
            }
        }
    }

    @Override
    public final void onTabReady(BookAwareFragment tab) {
        // Hands each ready tab the current book, which is null if no valid id was loaded.
        tab.setBook(book);
    }

    @Override
    public final void storeValue(Object value, String tag) {
        MessageDialog.show(getString(R.string.book_isbn_error_title),
                getString(R.string.book_isbn_error_message, value),
                0,
                getSupportFragmentManager(),
                tag);
    }

    @Override
    public final void setTabState(final String stateStr) {
        // A non-numeric state falls back to 0. State 0 puts the loan menu at index 2 and state 1
        // puts the return menu there; other values change nothing. add(index, …) inserts and
        // shifts later entries, so starting from [view, wishlist, loan, return], state "1" gives
        // [view, wishlist, return, loan, loan, return], and tab 2 shows the return menu.
        int state = 0;
        try {
            state = Integer.parseInt(stateStr);
        } catch (NumberFormatException e) {
            // Ignore it.
        }

        if (state == 0) {
            menuIds.add(2, R.menu.loan_menu);
            menuIds.add(3, R.menu.return_menu);
        } else if (state == 1) {
            menuIds.add(2, R.menu.return_menu);
            menuIds.add(3, R.menu.loan_menu);
        }
    }

    @Override
    public final void onPageSelected(int pos) {
        // The tab is stored before invalidateOptionsMenu so that onPrepareOptionsMenu inflates the
        // new tab's menu.
        currentTab = pos;
        invalidateOptionsMenu();
        tabAdapter.onPageSelected(pos);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        tabAdapter.onPageScrollStateChanged(state);
    }

    @Override
    public final void registerTab(final BookAwareFragment fragment) {
        // Fragments are keyed by getTabId, so a second registration with the same key replaces
        // the first.
        tabFragments.put(fragment.getTabId(), fragment);
    }

    @Override
    public final void showConfirmDialog(final String tag) {
        ConfirmDialog
                .show(getString(R.string.delete),
                        getString(R.string.book_delete_question),
                        false,
                        1,
                        getSupportFragmentManager(),
                        tag);
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode,
            final Intent data) {
        // Results of requests started from fragments carry the fragment index
        // in the upper 16 bits of the request code.
        if (requestCode >> 16 != 0) {
            // Only results from fragment requests reach this switch, and the low 16 bits hold the
            // fragment's own code; for example 0x00011001 shifts to 1 and masks to 4097. A
            // successful 4097 result reloads the book from the database.
            switch (requestCode & 0xFFFF) {
                case 4097: {
                    if (resultCode == RESULT_OK) {
                        setResult(2);
                        loadBook(book.getId());
                    }
                    break;
                }
            }
        }

        // The superclass call still runs for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_pager);

        fileStorage = new FileStorage(this);
        menuIds = new ArrayList();
        pager = (ViewPager) findViewById(R.id.pager);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        tabAdapter = new TabsPagerAdapter(this, pager);
        pager.setOnPageChangeListener(this);

        // Book Details tab.
        tabAdapter.addTab("tabDetailsView",
                getSupportActionBar()
                        .newTab()
                        .setText(getString(R.string.tab_book_details)),
                BookDetailsFragment.class);
        // Each menu id is added right after its tab, keeping index i of menuIds matched to tab i.
        menuIds.add(R.menu.book_view_menu);

        // Wishlist tab.
        tabAdapter.addTab("tabWishlistView",
                getSupportActionBar()
                        .newTab()
                        .setText(getString(R.string.tab_book_wishlist)),
                BookWishlistViewFragment.class);
        menuIds.add(R.menu.wishlist_menu);

        // Loan tab.
        tabAdapter.addTab("tabLoanView",
                getSupportActionBar()
                        .newTab()
                        .setText(getString(R.string.tab_book_loan)),
                BookLoanFragment.class);
        menuIds.add(R.menu.loan_menu);
        // The loan tab gets two ids; setTabState decides which of them sits at index 2, the loan
        // tab's position.
        menuIds.add(R.menu.return_menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null) {
            // A missing extra yields UNSET_ID, so loadBook leaves book null.
            final long id = getIntent().getLongExtra("book_id", DatabaseEntity.UNSET_ID);
            loadBook(Long.valueOf(id));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item != null ? item.getItemId() : 0) {
            case android.R.id.home: {
                final Intent intent = new Intent(this, CodexActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                handled = true;
                break;
            }

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The menu is rebuilt from scratch on every prepare, so only the current tab's entries
        // appear; a tab index past the list end leaves the menu empty.
        menu.clear();
        final MenuInflater inflater =//
                getSupportMenuInflater();

        if (currentTab < menuIds.size()) {
            inflater.inflate(((Integer) menuIds.get(currentTab)).intValue(), menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so the saved book replaces the one just loaded from the
        // database.
        book = (Book) savedInstanceState.getParcelable("viewBook");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The book is saved as a parcelable so the restore step can bring it back without a
        // database read.
        outState.putParcelable("viewBook", book);
    }
}
