/*
 * Moves a book's personal data between the edit widgets and the Personal entity. setBook fills the
 * widgets from the book, and saveBook reads them back into it. On attach the host is cast to
 * BookViewer and registers the tab, and the tab reports itself ready once its views exist. The
 * date formatter made in onCreate serves both directions and the date hints. Because of that, the
 * form must not be filled or read before onCreate and onCreateView have run.
 */
package com.valrotra.codex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.R;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Personal;
import com.valrotra.codex.utils.DateFormatter;
import com.valrotra.codex.utils.EntityUtils;

/**
 * Edit tab for the personal data of a book: notes, flags, reading dates, times read and rating.
 * The host activity must implement BookViewer.
 */
public class BookPersonalEditFragment extends SherlockFragment implements BookSaveable {

	/**
	 * Widgets found in onCreateView; they are null until then.
	 */
	private EditText notesEdit;
	private CheckBox favoriteCheck;
	private CheckBox ownItCheck;
	private CheckBox signedCheck;
	private CheckBox readCheck;
	private EditText startDateEdit;
	private EditText endDateEdit;
	private EditText timesReadEdit;
	private EditText ratingEdit;

	private DateFormatter dateFormatter;

	private BookViewer host;

	/**
	 * The id the host uses to address this tab, for example to switch to it when a date is
	 * invalid.
	 */
	@Override
	public final String getTabId() {
		return "tabPersonalEdit";
	}

	@Override
	public final boolean saveBook(final Book book) {
		// A null book fails the save without reading the form.
		if (book == null) {
			return false;
		}
		final String start = StringUtils.getText(startDateEdit);
		final String end = StringUtils.getText(endDateEdit);
		// Both dates are checked before anything is written, so an invalid date leaves the book's
		// personal data as it was. The host then switches to this tab and shows the error.
		if (!dateFormatter.isValid(start) || !dateFormatter.isValid(end)) {
			host.setTabState(getTabId());
			host.showErrorDialog(R.string.date_error_title, R.string.date_read_error_message, "dateErrorDialog");
			return false;
		}
		// Existing personal data is updated in place, so fields this form does not show keep their
		// values. A book without personal data gets a new entity.
		final Personal personal = book.getPersonal() != null ? book.getPersonal() : new Personal();
		personal.setNotes(StringUtils.getText(notesEdit));
		personal.setFavorite(favoriteCheck.isChecked());
		personal.setOwnIt(ownItCheck.isChecked());
		personal.setSigned(signedCheck.isChecked());
		personal.setRead(readCheck.isChecked());
		personal.setDateStart(dateFormatter.parse(start));
		personal.setDateEnd(dateFormatter.parse(end));
		personal.setTimesRead(EntityUtils.parseInteger(StringUtils.getText(timesReadEdit)));
		personal.setRating(EntityUtils.parseDouble(StringUtils.getText(ratingEdit)));
		// The entity is set even when it was already attached, so a newly made one reaches the
		// book.
		book.setPersonal(personal);
		return true;
	}

	@Override
	public final void setBook(final Book book) {
		// A book without personal data leaves the form empty.
		if (book != null && book.getPersonal() != null) {
			final Personal personal = book.getPersonal();
			notesEdit.setText(personal.getNotes());
			// Flags pass through isTrue, so a null flag shows as unchecked.
			favoriteCheck.setChecked(EntityUtils.isTrue(personal.getFavorite()));
			ownItCheck.setChecked(EntityUtils.isTrue(personal.getOwnIt()));
			signedCheck.setChecked(EntityUtils.isTrue(personal.getSigned()));
			readCheck.setChecked(EntityUtils.isTrue(personal.getRead()));
			startDateEdit.setText(dateFormatter.formatDate(personal.getDateStart()));
			endDateEdit.setText(dateFormatter.formatDate(personal.getDateEnd()));
			timesReadEdit.setText(EntityUtils.integerToString(personal.getTimesRead()));
			// A null rating clears the field; String.valueOf on a null Double would show the text
			// null.
			ratingEdit.setText(personal.getRating() == null ? null : String.valueOf(personal.getRating()));
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// A host that does not implement BookViewer throws a ClassCastException here.
		host = (BookViewer) activity;
		host.registerTab(this);
	}

	@Override
	public void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		dateFormatter = new DateFormatter(getSherlockActivity());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
		final View layout = inflater.inflate(R.layout.fragment_book_personal_edit, container, false);
		notesEdit = (EditText) layout.findViewById(R.id.editTextNotes);
		favoriteCheck = (CheckBox) layout.findViewById(R.id.checkBoxFavorite);
		ownItCheck = (CheckBox) layout.findViewById(R.id.checkBoxOwnIt);
		signedCheck = (CheckBox) layout.findViewById(R.id.checkBoxSigned);
		readCheck = (CheckBox) layout.findViewById(R.id.checkBoxRead);
		startDateEdit = (EditText) layout.findViewById(R.id.editTextStartDate);
		endDateEdit = (EditText) layout.findViewById(R.id.editTextEndDate);
		timesReadEdit = (EditText) layout.findViewById(R.id.editTextTimesRead);
		ratingEdit = (EditText) layout.findViewById(R.id.editTextRating);
		startDateEdit.setHint(dateFormatter.getPattern());
		endDateEdit.setHint(dateFormatter.getPattern());

		// Let the viewer know we're ready with our views and data.
		if (host != null) {
			host.onTabReady(this);
		}
		return layout;
	}
}
