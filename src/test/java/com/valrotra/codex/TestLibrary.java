package com.valrotra.codex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Personal;
import com.valrotra.codex.entity.Publisher;
import com.valrotra.codex.utils.EntityUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.books.BooksServer;

/**
 * Test helpers: books put in through BookDAO, the start behind the licence agreement, and the
 * texts of list rows.
 */
public final class TestLibrary {

    private TestLibrary() {
    }

    /**
     * A book with "; " separated "First Last" authors, a publisher and personal flags.
     */
    public static Book book(String title, String authors, String publisher) {
        Book book = new Book();
        book.setTitle(title);
        book.setAuthors(EntityUtils.parseNamePairs(authors, true, Author.class));
        book.setPublisher((Publisher) EntityUtils.parseEntity(publisher, Publisher.class));
        book.setPersonal(new Personal());
        return book;
    }

    public static Long save(Context context, Book book) {
        BookDAO dao = new BookDAO(context);
        if (!dao.create(book)) {
            throw new AssertionError("book not saved: " + book.getTitle());
        }
        dao.close();
        return book.getId();
    }

    /**
     * Starts the app and accepts the licence agreement in its dialog, as a user does.
     */
    public static CodexActivity start() {
        CodexActivity activity = Robolectric.buildActivity(CodexActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return activity;
    }

    /**
     * True when the image view shows a bitmap whose first pixel has about the given colour; covers
     * are saved as JPEG, which shifts colours slightly.
     */
    public static boolean shows(ImageView view, int color) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 0xff) - (color >> shift & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }

    /**
     * The device runs the service when a screen binds it: it is created, and binding hands out its
     * binder.
     */
    public static <T extends Service> T runService(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(null));
        return service;
    }

    /**
     * Starts the book service stand-in on a free port and points the app at it.
     */
    public static BooksServer booksServer() throws IOException {
        BooksServer server = BooksServer.start(new File("stubs/books"), 0);
        System.setProperty("codex.booksServer", server.volumesUrl());
        return server;
    }

    public static void stop(BooksServer server) {
        server.stop();
        System.clearProperty("codex.booksServer");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the row of the list with the title, and returns the intent the screen starts.
     */
    public static Intent tap(Activity activity, ListView list, int titleRes) {
        int row = texts(list, R.id.textViewTitle).indexOf(activity.getString(titleRes));
        list.performItemClick(null, row, row);
        // A screen started for a result is listed among the started ones too; both lists move on.
        shadowOf(activity).getNextStartedActivityForResult();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The text of a view in each row of the list, as the adapter binds it.
     */
    public static List<String> texts(ListView list, int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView view = (TextView) list.getAdapter().getView(i, null, list).findViewById(viewId);
            texts.add(view == null ? null : view.getText().toString());
        }
        return texts;
    }
}
