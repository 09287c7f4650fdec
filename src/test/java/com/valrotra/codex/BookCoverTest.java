/*
 * Robolectric tests for book covers in the editor: a camera photo that is then rotated, a gallery
 * picture read through a content provider, clearing the cover, and downloading one from a URL
 * through ImageDownloadService. Each test starts from a saved book opened in BookEditActivity.
 * Results of started activities are fed back with receiveResult. saved() triggers the editor's
 * save menu item and reads the book back from the database. Covers are recognised by their decoded
 * bounds and by TestLibrary.shows matching the picture's solid colour.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.service.ImageDownloadService;
import com.valrotra.codex.utils.BitmapUtils;
import com.valrotra.codex.utils.FileStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCoverTest {

    private Activity context;
    private Long bookId;
    private BookEditActivity edit;

    /**
     * Writes a solid-colour bitmap of the given size so later checks can recognise the cover by
     * that colour. mkdirs prepares the parent directory before saving.
     */
    static File picture(File file, int width, int height, int color) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        file.getParentFile().mkdirs();
        assertTrue(BitmapUtils.save(image, file.getPath()));
        return file;
    }

    @Before
    public void openTheEditor() {
        context = Robolectric.setupActivity(Activity.class);
        bookId = TestLibrary.save(context, TestLibrary.book("Dune", "Frank Herbert", "Chilton"));
        edit = Robolectric.buildActivity(BookEditActivity.class,
                new Intent(context, BookEditActivity.class).putExtra("book_id", bookId.longValue())).setup().get();
    }

    private Book saved() {
        // Saving goes through the same options-menu item a user taps. A fresh BookDAO is opened
        // and closed on each call, so the check reads what the editor stored.
        edit.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_save));
        BookDAO dao = new BookDAO(context);
        Book book = dao.findById(bookId);
        dao.close();
        return book;
    }

    private Intent next() {
        return next(edit);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aPhotoIsRotatedAndShownInTheViewAndTheList() {
        edit.findViewById(R.id.imageButtonTakeBookPhoto).performClick();
        Intent camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera's part: it writes a 40 by 30 picture to the EXTRA_OUTPUT path
        // the editor asked for, then reports RESULT_OK.
        picture(new File(output.getPath()), 40, 30, 0xff22aa44);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

        // Once the photo arrives, the editor starts ImageEditActivity. The image editor's result
        // intent is passed back to the book editor unchanged.
        Intent rotate = next();
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, rotate).setup().get();
        editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_image_rotate_right));
        editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_image_save));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(edit).receiveResult(rotate, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        Book book = saved();
        File cover = new File(new FileStorage(context).getCoversDirectory(), book.getCoverFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover.getPath(), bounds);
        // One right rotation swaps width and height, so the photo taken 40 wide and 30 high is
        // stored 30 wide and 40 high.
        assertEquals(30, bounds.outWidth);
        assertEquals(40, bounds.outHeight);
        // The camera's output file is expected to be deleted once the cover has been saved.
        assertTrue(!new File(output.getPath()).exists());

        BookViewActivity view = Robolectric.buildActivity(BookViewActivity.class,
                new Intent(context, BookViewActivity.class).putExtra("book_id", bookId.longValue())).setup().get();
        assertTrue(TestLibrary.shows((ImageView) view.findViewById(R.id.imageViewCover), 0x22aa44));
        BooksListActivity list = Robolectric.buildActivity(BooksListActivity.class).setup().get();
        View row = list.getListView().getAdapter().getView(0, null, list.getListView());
        assertTrue(TestLibrary.shows((ImageView) row.findViewById(R.id.imageViewCover), 0x22aa44));
        // Recycled for a book whose cover file is gone, the row does not keep that cover.
        Book lost = TestLibrary.book("Lost", "Some One", "Some Press");
        lost.setCoverFile("gone.jpg");
        TestLibrary.save(context, lost);
        list = Robolectric.buildActivity(BooksListActivity.class).setup().get();
        // Passing the first row as convertView makes the adapter reuse it for row 1. The assert
        // checks that the earlier cover's colour is not left in that reused row.
        row = list.getListView().getAdapter().getView(1, row, list.getListView());
        assertFalse(TestLibrary.shows((ImageView) row.findViewById(R.id.imageViewCover), 0x22aa44));
    }

    @Test
    public void aGalleryPictureBecomesTheCoverAndClearingRemovesIt() {
        // The gallery app's media store, with the picture's file.
        TestProvider.install("media", new String[] {MediaStore.Images.Media.DATA},
                picture(new File(context.getCacheDir(), "gallery.jpg"), 20, 20, 0xffcc3311).getPath());
        // The pick result URI resolves through the installed media provider to gallery.jpg's path
        // in the DATA column.
        edit.findViewById(R.id.imageButtonChooseBookCover).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTrue(TestLibrary.shows((ImageView) edit.findViewById(R.id.imageViewCover), 0xcc3311));
        String name = saved().getCoverFile();
        assertTrue(new File(new FileStorage(context).getCoversDirectory(), name).exists());
        // A pick that gives no file keeps the cover.
        edit.findViewById(R.id.imageButtonChooseBookCover).performClick();
        shadowOf(edit).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/8")));
        assertTrue(TestLibrary.shows((ImageView) edit.findViewById(R.id.imageViewCover), 0xcc3311));
        assertEquals(name, saved().getCoverFile());

        // Cleared from the book's view: back there, the view shows no cover.
        BookViewActivity view = Robolectric.buildActivity(BookViewActivity.class,
                new Intent(context, BookViewActivity.class).putExtra("book_id", bookId.longValue())).setup().get();
        ImageView cover = (ImageView) view.findViewById(R.id.imageViewCover);
        assertTrue(TestLibrary.shows(cover, 0xcc3311));
        // Editing is started from the book's view for a result, so the view can be told that the
        // cover was cleared.
        view.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_edit));
        Intent request = next(view);
        edit = Robolectric.buildActivity(BookEditActivity.class, request).setup().get();
        edit.findViewById(R.id.imageButtonClearBookPhoto).performClick();
        assertNull(saved().getCoverFile());
        // The editor's own result code and intent are handed back to the view. The ImageView
        // fetched before the edit must then hold no drawable.
        shadowOf(view).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertNull(cover.getDrawable());
    }

    @Test
    public void aCoverIsDownloadedFromItsAddress() throws Exception {
        // The source picture lives in the cache directory and is given to the download screen as a
        // file URI, so no network is needed.
        File source = picture(new File(context.getCacheDir(), "web/cover.jpg"), 24, 32, 0xff5522bb);
        edit.findViewById(R.id.imageButtonDownloadBookPhoto).performClick();
        Intent request = next();
        DownloadCoverActivity download = Robolectric.buildActivity(DownloadCoverActivity.class, request).setup().get();
        // onStartCommand is later called by hand with the intent the download screen started,
        // since Robolectric does not run started services by itself.
        ImageDownloadService service = TestLibrary.runService(ImageDownloadService.class);
        String url = source.toURI().toString();
        ((EditText) download.findViewById(R.id.editTextUrl)).setText(url);
        download.findViewById(R.id.imageButtonDownload).performClick();
        service.onStartCommand(shadowOf(download).getNextStartedService(), 0, 1);
        // Polls up to 100 times at 50 ms each, about 5 seconds, idling the looper each time until
        // the download screen finishes with its result.
        for (int i = 0; i < 100 && !download.isFinishing(); i++) {
            Thread.sleep(50);
            TestLibrary.idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(download).getResultIntent());

        Book book = saved();
        // The typed URL is kept as the book's cover address, alongside the stored cover file.
        assertEquals(url, book.getCoverUrl());
        assertTrue(new File(new FileStorage(context).getCoversDirectory(), book.getCoverFile()).exists());
        assertTrue(TestLibrary.shows((ImageView) edit.findViewById(R.id.imageViewCover), 0x5522bb));
    }
}
