/*
 * Shows one book read-only as a tab inside an activity that implements BookViewer. The fragment
 * registers with that viewer on attach and builds its date formatter, preferences and file storage
 * in onCreate. It binds every text view and the cover image in onCreateView, then reports
 * readiness in onViewCreated so the viewer can pass in a book through setBook. The options menu
 * opens the edit screen, a share chooser, or asks the viewer for a delete confirmation, and a
 * successful edit makes the fragment report readiness again. The current book is kept across
 * recreation both by the retained instance and by a parcel in the saved state.
 */
package com.valrotra.codex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.BookEditActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.entity.Personal;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.utils.BitmapUtils;
import com.valrotra.codex.utils.DateFormatter;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.FileStorage;

import java.io.File;

public class BookDetailsFragment extends SherlockFragment implements BookAwareFragment {
/**
 * The book last passed to setBook or restored from saved state. It may be null, and the menu
 * actions check for that before using it.
 */
private Book book;
private TextView titleView;
private TextView subtitleView;
private TextView authorsView;
private TextView publisherView;
private TextView isbn13View;
private TextView isbn10View;
private TextView publishDateView;
private TextView descriptionView;
private TextView editionView;
private TextView languageView;
private TextView pageCountView;
private TextView printTypeView;
private TextView seriesView;
private TextView collectionView;
private TextView categoriesView;
private TextView shelvesView;
private TextView notesView;
private TextView favoriteView;
private TextView ownItView;
private TextView signedView;
private TextView readItView;
private TextView startDateView;
private TextView endDateView;
private TextView timesReadView;
private TextView ratingView;
private ImageView coverView;
/**
 * The host activity cast in onAttach. It is the only way this fragment reaches registration,
 * readiness and dialogs.
 */
private BookViewer viewer;
/**
 * Formatter, preferences and file storage are all built in onCreate from the activity, so they
 * exist only after the fragment is attached.
 */
private DateFormatter dateFormatter;
private Preferences settings;
private FileStorage fileStorage;

public BookDetailsFragment() {
        // Retain the Fragment when the Activity is recreated.
        setRetainInstance(true);
        // Without this, edit, share and delete would never reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        }

/**
 * Returns the ISBN-13 of the book, or its ISBN-10 when no ISBN-13 is set.
 */
private String findIsbn() {
        // Each variable keeps the last value seen for its type, so with two ISBN-13 identifiers
        // the later one in the list wins.
        String isbn10   = null, isbn13 = null;

        for (Identifier id: (java.util.List<Identifier>) book.getIdentifiers()) {
        if ("ISBN_13".equals(id.getType())) {
        isbn13 = id.getValue();
        } else if ("ISBN_10".equals(id.getType())) {
        isbn10 = id.getValue();
        }
        }
        // If neither type is present the result is null, and that null is passed on as the share
        // extra.
        return StringUtils.isEmpty(isbn13) ? isbn10 : isbn13;
        }

@Override
public final void setBook(Book book) {
        // The field is assigned even for a null book, which clears what edit, share and delete act
        // on, while the views keep their previous text.
        this.book = book;

        // Views are assigned in onCreateView and the helpers in onCreate, so this method must run
        // after both. The readiness call in onViewCreated is what lets the viewer call it then.
        if (book != null) {
        this.titleView.setText(book.getTitle());
        this.subtitleView.setText(book.getSubtitle());
        // The preference decides how author names are joined, so the same book can render
        // differently after the setting changes.
        this.authorsView.setText(EntityUtils.joinNamePairs(book.getAuthors(), settings.isUseFirstName()));
        this.publisherView.setText(EntityUtils.entityToString(book.getPublisher()));
        this.isbn13View.setText(EntityUtils.getIsbn13Raw(book.getIdentifiers()));
        this.isbn10View.setText(EntityUtils.getIsbn10Raw(book.getIdentifiers()));
        this.publishDateView.setText(dateFormatter.formatDate(book.getPublishDate()));
        this.descriptionView.setText(book.getDescription());

        this.editionView.setText(EntityUtils.integerToString(book.getEdition()));
        this.languageView.setText(book.getLanguage());
        this.pageCountView.setText(EntityUtils.integerToString(book.getPageCount()));
        this.printTypeView.setText(book.getPrintType());
        this.seriesView.setText(EntityUtils.entityToString(book.getSeries()));
        this.collectionView.setText(EntityUtils.joinEntityNames(book.getCollections()));
        this.categoriesView.setText(EntityUtils.joinEntityNames(book.getCategories()));
        this.shelvesView.setText(EntityUtils.joinEntityNames(book.getShelves()));

        // When the book has no personal record these nine views are not touched at all.
        if (book.getPersonal() != null) {
        Personal personal = book.getPersonal();
        notesView.setText(personal.getNotes());
        favoriteView.setText(EntityUtils.yesNoStringRes(personal.getFavorite()));
        ownItView.setText(EntityUtils.yesNoStringRes(personal.getOwnIt()));
        signedView.setText(EntityUtils.yesNoStringRes(personal.getSigned()));
        readItView.setText(EntityUtils.yesNoStringRes(personal.getRead()));
        startDateView.setText(dateFormatter.formatDate(personal.getDateStart()));
        endDateView.setText(dateFormatter.formatDate(personal.getDateEnd()));
        ratingView.setText(EntityUtils.formatOneDecimal(personal.getRating()));
        timesReadView.setText(EntityUtils.integerToString(personal.getTimesRead()));
        }

        // The cover is decoded scaled to 360 by 480 from the covers directory. With no cover file,
        // the image view shows no cover.
        if (StringUtils.isNotEmpty(book.getCoverFile())) {
        // Display metrics go along with the target size so the decoder can take screen density
        // into account.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The cover file is a name resolved against the covers directory, not a full path.
        Bitmap cover = BitmapUtils.decodeScaled(new File(fileStorage.getCoversDirectory(), book.getCoverFile()).getAbsolutePath(), 360, 480, false, metrics);
        coverView.setImageBitmap(cover);

        } else {
        // Clearing the drawable matters because a retained fragment may still show the cover of a
        // book shown earlier.
        coverView.setImageDrawable(null);
        }
        }
        }

@Override
public final String getTabId() {
        // Fixed tab id the viewer uses to tell this tab apart from the others.
        return "tabDetailsView";
        }
@Override
public void onActivityCreated(Bundle savedState) {
        // The saved book is read under the same key onSaveInstanceState writes. Only the field is
        // restored here, and the views are filled once the viewer calls setBook.
        super.onActivityCreated(savedState);

        // Check if we're being restoring state, probably as tab.
        if (savedState != null) {
        // Book must be Parcelable for this key to round-trip.
        book = savedState.getParcelable("detailsFragmentBook");
        }
        }

@Override
public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // 4097 is the request code used when starting BookEditActivity from the edit menu item.
        switch (requestCode) {
        case 4097:
        if (resultCode == Activity.RESULT_OK) {
        // After a saved edit the fragment announces readiness again, so the viewer can push the
        // changed book back in. A cancelled edit changes nothing.
        viewer.onTabReady(this);
        }
        break;
        default:
        // Other request codes are left to the default fragment handling.
        super.onActivityResult(requestCode, resultCode, data);
        }
        }

@Override
public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has
        // implemented the necessary interface. If not, it throws an
        // exception
        try {
        // Registration happens as soon as the fragment is attached, before its views exist.
        this.viewer = (BookViewer) activity;
        this.viewer.registerTab(this);
        } catch (ClassCastException e) {
        // The rethrown exception names the activity class, which makes a wrongly hosted fragment
        // easy to spot.
        throw new ClassCastException(String.format("%1$s must implement BookViewer interface", activity
        .getClass().getName()));
        }
        }

@Override
public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // getSherlockActivity is usable here because onAttach has already run.
        dateFormatter = new DateFormatter(getSherlockActivity());
        settings = new Preferences(getSherlockActivity());
        fileStorage = new FileStorage(getSherlockActivity());
        }

@Override
public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_book_details_view, container, false);

        // Every id below must exist in this layout, or the field stays null and setBook throws
        // when it writes to it.
        titleView = (TextView) layout.findViewById(R.id.textViewTitle);
        subtitleView = (TextView) layout.findViewById(R.id.textViewSubTitle);
        authorsView = (TextView) layout.findViewById(R.id.textViewAuthors);
        publisherView = (TextView) layout.findViewById(R.id.textViewPublisher);
        isbn13View  = (TextView) layout.findViewById(R.id.textViewIsbn13);
        isbn10View  = (TextView) layout.findViewById(R.id.textViewIsbn10);
        publishDateView = (TextView) layout.findViewById(R.id.textViewPublishDate);
        descriptionView = (TextView) layout.findViewById(R.id.textViewDescription);
        editionView = (TextView) layout.findViewById(R.id.textViewEdition);
        languageView = (TextView) layout.findViewById(R.id.textViewLanguage);
        pageCountView = (TextView) layout.findViewById(R.id.textViewPageCount);
        printTypeView = (TextView) layout.findViewById(R.id.textViewPrintType);
        seriesView = (TextView) layout.findViewById(R.id.textViewSeries);
        collectionView = (TextView) layout.findViewById(R.id.textViewCollection);
        categoriesView = (TextView) layout.findViewById(R.id.textViewCategories);
        shelvesView = (TextView) layout.findViewById(R.id.textViewShelves);
        notesView = (TextView) layout.findViewById(R.id.textViewNotes);
        favoriteView = (TextView) layout.findViewById(R.id.textViewIsFavorite);
        ownItView = (TextView) layout.findViewById(R.id.textViewOwnIt);
        signedView = (TextView) layout.findViewById(R.id.textViewSigned);
        readItView = (TextView) layout.findViewById(R.id.textViewReadIt);
        startDateView = (TextView) layout.findViewById(R.id.textViewStartDate);
        endDateView = (TextView) layout.findViewById(R.id.textViewEndDate);
        timesReadView = (TextView) layout.findViewById(R.id.textViewTimesRead);
        ratingView = (TextView) layout.findViewById(R.id.textViewRating);
        coverView = (ImageView) layout.findViewById(R.id.imageViewCover);

        return layout;
        }

@Override
public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
        // Handled items return true even when nothing happens because no book is loaded.
        boolean result = true;
        // A null item falls through to the default branch as id 0.
        switch (item != null ? item.getItemId() : 0) {
        case R.id.item_edit:
        // Edit book.
        if (book != null && isAdded()) {
        Intent activityIntent = new Intent(getSherlockActivity(), BookEditActivity.class);
        // Only the book id is passed, so the edit screen loads the book itself.
        activityIntent.putExtra("book_id", book.getId());
        // The result comes back to this fragment's onActivityResult under 4097.
        startActivityForResult(activityIntent, 4097);
        }
        break;

        case R.id.item_share:
        if (book != null) {
        // Uses the ISBN-13, or the ISBN-10 when no ISBN-13 is set, and the value may be null.
        String isbn = findIsbn();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getSherlockActivity().getString(R.string.recommend_book_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getSherlockActivity().getString(R.string.recommend_message,
        book.getTitle()));
        sharingIntent.putExtra("isbnValue", isbn);
        // A chooser lets the user pick the app that sends the plain-text recommendation.
        startActivity(Intent.createChooser(sharingIntent, getSherlockActivity().getString(
        R.string.recommend_using_title)));
        }
        break;

        case R.id.item_delete:
        // Delete current book.
        if (book != null) {
        // Only the confirmation is requested here, and the fragment itself deletes nothing.
        viewer.showConfirmDialog("confirmDeleteDialog");
        }
        break;

        default:
        // Unknown items go to the base class, whose answer becomes the result.
        result = super.onOptionsItemSelected(item);
        }
        return result;
        }
@Override
public void onSaveInstanceState(final Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // The book is written even when null, and onActivityCreated reads it back under the same
        // key.
        savedState.putParcelable("detailsFragmentBook", book);
        }

@Override
public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        // Let the viewer know we're ready with our views and data.
        if (viewer != null) {
        // The viewer is null if the fragment was never attached, and then no readiness is
        // reported.
        viewer.onTabReady(this);
        }
        }
}
