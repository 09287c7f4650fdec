/*
 * Serves as the base for data-access classes over the book database. It holds a writable
 * SQLiteDatabase, opened through its own BooksDatabaseHelper or handed in by the caller.
 * Subclasses supply count, findAll and queryNamed, building them on the protected helpers
 * countRows, countRowsWhere and loadBookIds. Entity and relation writes are delegated to the
 * DatabaseEntity and DatabaseRelation objects along with the shared database. Saves try update
 * first and fall back to replace. linkEntity saves an entity and then a relation row joining it to
 * a left id. A ReentrantLock is held from beginTransaction to commit/end and is also taken by
 * close, so those calls must be paired on the same thread.
 */
package com.valrotra.codex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.entity.DatabaseEntity;
import com.valrotra.codex.entity.DatabaseRelation;
import com.valrotra.codex.entity.NamedEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CodexDataAccess {
    /**
     * Null when the database was supplied by the caller. close then leaves that database open,
     * since the caller owns it.
     */
    private final BooksDatabaseHelper helper;
    private final SQLiteDatabase database;
    private final Context context;

    /**
     * Held from beginTransaction to its end, so that close() on another thread waits for the
     * transaction to end.
     */
    private final ReentrantLock transactionLock = new ReentrantLock();

    public CodexDataAccess(Context context) {
        if (context == null) {
            throw new NullPointerException("The application context must not be null!");
        }
        this.context = context;
        this.helper = new BooksDatabaseHelper(context);
        // Opening the writable database is what runs BooksDatabaseHelper.onCreate or onUpgrade
        // when needed.
        this.database = this.helper.getWritableDatabase();
    }

    /**
     * Unlike the other constructor, context is not checked here and may be null. getContext then
     * returns null.
     */
    public CodexDataAccess(Context context, SQLiteDatabase database) {
        if (database == null) {
            throw new NullPointerException("The database must not be null!");
        }
        this.context = context;
        this.database = database;
        this.helper = null;
    }

    public abstract int count();

    protected final int countRows(String table) {
        int count = 0;
        // The table name is placed directly in the SQL text. The result is 0 when no cursor or no
        // row comes back.
        String query = String.format("SELECT count(*) FROM %1$s", table);
        Cursor cursor = this.database.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    protected final int countRowsWhere(String table, String column, Long id) {
        int fallback = 0;
        String query = String.format("SELECT count(*) FROM %1$s WHERE %2$s = ?", table, column);
        // id must be non-null, because it is unboxed here. It is bound as a string parameter to
        // the "= ?" placeholder.
        Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(id.longValue())});
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        if (count >= 0) {
            return count;
        }
        return fallback;
    }

    public abstract List findAll();

    public abstract List queryNamed(NamedEntity namedEntity);

    // Returns the distinct book ids linked to the given id, ordered by book title.
    protected final List loadBookIds(String table, String bookIdColumn, String filterColumn, Long id) {
        List bookIds = new ArrayList();
        // Worked example: table "codex_book_author", bookIdColumn "book_author_book_id" and
        // filterColumn "book_author_author_id" give "SELECT DISTINCT t.book_author_book_id,
        // b.book_title FROM codex_book_author t, codex_book b WHERE t.book_author_author_id = ?
        // AND t.book_author_book_id = b.book_id ORDER BY b.book_title".
        String query = String.format("SELECT DISTINCT t.%1$s, b.%2$s FROM %3$s t, %4$s b WHERE t.%5$s = ? AND t.%1$s = b.%6$s ORDER BY b.%2$s",
                bookIdColumn, "book_title", table, "codex_book", filterColumn, "book_id");
        Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(id.longValue())});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Only column 0, the book id, is kept. The title column serves only the ordering.
                Long bookId = cursor.getLong(0);
                bookIds.add(bookId);
            }
            cursor.close();
        }
        return bookIds;
    }

    public final boolean insertEntity(DatabaseEntity databaseEntity) {
        return databaseEntity.insert(this.database);
    }

    /**
     * Loads the entity by its id, or by its natural key when it has none. False when no row is
     * found.
     */
    public final boolean loadEntity(DatabaseEntity databaseEntity) {
        return databaseEntity.exists(this.database);
    }

    public final boolean updateEntity(DatabaseEntity databaseEntity) {
        return databaseEntity.update(this.database);
    }

    public final boolean replaceEntity(DatabaseEntity databaseEntity) {
        return databaseEntity.replace(this.database);
    }

    public final boolean deleteEntity(DatabaseEntity databaseEntity) {
        return databaseEntity.delete(this.database);
    }

    /**
     * Update is tried first. Only when it reports false is replace used, which inserts or
     * overwrites by key.
     */
    public final boolean saveEntity(DatabaseEntity databaseEntity) {
        if (databaseEntity == null) {
            return false;
        }
        if (this.updateEntity(databaseEntity)) {
            return true;
        }
        return this.replaceEntity(databaseEntity);
    }

    public final boolean saveRelation(DatabaseRelation databaseRelation) {
        if (databaseRelation == null) {
            return false;
        }
        if (databaseRelation.update(this.database)) {
            return true;
        }
        return databaseRelation.replace(this.database);
    }

    /**
     * relationClass must be a DatabaseRelation with an accessible no-argument constructor. The
     * first instance only supplies the table and column names, and each row gets a fresh instance.
     * The result is an empty list for a null or UNSET_ID left id, or when instantiation fails.
     */
    public final List loadRelations(Long leftId, Class relationClass) {
        List relations = new ArrayList();
        if (leftId == null || leftId.equals(DatabaseEntity.UNSET_ID)) {
            return relations;
        }
        DatabaseRelation databaseRelation;
        try {
            databaseRelation = (DatabaseRelation) relationClass.newInstance();
        } catch (Exception exception) {
            return relations;
        }
        String selection = String.format("%1$s = ?", databaseRelation.getLeftIdColumn());
        Cursor cursor = this.database.query(databaseRelation.getTableName(), null, selection,
                new String[]{String.valueOf(leftId.longValue())}, null, null, databaseRelation.getRightIdColumn());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    DatabaseRelation row = (DatabaseRelation) relationClass.newInstance();
                    row.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndex(row.getIdColumn()))));
                    row.setLeftId(Long.valueOf(cursor.getLong(cursor.getColumnIndex(row.getLeftIdColumn()))));
                    row.setRightId(Long.valueOf(cursor.getLong(cursor.getColumnIndex(row.getRightIdColumn()))));
                    relations.add(row);
                } catch (Exception exception) {
                    // rows that cannot be turned into a relation are skipped
                }
            }
            cursor.close();
        }
        return relations;
    }

    /**
     * The entity is saved before the relation is created, so getId supplies its id as the
     * relation's right id. If the relation save fails, the entity save stays in place unless the
     * caller wraps the call in beginTransaction/commitTransaction.
     */
    public final boolean linkEntity(Long leftId, DatabaseEntity databaseEntity, Class relationClass) {
        if (leftId == null || leftId.equals(DatabaseEntity.UNSET_ID)) {
            return false;
        }
        boolean saved = this.saveEntity(databaseEntity);
        if (!saved) return saved;
        DatabaseRelation databaseRelation;
        try {
            databaseRelation = (DatabaseRelation) relationClass.newInstance();
        } catch (Exception exception) {
            return false;
        }
        databaseRelation.setLeftId(leftId);
        databaseRelation.setRightId(databaseEntity.getId());
        saved &= this.saveRelation(databaseRelation);
        return saved;
    }

    public final Context getContext() {
        return this.context;
    }

    public final SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * The lock is taken before the database transaction starts, so close on another thread blocks
     * until endTransaction. Being reentrant, it lets the same thread nest calls, provided each has
     * a matching end.
     */
    public final void beginTransaction() {
        this.transactionLock.lock();
        this.database.beginTransaction();
    }

    /**
     * Marks the transaction successful and then ends it. Calling endTransaction alone rolls it
     * back.
     */
    public final void commitTransaction() {
        this.database.setTransactionSuccessful();
        endTransaction();
    }

    /**
     * Must run on the thread that called beginTransaction. ReentrantLock.unlock from a thread that
     * does not hold the lock throws IllegalMonitorStateException.
     */
    public final void endTransaction() {
        this.database.endTransaction();
        this.transactionLock.unlock();
    }

    /**
     * Waits for any open transaction on another thread to finish. Closes only a database this
     * object opened itself.
     */
    public final void close() {
        this.transactionLock.lock();
        if (this.helper != null) {
            if (this.database != null) {
                this.database.close();
            }
            this.helper.close();
        }
        this.transactionLock.unlock();
    }
}
