package com.valrotra.codex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.adapter.ListItem;
import com.valrotra.codex.adapter.WebBookAdapter;
import com.valrotra.codex.api.BookSource;
import com.valrotra.codex.api.BookSourceListener;
import com.valrotra.codex.api.GoogleBook;
import com.valrotra.codex.exception.IsbnException;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.service.BookDownloadService;
import com.valrotra.codex.ui.dialog.ConfirmDialog;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.ui.dialog.DialogListener;
import com.valrotra.codex.utils.DeviceHelper;
import com.valrotra.codex.utils.IsbnParser;
import com.valrotra.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Contextual screen used for seach books in Google Books.
 */
public class BookSearchActivity extends //
        SherlockFragmentActivity implements BookSourceListener, DialogListener {
    /** Flag indicating if the service is bound to the activity. */
    boolean serviceBound;
    /** Flag indicating if the title search mode is active. */
    private boolean titleSearchMode;
    /** Flag indicating if the activity is waiting for the book search results. */
    private boolean downloadingBook;
    /** Flag indicating that a not valid barcode was scanned. */
    private boolean badBarcodePending;
    /** Flag indicating that the search didn't return any result. */
    private boolean notFoundPending;
    /** Code of the pending error message. */
    private int pendingErrorCode = -1;
    /** Listener used for connect to the Download Service. */
    private final BookSearchServiceConnection serviceConnection = //
    new BookSearchServiceConnection(this);
    /** Service used for search books in Google Books. */
    BookDownloadService downloadService;
    /** Searched book. */
    private Book book;
    /** Initial ISBN. */
    private String initialIsbn;
    /** Pending ISBN to search. */
    String pendingIsbn;
    /** UI components: search title. */
    private TextView searchTitleLabel;
    /** UI components: progress text. */
    private TextView progressText;
    /** UI components: search input. */
    private EditText searchInput;
    /** UI components: search button. */
    ImageButton searchButton;
    /** UI components: progress layout. */
    private LinearLayout progressLayout;
    /** UI components: result's layout. */
    private LinearLayout resultsLayout;
    /** UI components: results list. */
    ListView resultsList;
    /** UI components: empty view. */
    private TextView emptyView;
    /** Helper for application's devices. */
    private DeviceHelper intentChecker;

    /**
     * Starts the search for the text of the search box. While the search is
     * being started, the search button gets another click listener; when the
     * search box is empty or the ISBN is not valid, the regular click listener
     * is set back.
     */
    final void startSearch() {
        // This listener stays in place while a search runs. The retry listener is set back by the
        // empty and invalid branches below, by resetSearchState and when a result list is shown.
        searchButton.setOnClickListener(new BookSearchEmptyClickListener(this));

        // Step 1. Get the search box - if the search box is empty, restore the
        // regular listener and do nothing.
        final String searchValue = StringUtils.getText(searchInput);
        if (StringUtils.isEmpty(searchValue)) {
            searchButton.setOnClickListener(new BookSearchRetryClickListener(this));
            return;
        }

        // Step 2. Interpret search string as ISBN number or title for book.
        String isbn = null;
        // In title mode the raw text is the query. Otherwise it must parse as an ISBN-10 or
        // ISBN-13, and a failed parse leaves isbn null for the error branch below.
        if (!titleSearchMode) {
            try {
                final IsbnParser parser = new IsbnParser(searchValue);
                if (parser.isIsbn10()) {
                    isbn = parser.getIsbn10();
                } else {
                    isbn = parser.getIsbn13();
                }
            } catch (IsbnException e) {
                isbn = null;
            }
        } else {
            isbn = searchValue;
        }

        // Step 3. Check if ISBN is valid. If it is, then start download again,
        // otherwise, display and error and do nothing.
        if (StringUtils.isNotEmpty(isbn)) {
            // Binding completes asynchronously, so right after startDownloadService the service
            // may still be null. The ISBN is then held in pendingIsbn, because downloadByIsbn
            // dereferences downloadService.
            if (downloadService == null) {
                pendingIsbn = isbn;
            } else {
                // A direct search drops any older pending ISBN so it is not searched a second
                // time.
                pendingIsbn = null;
                downloadByIsbn(isbn);
            }
        } else {
            searchButton.setOnClickListener(new BookSearchRetryClickListener(this));
            MessageDialog.show(//
                    getString(R.string.information),//
                    getString(R.string.search_bad_isbn),//
                    getSupportFragmentManager(),//
                    "invalidIsbnDialog");
        }
    }

    /**
     * Adds the missing ISBN identifiers to the specified book and starts the
     * book edit activity.
     * 
     * @param book
     *            Book to edit.
     */
    private void openBookEdit(final Book book) {
        // The ISBN is parsed from the search box, not from the book. In title mode or with
        // unparsable text the exception skips identifier completion and the book is opened as
        // received.
        try {
            final String barcode = StringUtils.getText(searchInput);
            final IsbnParser parser = new IsbnParser(barcode);
            boolean isbn10 = false;
            boolean isbn13 = false;
            // When non-null, the book's own list is extended in place. A null list is replaced by
            // a new one and attached below.
            List identifiers = book.getIdentifiers();
            if (identifiers != null) {
                for (final Identifier id : (List<Identifier>) identifiers) {
                    if ("ISBN_10".equals(id.getType())) {
                        isbn10 = true;
                    } else if ("ISBN_13".equals(id.getType())) {
                        isbn13 = true;
                    }
                }
            } else {
                identifiers = new ArrayList();
            }

            // Only missing types are added, so an ISBN_10 or ISBN_13 the book already has is never
            // duplicated or replaced.
            if (!isbn10) {
                identifiers.add(Identifier.createIsbn10(parser.getIsbn10()));
            }

            if (!isbn13) {
                identifiers.add(Identifier.createIsbn13(parser.getIsbn13()));
            }

            book.setIdentifiers(identifiers);
        } catch (IsbnException e) {
            // Ignore error.
        }

        // The service is released first because finish() follows, so this screen is not returned
        // to from the editor.
        releaseService();
        final Intent intent = new Intent(this, BookEditActivity.class);
        // The key "bookResult" is the same one this activity uses to save the book in its state
        // bundle.
        intent.putExtra("bookResult", (Parcelable) book);
        startActivity(intent);
        finish();
    }

    /**
     * Search the book in Google Books API based on the International Standard
     * Book Number (ISBN).
     * 
     * @param isbn
     *            International Standard Book Number to search.
     */
    void downloadByIsbn(final String isbn) {
        final BookSource bookSource = downloadService.getBookSource();
        if (StringUtils.isNotEmpty(isbn)) {
            // While a request is loading, a new search is dropped without any message and no
            // progress is shown.
            if (!bookSource.isLoading()) {
                bookSource.searchBooks(isbn, titleSearchMode);
                showProgress();
            } else {
                // Not processing search because download thread is in execution.
            }
        }
    }

    /**
     * Update UI controls to display the progress layout.
     */
    final void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        resultsLayout.setVisibility(View.GONE);
        progressText.setText(R.string.search_searching);
        downloadingBook = true;
        // Rebuilds the options menu so the cancel item appears. onCreateOptionsMenu adds it only
        // while downloadingBook is true.
        invalidateOptionsMenu();
    }

    /**
     * Displays the specified error message.
     * 
     * @param errorCode
     *            Error code to display in an error dialog.
     */
    private void showErrorMessage(final int errorCode) {
        // Error codes other than ERROR_SEARCH and ERROR_BOOK show no dialog.
        if (BookSource.ERROR_SEARCH.intValue() == errorCode) {
            MessageDialog.show(//
                    getString(R.string.information), //
                    getString(R.string.search_no_results), //
                    getSupportFragmentManager(), //
                    "searchErrorDialog");
        } else if (BookSource.ERROR_BOOK.intValue() == errorCode) {
            MessageDialog.show(//
                    getString(R.string.information), //
                    getString(R.string.search_no_book), //
                    getSupportFragmentManager(), //
                    "bookDownloadErrorDialog");
        }
    }

    /**
     * Search the book in Google Books API based on the Google Books identifier.
     * 
     * @param id
     *            Google Books identifier.
     */
    void downloadBookById(final String id) {
        // Unlike showProgress, this leaves downloadingBook and the menu as they were; only the
        // progress text changes.
        final BookSource bookSource = downloadService.getBookSource();
        if (StringUtils.isNotEmpty(id)) {
            if (!bookSource.isLoading()) {
                bookSource.fetchBook(id);
                progressLayout.setVisibility(View.VISIBLE);
                progressText.setText(R.string.search_book_downloading);
            } else {
                // Not processing search because download thread is in execution
                // or already done.
            }
        }
    }

    /**
     * Resets the search UI state.
     */
    private void resetSearchState() {
        progressLayout.setVisibility(View.GONE);
        searchButton.setOnClickListener(new BookSearchRetryClickListener(this));
        downloadingBook = false;
        invalidateOptionsMenu();
        resultsLayout.setVisibility(View.GONE);
    }

    /**
     * Unbinds and stops the download service.
     */
    private void releaseService() {
        if (downloadService != null) {
            downloadService.release();
            // release() runs whenever the service is connected, but stopping and unbinding happen
            // only when bound. unbindService throws IllegalArgumentException if the connection is
            // not registered.
            if (serviceBound) {
                stopDownloadService();
                try {
                    unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {
                    // Expected error.
                }
            }
        }
    }

    /**
     * Stops the download service for search books. It's called when the
     * service is released or when the user choice back from the barcode
     * scanner.
     */
    private void stopDownloadService() {
        stopService(createServiceIntent());
    }

    /**
     * Creates an intent for the service used for search books.
     * 
     * @return Intent object.
     */
    private Intent createServiceIntent() {
        return new Intent(this, BookDownloadService.class);
    }

    /**
     * Starts and binds the service used for search books. This method is called
     * when the Activity starts, of when is returns from the barcode scanner.
     */
    private void startDownloadService() {
        final Intent intent = createServiceIntent();
        // Starting the service before binding keeps it alive after unbindService, so it must also
        // be ended with stopDownloadService. That is why releaseService does both.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valrotra.codex.ui.dialog.DialogListener#onDialogDismissed
     * (int)
     */
    @Override
    public final void onDialogDismissed(final int dialogId) {
        // Id 2 is the scanner install prompt shown from onCreate, so dismissing it closes the
        // screen.
        if (dialogId == 2) {
            // Barcode Scanner is not installed.
            releaseService();
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valrotra.codex.ui.dialog.DialogListener#onDialogButtonClicked
     * (android.content.DialogInterface, int, int, java.lang.String)
     */
    @Override
    public final void onDialogButtonClicked(//
            final DialogInterface dialog, //
            final int id,//
            final int button, //
            final String tag) {
        // Button 1 closes the screen. Button 2 tries the market app, then the Play web page, then
        // shows an error.
        if (button == 1) {
            // Barcode Scanner is not installed.
            releaseService();
            finish();
        } else if (button == 2) {
            // Try to open Barcode Scanner in the market app. If the market app
            // is not installed, try to open Google Play in a web browser. If the
            // web browser is not installed, then just show an error message.
            boolean success = true;
            try {
                Intent install;
                install = new Intent(//
                        Intent.ACTION_VIEW, //
                        Uri.parse(//
                                "market://details?id=com.google.zxing.client.android"));
                // NO_HISTORY keeps the store page out of the back stack, so leaving it does not
                // return there.
                install.addFlags(//
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET //
                                | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(install);
            } catch (ActivityNotFoundException e) {
                success = false;
            }

            if (!success) {
                try {
                    final Intent install = new Intent(//
                            Intent.ACTION_VIEW, //
                            Uri.parse(//
                                    "https://play.google.com/store/apps/details?id=com.google.zxing.client.android"));
                    install.addFlags(//
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET //
                                    | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(install);
                } catch (ActivityNotFoundException e) {
                    MessageDialog.show(//
                            getString(R.string.about_market_error), //
                            getString(R.string.barcode_scanner_market_error_message), //
                            getSupportFragmentManager(), //
                            "marketErrorDialog");
                }
            }

            // The screen closes whichever way the install attempt went, and the search is not
            // resumed.
            releaseService();
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valrotra.codex.api.BookSourceListener#onBook(com.valrotra.codex.entity
     * .Book)
     */
    @Override
    public final void onBook(final Book book) {
        // A null book is ignored. With a cover URL the editor waits for onCover; without one it
        // opens right away.
        if (book != null) {
            if (StringUtils.isNotEmpty(book.getCoverUrl())) {
                final String url = book.getCoverUrl();
                final BookSource bookSource = downloadService.getBookSource();
                if (StringUtils.isNotEmpty(url)) {
                    if (!bookSource.isLoading()) {
                        bookSource.fetchCover(url);
                        progressLayout.setVisibility(View.VISIBLE);
                        progressText.setText(R.string.search_cover_downloading);
                    } else {
                        // Not processing search because download thread is in
                        // execution or already done.
                    }
                }

                // The book is kept so onCover can attach the cover file, and so it is saved in the
                // instance state.
                this.book = book;
            } else {
                openBookEdit(book);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valrotra.codex.api.BookSourceListener#onCover(java.lang.String)
     */
    @Override
    public final void onCover(final String coverFile) {
        // With no cover file or no stored book nothing happens and the editor is not opened.
        if (StringUtils.isNotEmpty(coverFile) && book != null) {
            book.setCoverFile(coverFile);
            openBookEdit(book);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valrotra.codex.api.BookSourceListener#onBooks(java.util.List)
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onBooks(final List books) {
        if (books == null) {
            // Ignore null value, because something went wrong and the error
            // message will be received from another callback.
        } else {
            // If only one book was found then download it directly. If more
            // than one book was found, display the list of matches. If none was
            // found, display an error message.
            if (books.size() > 1) {
                // Obtain the listAdapter used for display the books.
                final LayoutInflater inflater = (LayoutInflater) //
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final List listItems = new ArrayList();
                for (final GoogleBook item : (List<GoogleBook>) books) {
                    listItems.add(new ListItem(item));
                }

                final WebBookAdapter listAdapter = new WebBookAdapter(this, listItems, inflater);

                progressLayout.setVisibility(View.GONE);
                searchButton.setOnClickListener(new BookSearchRetryClickListener(this));
                downloadingBook = false;
                invalidateOptionsMenu();
                resultsLayout.setVisibility(View.VISIBLE);
                resultsList.setAdapter(listAdapter);
            } else if (books.size() == 1) {
                // Exactly one match is fetched by its Google Books id, skipping the list.
                final GoogleBook result = (GoogleBook) books.get(0);
                downloadBookById(result.getId());
            } else {
                try {
                    showNotFound();
                } catch (IllegalStateException e) {
                    // The dialog can't be shown now; keep the not found
                    // message pending until the activity resumes.
                    notFoundPending = true;
                }
            }
        }
    }

    /**
     * Display an error dialog that the search didn't return any result.
     */
    private void showNotFound() {
        // Resetting first leaves the UI idle even if the dialog then fails to show.
        resetSearchState();
        MessageDialog.show(getString(R.string.information),//
                getString(R.string.search_not_found), //
                getSupportFragmentManager(), //
                "searchErrorDialog");
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valrotra.codex.api.BookSourceListener#onError(int)
     */
    @Override
    public final void onError(final int errorCode) {
        // The UI is reset before the dialog so it returns to idle even when the dialog cannot be
        // shown. The code is then kept for onResume, which replays only codes of zero or above.
        resetSearchState();
        try {
            showErrorMessage(errorCode);
        } catch (IllegalStateException e) {
            // Activity is in the background, keep the error for pending
            // display.
            pendingErrorCode = errorCode;
        }
    }

    @Override
    protected void onActivityResult(//
            final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // ISBN barcode.
            case 4096:
                // Request code 4096 is the one used to launch the scanner in onCreate.
                finishActivity(4096);
                if (resultCode == RESULT_OK) {
                    final String isbn = data.getStringExtra("SCAN_RESULT");
                    // The service is started and bound again before searching. If the binding has
                    // not completed yet, startSearch parks the ISBN in pendingIsbn.
                    startDownloadService();
                    if (StringUtils.isNotEmpty(isbn)) {
                        try {
                            final IsbnParser parser = new IsbnParser(isbn);
                            this.searchInput.setText(//
                                    parser.isIsbn10() ? parser.getIsbn10() : parser.getIsbn13());
                            startSearch();
                        } catch (IsbnException e) {
                            // The dialog is deferred because onActivityResult runs before
                            // onResume, when the fragment manager may still refuse to show it.
                            badBarcodePending = true;
                        }
                    }
                } else {
                    // A cancelled scan stops the service and closes the screen.
                    stopDownloadService();
                    finish();
                }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        releaseService();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_search);

        startDownloadService();

        // Creates the devices checker.
        intentChecker = new DeviceHelper(BookSearchActivity.this);

        // Gets initial configuration values.
        boolean initWithBarcode = false;
        boolean initWithString = false;
        final Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("menuOptionFlag")) {
            final FilterType arg = (FilterType) extras.getSerializable("menuOptionFlag");

            if (FilterType.SCAN.equals(arg)) {
                initWithBarcode = true;
            } else if (FilterType.SEARCH.equals(arg)) {
                initWithString = true;
                initialIsbn = extras.getString("isbnValueKey");
            } else {
                titleSearchMode = arg.isActive();
            }
        }

        searchTitleLabel = (TextView) findViewById(R.id.textViewSearch);
        progressText = (TextView) findViewById(R.id.textViewProgress);
        searchInput = (EditText) findViewById(R.id.editTextSearch);
        searchButton = (ImageButton) findViewById(R.id.imageButtonSearch);
        progressLayout = (LinearLayout) findViewById(R.id.linearLayoutProgress);
        resultsLayout = (LinearLayout) findViewById(R.id.linearLayoutList);
        resultsList = (ListView) findViewById(android.R.id.list);
        emptyView = (TextView) findViewById(android.R.id.empty);

        // Configures the list view.
        resultsList.setEmptyView(emptyView);
        resultsList.setTextFilterEnabled(true);
        resultsList.setOnItemClickListener(new BookSearchItemClickListener(this));

        progressLayout.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.GONE);

        if (titleSearchMode) {
            searchTitleLabel.setText(R.string.search_by_title);
            searchInput.setHint(R.string.search_by_title_hint);
        }

        searchButton.setOnClickListener(new BookSearchRetryClickListener(this));

        // Proceeds to scan barcode phase.
        if (!initWithBarcode || savedInstanceState != null) {
            if (initWithString) {
                searchInput.setText(initialIsbn);
                startSearch();
            }
        } else {
            // Without a scanner, a confirm dialog with id 2 asks to install it. Its answers arrive
            // in onDialogButtonClicked and onDialogDismissed.
            if (intentChecker.isIntentAvailable("com.google.zxing.client.android.SCAN")) {
                final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(//
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET //
                                | Intent.FLAG_ACTIVITY_NO_HISTORY);

                try {
                    startActivityForResult(intent, 4096);
                } catch (Exception e) {
                    MessageDialog.show(//
                            getString(R.string.error), //
                            "The selected scanner is not supported", //
                            getSupportFragmentManager(), //
                            "badScanDialog");
                }
            } else {
                ConfirmDialog.show(//
                        getString(R.string.barcode_scanner), //
                        getString(R.string.barcode_scanner_install), //
                        false, 2, //
                        getSupportFragmentManager(), //
                        "barcodeScannerDialog");
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (downloadingBook) {
            final MenuItem cancelItem = //
            menu.add(0, R.id.item_cancel, 0, R.string.cancel);
            cancelItem.setIcon(R.drawable.ic_icon_remove);
            cancelItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // A screen that ends by any other way than its buttons also ends its search service.
        if (isFinishing()) {
            releaseService();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        // A null item maps to 0 and falls through to the default branch.
        switch (item != null ? item.getItemId() : 0) {
            case android.R.id.home: {
                releaseService();
                final Intent intent = new Intent(this, CodexActivity.class);
                // CLEAR_TOP returns to an existing CodexActivity and finishes the activities above
                // it, including this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                handled = true;
                break;
            }

            case R.id.item_cancel: {
                // The service may not be connected yet, and only a loading request is cancelled;
                // the UI is reset regardless.
                if (downloadService != null) {
                    final BookSource bookSource = downloadService.getBookSource();
                    if (bookSource != null && bookSource.isLoading()) {
                        bookSource.cancel();
                    }
                }

                resetSearchState();
                handled = true;
                break;
            }

            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onSaveInstanceState unbinds the service, so a search that was running is rebound here
        // and its progress UI restored. The started service keeps running while unbound.
        titleSearchMode = savedInstanceState.getBoolean("titleSearchMode");
        downloadingBook = savedInstanceState.getBoolean("downloadingBook");
        book = (Book) savedInstanceState.getParcelable("bookResult");

        if (downloadingBook) {
            bindService(createServiceIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
            showProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only one deferred message is shown per resume, in the order bad barcode, not found,
        // error. The others wait for a later resume.
        if (badBarcodePending) {
            badBarcodePending = false;
            MessageDialog.show(getString(R.string.information),//
                    getString(R.string.barcode_scanner_bad_barcode), 1,//
                    getSupportFragmentManager(), //
                    "badBarcodeDialog");
        } else if (notFoundPending) {
            notFoundPending = false;
            showNotFound();
        } else if (pendingErrorCode >= 0) {
            showErrorMessage(pendingErrorCode);
            pendingErrorCode = -1;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("titleSearchMode", titleSearchMode);
        savedInstanceState.putBoolean("downloadingBook", downloadingBook);
        if (book != null) {
            savedInstanceState.putParcelable("bookResult", book);
        }

        // The connection is unbound on save. onRestoreInstanceState rebinds it only when a
        // download was running.
        try {
            if (serviceBound) {
                unbindService(serviceConnection);
            }
        } catch (IllegalArgumentException e) {
            // Expected error.
        }
    }
}
