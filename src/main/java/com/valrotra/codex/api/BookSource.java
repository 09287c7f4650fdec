/*
 * Base class for book providers. Subclasses start searches, volume fetches and cover downloads,
 * then deliver the results through the notify methods. Each notify call hands its result to the
 * registered BookSourceListener, or stores it as pending when no listener is set. setListener
 * later replays one stored result to the new listener. One lock guards the listener and the
 * pending fields. downloadCover is a shared helper that reads an image over a URL connection and
 * saves it as a bitmap file supplied by FileStorage.
 */
package com.valrotra.codex.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.valrotra.codex.entity.Book;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.utils.BitmapUtils;
import com.valrotra.codex.utils.FileStorage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public abstract class BookSource {

    /**
     * The codes are distinct powers of two, passed to BookSourceListener.onError.
     */
    public static final Integer ERROR_SEARCH = 1;
    public static final Integer ERROR_BOOK = 2;
    public static final Integer ERROR_COVER = 4;

    private final Object lock = new Object();
    private BookSourceListener listener;
    /**
     * At most one pending value of each kind is held, and a newer result of the same kind replaces
     * the older one.
     */
    private List pendingBooks;
    private Book pendingBook;
    private String pendingCoverPath;
    private Integer pendingError;

    private FileStorage fileStore;
    private Context context;
    private Preferences settings;

    public abstract void cancel();

    public abstract boolean isLoading();

    public abstract void searchBooks(String code, boolean title);

    public abstract void fetchBook(String id);

    public abstract void fetchCover(String url);

    /**
     * Reads the whole response into memory one byte at a time, decodes it with BitmapUtils and
     * saves it to the download file that FileStorage provides. An IOException yields null. The
     * finally block closes both streams whether or not the download succeeded.
     */
    protected static File downloadCover(final URL url, final FileStorage store) {
        BufferedInputStream reader = null;
        ByteArrayOutputStream writer = null;
        File file = null;
        try {
            URLConnection con = url.openConnection();
            reader = new BufferedInputStream(con.getInputStream());
            writer = new ByteArrayOutputStream();
            while (true) {
                int c = reader.read();
                if (c != -1) {
                    writer.write(c);
                } else {
                    break;
                }
            }
            Bitmap bitmap = BitmapUtils.decode(writer.toByteArray());
            file = store.getDownloadFile();
            BitmapUtils.save(bitmap, file.getAbsolutePath());
        } catch (IOException e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
            file = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
        return file;
    }

    /**
     * The source builds its own Preferences and FileStorage from the context. The tasks reach them
     * through the getters.
     */
    public BookSource(Context context) {
        super();
        this.context = context;
        settings = new Preferences(context);
        fileStore = new FileStorage(context);
    }

    public final FileStorage getFileStore() {
        return fileStore;
    }

    public final Preferences getSettings() {
        return settings;
    }

    /**
     * After a delivery, pendingBooks is set to null so that a list stored earlier is not replayed
     * a second time.
     */
    protected final void notifyBooks(List books) {
        synchronized (lock) {
            if (listener != null) {
                listener.onBooks(books);
                pendingBooks = null;
            } else {
                pendingBooks = books;
            }
        }
    }

    protected final void notifyBook(Book book) {
        synchronized (lock) {
            if (listener != null) {
                listener.onBook(book);
                pendingBook = null;
            } else {
                pendingBook = book;
            }
        }
    }

    protected final void notifyCover(String file) {
        synchronized (lock) {
            if (listener != null) {
                listener.onCover(file);
                pendingCoverPath = null;
            } else {
                pendingCoverPath = file;
            }
        }
    }

    /**
     * The int is boxed into pendingError, so a null pendingError means no error is waiting.
     */
    protected final void notifyError(int id) {
        synchronized (lock) {
            if (listener != null) {
                listener.onError(id);
                pendingError = null;
            } else {
                pendingError = id;
            }
        }
    }

    /**
     * Drops every stored result so that none is replayed to a later listener.
     */
    protected final void clearPending() {
        pendingBooks = null;
        pendingBook = null;
        pendingCoverPath = null;
        pendingError = null;
    }

    /**
     * The lock is reentrant, so the notify calls made here can take it again. Pending values are
     * checked in the order books, book, cover, error, and only the first non-null one is
     * delivered. clearPending then drops the rest. For example, if both a book list and an error
     * are pending, the new listener receives only onBooks.
     */
    public final void setListener(BookSourceListener listener) {
        synchronized (lock) {
            this.listener = listener;
            if (pendingBooks != null) {
                notifyBooks(pendingBooks);
            } else if (pendingBook != null) {
                notifyBook(pendingBook);
            } else if (pendingCoverPath != null) {
                notifyCover(pendingCoverPath);
            } else if (pendingError != null) {
                notifyError(pendingError);
            }
            clearPending();
        }
    }

}
