/*
 * Edits a book's secondary fields as a tab of a host activity that implements BookViewer. setBook
 * fills the text fields from a book, and saveBook parses the text back into it, so named lists
 * live as joined text until save. Four image buttons open picker screens through the pick listener
 * classes. Those listeners read this fragment's package-visible fields and start activities with
 * request codes 1, 2, 4 and 8. onActivityResult matches those codes and writes the picked names
 * into the matching field, and readiness is reported at the end of onCreateView.
 */
package com.valrotra.codex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.R;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Collection;
import com.valrotra.codex.entity.Series;
import com.valrotra.codex.entity.Shelf;
import com.valrotra.codex.utils.EntityUtils;

public class BookOtherEditFragment extends SherlockFragment implements BookSaveable {

	/**
	 * The fields left package-visible are read by the pick listeners in this package. Edition,
	 * language, page count and print type are used only in this class.
	 */
	private EditText editionEdit;
	private EditText languageEdit;
	/* package */EditText seriesEdit;
	/* package */EditText collectionsEdit;
	/* package */EditText categoriesEdit;
	/* package */EditText shelvesEdit;
	private EditText pageCountEdit;
	private EditText printTypeEdit;
	/* package */ImageButton seriesButton;
	/* package */ImageButton collectionsButton;
	/* package */ImageButton categoriesButton;
	/* package */ImageButton shelvesButton;

	/**
	 * The host activity cast in onAttach, and the target of the readiness call.
	 */
	private BookViewer host;

	@Override
	public final String getTabId() {
		// Fixed tab id the host uses to tell this edit tab apart.
		return "tabOtherEdit";
	}

	@Override
	public final boolean saveBook(final Book book) {
		// A null book returns false and nothing is written.
		boolean result = false;
		if (book != null) {
			// Edition and page count are typed numbers parsed from the text of their fields.
			book.setEdition(EntityUtils
					.parseInteger(StringUtils.getText(editionEdit)));
			book.setLanguage(StringUtils.getText(languageEdit));
			book.setSeries((Series) EntityUtils.parseEntity(
					StringUtils.getText(seriesEdit), Series.class));
			// Clearing the id as well means an emptied series field drops the link and not only
			// the series object.
			if (book.getSeries() == null) {
				book.setSeriesId(null);
			}
			// Collections, categories and shelves are each parsed from one joined text field into
			// a list of entities.
			book.setCollections(EntityUtils.parseEntities(
					StringUtils.getText(collectionsEdit), Collection.class));
			book.setCategories(EntityUtils.parseEntities(
					StringUtils.getText(categoriesEdit), Category.class));
			book.setShelves(EntityUtils.parseEntities(
					StringUtils.getText(shelvesEdit), Shelf.class));
			book.setPageCount(EntityUtils.parseInteger(StringUtils
					.getText(pageCountEdit)));
			book.setPrintType(StringUtils.getText(printTypeEdit));
			result = true;
		}
		return result;
	}

	@Override
	public final void setBook(Book book) {
		// A null book leaves the fields as they are. The fields are bound in onCreateView, so this
		// needs the view to exist.
		if (book != null) {
			editionEdit.setText(EntityUtils.integerToString(book
					.getEdition()));
			languageEdit.setText(book.getLanguage());
			seriesEdit.setText(EntityUtils.entityToString(book
					.getSeries()));
			// The joined text made here is the same format saveBook and the pick listeners parse
			// back.
			collectionsEdit.setText(EntityUtils.joinEntityNames(book
					.getCollections()));
			categoriesEdit.setText(EntityUtils.joinEntityNames(book
					.getCategories()));
			shelvesEdit.setText(EntityUtils.joinEntityNames(book
					.getShelves()));
			pageCountEdit.setText(EntityUtils.integerToString(book
					.getPageCount()));
			printTypeEdit.setText(book.getPrintType());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// These codes match the listeners: series 1, collections 2, categories 4, shelves 8. A
		// cancelled pick leaves the field text unchanged.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// Series is a single pick, so one name is written instead of a list.
				EntityUtils.setSingleEntityText(data, seriesEdit);
			}
			break;

		case 2:
			if (resultCode == Activity.RESULT_OK) {
				EntityUtils.setEntityListText(data, collectionsEdit);
			}
			break;

		case 4:
			if (resultCode == Activity.RESULT_OK) {
				EntityUtils.setEntityListText(data, categoriesEdit);
			}
			break;

		case 8:
			if (resultCode == Activity.RESULT_OK) {
				EntityUtils.setEntityListText(data, shelvesEdit);
			}
			break;

		default:
			// Any other code goes to the default fragment handling.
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
			// Registration happens on attach, before the views are bound.
			this.host = (BookViewer) activity;
			this.host.registerTab(this);
		} catch (ClassCastException e) {
			throw new ClassCastException(String.format(
					"%1$s must implement BookEditor interface", activity
							.getClass().getName()));
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedState) {
		View layout = inflater.inflate(R.layout.fragment_book_other_edit,
				container, false);

		// Bind editing views.
		editionEdit = (EditText) layout.findViewById(R.id.editTextEdition);
		// Each id must exist in fragment_book_other_edit, or the field stays null and setBook
		// throws.
		languageEdit = (EditText) layout.findViewById(R.id.editTextLanguage);
		seriesEdit = (EditText) layout.findViewById(R.id.editTextSeries);
		collectionsEdit = (EditText) layout
				.findViewById(R.id.editTextCollections);
		categoriesEdit = (EditText) layout
				.findViewById(R.id.editTextCategories);
		shelvesEdit = (EditText) layout.findViewById(R.id.editTextShelves);
		pageCountEdit = (EditText) layout.findViewById(R.id.editTextPageCount);
		printTypeEdit = (EditText) layout.findViewById(R.id.editTextPrintType);

		// Buttons for choosing series, collections, categories and shelves.
		seriesButton = (ImageButton) layout
				.findViewById(R.id.imageButtonSeries);
		collectionsButton = (ImageButton) layout
				.findViewById(R.id.imageButtonCollections);
		categoriesButton = (ImageButton) layout
				.findViewById(R.id.imageButtonCategories);
		shelvesButton = (ImageButton) layout
				.findViewById(R.id.imageButtonShelves);

		// Assign listeners for series, categories, collections and shelves.
		seriesButton.setOnClickListener(new SeriesPickListener(this));
		categoriesButton.setOnClickListener(new CategoryPickListener(this));
		collectionsButton.setOnClickListener(new CollectionPickListener(this));
		shelvesButton.setOnClickListener(new ShelvesPickListener(this));

		// Let the viewer know we're ready with our views and data.
		if (host != null) {
			// Readiness is reported only after every field is bound, so the host can call setBook
			// right away.
			host.onTabReady(this);
		}

		return layout;
	}

}
