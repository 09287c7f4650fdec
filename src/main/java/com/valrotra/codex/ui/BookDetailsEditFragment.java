/*
 * Edit tab for a book's main details: setBook fills the text fields, cover and ISBNs from a Book,
 * and saveBook validates the input and writes it back. Button clicks are handled by separate
 * listener classes that read this fragment's package-private fields and start activities with
 * request codes 1, 4, 8, 16 and 32. onActivityResult routes each result back by code, and a camera
 * result (1) may chain to a crop step (2). The current cover is kept in imageFile, and importImage
 * fills it. imageFile, imageUrl and identifiers survive recreation through onSaveInstanceState and
 * onActivityCreated.
 */
package com.valrotra.codex.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.ImageEditActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Publisher;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.ui.dialog.TabPage;
import com.valrotra.codex.utils.BitmapUtils;
import com.valrotra.codex.utils.DateFormatter;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.FileStorage;
import com.valrotra.codex.utils.IsbnParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BookDetailsEditFragment
	extends SherlockFragment
	implements TabPage, BookSaveable {

	/**
	 * Host activity, cast in onAttach; it receives tab registration, readiness notices, tab
	 * switches and error reports.
	 */
	private BookViewer        listener;
	
	private DateFormatter     dateFormatter;
	
	private EditText          titleEdit;
	private EditText          subtitleEdit;
	/**
	 * Package-private so the pick listeners and onActivityResult can read and refill these fields.
	 */
	EditText                  authorsEdit;
	EditText                  publisherEdit;
	private EditText          isbn13Edit;
	private EditText          isbn10Edit;
	private EditText          publishDateEdit;
	private EditText          descriptionEdit;
	
	ImageView                 coverView;
	
	ImageButton               takePhotoButton;
	ImageButton               chooseCoverButton;
	ImageButton               downloadCoverButton;
	ImageButton               clearPhotoButton;
	ImageButton               authorsButton;
	ImageButton               publisherButton;
	ImageButton               publishDateButton;
	
	FileStorage               fileStorage;
	/**
	 * Current cover file, or null for no cover; saveBook stores only its name, and its absolute
	 * path is saved under "imagePath".
	 */
	File                      imageFile;
	private String            imageUrl;
	
	/**
	 * Copy of the book's identifiers. On save it is passed to EntityUtils.buildIdentifiers with
	 * the two ISBN texts. It stays null until a book with identifiers is set or a non-empty list
	 * is restored.
	 */
	private List              identifiers;

	private Preferences       preferences;

	@Override
	public String getTabId() {
		// The same id is passed to setTabState on a validation failure, so the host switches back
		// to this tab.
		return "tabDetailsEdit";
	}

	@Override
	public void onPageChanged(int index, int indexPrev) {
		// Not used.		
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int dialogId) {
		// 45057 is the dialog id that DatePickerListener passes to DateDialog.show; results for
		// any other id are ignored.
		switch (dialogId) {
			// Publish date picker.
			case 45057: {
				// Both GregorianCalendar and DatePicker count months from zero, so monthOfYear is
				// passed unchanged.
				Calendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				publishDateEdit.setText(dateFormatter.formatDate(c.getTime()));
				break;
			}
		}
	}

	@Override
	public boolean saveBook(Book book) {
		if (book == null) {
			return false;
		}
		
		final String publishDate = StringUtils.getText(publishDateEdit);
		final String bookTitle   = StringUtils.getText(titleEdit);
		final String bookIsbn13  = StringUtils.getText(isbn13Edit);
		final String bookIsbn10  = StringUtils.getText(isbn10Edit);
		
		if (StringUtils.isEmpty(bookTitle)) {
			listener.setTabState("tabDetailsEdit");
			listener.showErrorDialog(R.string.book_title_error_title, R.string.book_title_error_message, "titleErrorDialog");
			return false;
			
		} else if (!IsbnParser.isAcceptable(bookIsbn10) || !IsbnParser.isAcceptable(bookIsbn13)) {
			listener.setTabState("tabDetailsEdit");
			// If the ISBN-13 text is acceptable, the failure is blamed on the ISBN-10 field;
			// otherwise on ISBN-13. With both fields bad, 13 is reported.
			int isbn = IsbnParser.isAcceptable(bookIsbn13) ? 10 : 13;
			// Hands the failing field number (10 or 13) to the host under the "isbnErrorDialog"
			// tag, rather than showing a dialog from here.
			listener.storeValue(isbn, "isbnErrorDialog");
			return false;
			
		} else if (!dateFormatter.isValid(publishDate)) {
			listener.setTabState("tabDetailsEdit");
			listener.showErrorDialog(R.string.date_error_title, R.string.date_publish_error_message, "dateErrorDialog");
			return false;
			
		} else {
			book.setTitle(bookTitle);
			book.setSubtitle(StringUtils.getText(subtitleEdit));
			book.setDescription(StringUtils.getText(descriptionEdit));
			book.setPublishDate(dateFormatter.parse(publishDate));
			// Only the file name is stored; setBook rebuilds the full path from the covers
			// directory.
			book.setCoverFile((imageFile != null ? imageFile.getName() : null));
			book.setCoverUrl(imageUrl);
			book.setAuthors(EntityUtils.parseNamePairs(StringUtils.getText(authorsEdit), preferences.isUseFirstName(), Author.class));
			book.setPublisher((Publisher) EntityUtils.parseEntity(StringUtils.getText(publisherEdit), Publisher.class));
			// When the publisher text yields no publisher, the id is cleared too, so the book does
			// not keep a link to a publisher removed from the text.
			if (book.getPublisher() == null) {
				book.setPublisherId(null);
			}
			book.setIdentifiers(EntityUtils.buildIdentifiers(bookIsbn13, bookIsbn10, identifiers));
			
			return true;
		}
	}

	@Override
	public void setBook(Book book) {
		if (book == null) {
			return;
		}
		
		titleEdit.setText(book.getTitle());
		subtitleEdit.setText(book.getSubtitle());
		descriptionEdit.setText(book.getDescription());
		publishDateEdit.setText(dateFormatter.formatDate(book.getPublishDate()));
		
		if (StringUtils.isNotEmpty(book.getCoverFile())) {
			// The stored cover name is resolved against the covers directory.
			imageFile = new File(fileStorage.getCoversDirectory(), book.getCoverFile());
			// A pending downloaded cover is imported as a new image file.
			if ("download.tmp".equals(imageFile.getName())) {
				imageFile = null;
				applyImage(true);
			}
			// Decodes imageFile into coverView; after the download import above, that is the newly
			// created image file.
			refreshCover();
		}

		imageUrl = book.getCoverUrl();
		
		authorsEdit.setText(EntityUtils.joinNamePairs(book.getAuthors(), preferences.isUseFirstName()));
		publisherEdit.setText(EntityUtils.entityToString(book.getPublisher()));
		
		if (book.getIdentifiers() != null) {
			// Copied so that later edits do not change the book's own list.
			identifiers = new ArrayList(book.getIdentifiers());
		}
		isbn13Edit.setText(EntityUtils.getIsbn13(identifiers));
		isbn10Edit.setText(EntityUtils.getIsbn10(identifiers));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("imagePath")) {
				imageFile = new File(savedInstanceState.getString("imagePath"));
				refreshCover();
			}
			// Restored even when null, because onSaveInstanceState always writes this key.
			imageUrl = savedInstanceState.getString("imageUrl");
			if (savedInstanceState.containsKey("identifiersList")) {
				identifiers = savedInstanceState.getParcelableArrayList("identifiersList");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// With photo editing on, the shot is sent to ImageEditActivity by absolute
					// path and imported when that returns (code 2); otherwise it is imported at
					// once.
					if (preferences.isEditPhoto()) {
						// Crop photo.
						File photo = fileStorage.getPhotoFile();
						Intent cropIntent = new Intent(getSherlockActivity(), ImageEditActivity.class);
						cropIntent.putExtra("imageUri", photo.getAbsolutePath());
						startActivityForResult(cropIntent, 2);
					} else {
						applyImage(false);
					}
				}
				break;
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					applyImage(false);
				}
				break;
			case 4:
				if (resultCode == Activity.RESULT_OK && data != null) {
		            Uri uri = data.getData();
		            // The MediaStore DATA column gives the file-system path of the picked image,
		            // which importImage needs.
		            String[] filePathColumn = { MediaStore.Images.Media.DATA };
		     
		            Cursor cursor = getSherlockActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
		            String path = null;
		            if (cursor != null) {
		            	if (cursor.moveToFirst()) {
		            		// Only the first row is read; an empty cursor leaves path null.
		            		path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
		            	}
		            	cursor.close();
		            }

		            // Without a path the current cover stays.
		            if (path != null) {
		            	importImage(path);
		            }
				}
				break;
			case 8:
				if (resultCode == Activity.RESULT_OK) {
					// Only the presence of "imageFileName" is checked. applyImage(true) always
					// reads fileStorage.getDownloadFile(), not the extra's value.
					if (data != null && data.hasExtra("imageFileName")) {
						applyImage(true);
					}
					if (data != null && data.hasExtra("imageUrl")) {
						// The URL is kept apart from the image so that saveBook stores it as the
						// cover URL.
						imageUrl = data.getStringExtra("imageUrl");
					}
				}
				break;
			case 16:
				if (resultCode == Activity.RESULT_OK) {
					EntityUtils.setMultiEntityTextFormatted(data, authorsEdit, preferences.isUseFirstName());
				}
				break;
			case 32:
				if (resultCode == Activity.RESULT_OK) {
					EntityUtils.setSingleEntityText(data, publisherEdit);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (BookViewer) activity;
			listener.registerTab(this);
		} catch (ClassCastException e) {
			throw new ClassCastException(
				String.format("%1$s must implement BookEditor interface", activity.getClass().getName()));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dateFormatter = new DateFormatter(getSherlockActivity());
		fileStorage   = new FileStorage(getSherlockActivity());
		preferences   = new Preferences(getSherlockActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book_details_edit, container, false);
		
		titleEdit              = (EditText)    view.findViewById(R.id.editTextTitle);
		subtitleEdit           = (EditText)    view.findViewById(R.id.editTextSubTitle);
		authorsEdit            = (EditText)    view.findViewById(R.id.editTextAuthors);
		publisherEdit          = (EditText)    view.findViewById(R.id.editTextPublisher);
		isbn13Edit             = (EditText)    view.findViewById(R.id.editTextIsbn13);
		isbn10Edit             = (EditText)    view.findViewById(R.id.editTextIsbn10);
		publishDateEdit        = (EditText)    view.findViewById(R.id.editTextPublishDate);
		descriptionEdit        = (EditText)    view.findViewById(R.id.editTextDescription);
		takePhotoButton        = (ImageButton) view.findViewById(R.id.imageButtonTakeBookPhoto);
		chooseCoverButton      = (ImageButton) view.findViewById(R.id.imageButtonChooseBookCover);
		downloadCoverButton    = (ImageButton) view.findViewById(R.id.imageButtonDownloadBookPhoto);
		clearPhotoButton       = (ImageButton) view.findViewById(R.id.imageButtonClearBookPhoto);
		authorsButton          = (ImageButton) view.findViewById(R.id.imageButtonAuthors);
		publisherButton        = (ImageButton) view.findViewById(R.id.imageButtonPublisher);
		publishDateButton      = (ImageButton) view.findViewById(R.id.imageButtonPublishDateCalendar);
		coverView              = (ImageView)   view.findViewById(R.id.imageViewCover);

		// Set up hint for publish date edit.
		publishDateEdit.setHint(dateFormatter.getPattern());
		
		// Set up buttons listeners.
		takePhotoButton.setOnClickListener(new TakePhotoListener(this));
		chooseCoverButton.setOnClickListener(new PickImageListener(this));
		downloadCoverButton.setOnClickListener(new DownloadCoverListener(this));
		clearPhotoButton.setOnClickListener(new ClearCoverListener(this));
		authorsButton.setOnClickListener(new AuthorsPickListener(this));
		publisherButton.setOnClickListener(new PublisherPickListener(this));
		publishDateButton.setOnClickListener(new DatePickerListener(this));

		if (listener != null) {
			listener.onTabReady(this);
		}
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (imageFile != null) {
			outState.putString("imagePath", imageFile.getAbsolutePath());
		}
		outState.putString("imageUrl", imageUrl);
		if (identifiers != null && identifiers.size() > 0) {
			outState.putParcelableArrayList("identifiersList", (ArrayList) identifiers);
		}
	}
	
	/**
	 * Creates a new file from fileStorage and decodes the source scaled, which also shows it in
	 * coverView. It then saves that bitmap into the new file, so the source path is never kept as
	 * the cover.
	 */
	private void importImage(String path) {
		imageFile = fileStorage.createImageFile();
		Bitmap cover = loadCover(path);
		BitmapUtils.save(cover, imageFile.getAbsolutePath());
	}
	
	/**
	 * Imports from the download file (isUrl true) or from the camera photo file, then deletes that
	 * source, so each temporary file is consumed once.
	 */
	private void applyImage(boolean isUrl) {
		File src = isUrl ? fileStorage.getDownloadFile() : fileStorage.getPhotoFile();
		importImage(src.getAbsolutePath());
		if (src != null && src.exists()) {
			src.delete();
		}
	}
	
	/**
	 * Decodes to fit 360 by 480 using the screen's display metrics and shows the result in
	 * coverView; the returned bitmap is what importImage saves.
	 */
	private Bitmap loadCover(String path) {
		Bitmap cover = BitmapUtils.decodeScaled(path,
			360,
			480,
			false, getResources().getDisplayMetrics());
		coverView.setImageBitmap(cover);
		
		return cover;
	}
	
	/**
	 * Expects imageFile to be non-null; every caller sets it first.
	 */
	private void refreshCover() {
		loadCover(imageFile.getAbsolutePath());
	}
}
