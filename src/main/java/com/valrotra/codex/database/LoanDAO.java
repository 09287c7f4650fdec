/*
 * Queries the codex_loan table: one book's inactive loans, one book's active loan, all loans, or
 * every active loan. Each listing fetches loan ids and hands the cursor to fillLoans, which loads
 * each loan by id and attaches its contact through a ContactDAO built on the same database object.
 * loan_active is matched against the strings that Boolean.toString gives, "true" or "false". The
 * two delete methods wrap their delete in the inherited transaction calls and return true only
 * when at least one row was removed.
 */
package com.valrotra.codex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.entity.Contact;
import com.valrotra.codex.entity.Loan;
import com.valrotra.codex.entity.NamedEntity;

import java.util.ArrayList;
import java.util.List;

public class LoanDAO extends CodexDataAccess {

    public LoanDAO(Context context) {
        super(context);
    }

    public LoanDAO(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    @Override
    public final int count() {
        return countRows("codex_loan");
    }

    @Override
    public final List<Long> queryNamed(NamedEntity entity) {
        // No lookup is made here; each call returns a new empty list.
        return new ArrayList<>();
    }

    private void fillLoans(List<Loan> loans, Cursor cursor) {
        final SQLiteDatabase database = getDatabase();
        // The ContactDAO gets this DAO's database object, so contact reads use the same database
        // as the loan cursor.
        final ContactDAO contactDAO = new ContactDAO(getContext(), database);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Loan loan = new Loan(cursor.getLong(0));
                loan.loadById(database);
                // A loan without a contact id, or whose contact fails to load, is still added,
                // just without a contact set.
                if (loan.getContactId() != null) {
                    Contact contact = new Contact(loan.getContactId());
                    if (contactDAO.loadEntity(contact)) {
                        loan.setContact(contact);
                    }
                }
                loans.add(loan);
            }
            cursor.close();
        }
    }

    public final List<Loan> listByBook(Long bookId) {
        List<Loan> loans = new ArrayList<>();
        // Matches the book's rows whose loan_active is "false", newest loan id first.
        final String selectClause = String.format("%1$s = ? AND %2$s = ?",
                "loan_book_id", "loan_active");
        final String orderBy = String.format("%1$s DESC", "loan_id");

        // bookId.toString() throws on a null id before any query runs.
        final String[] PARAMETERS = new String[] { bookId.toString(), Boolean.FALSE.toString() };
        final SQLiteDatabase database = getDatabase();
        final Cursor cursor = database.query("codex_loan", new String[]{ "loan_id" },
                selectClause, PARAMETERS, null, null, orderBy);

        fillLoans(loans, cursor);
        return loans;
    }

    public final Loan findActiveLoan(Long bookId) {
        Loan loan = null;
        final String selectClause = String.format("%1$s = ? AND %2$s = ?",
                "loan_book_id", "loan_active");

        final String[] PARAMETERS = new String[] { bookId.toString(), Boolean.TRUE.toString() };
        final SQLiteDatabase database = getDatabase();
        // Ascending by id, so if the book has several active rows, the one with the lowest id is
        // returned. The result is null when there is none.
        final Cursor cursor = database.query("codex_loan", new String[]{ "loan_id" }, selectClause,
                PARAMETERS, null, null, "loan_id");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                loan = new Loan(cursor.getLong(0));
                loan.loadById(database);
            }
            cursor.close();
        }
        return loan;
    }

    public final boolean deleteByBook(Long bookId) {
        final String deleteClause = String.format("%1$s = ?", "loan_book_id");
        final String[] PARAMETERS = new String[] { bookId.toString() };

        // amount stays 0 if delete throws. That failure and a book with no loans both return
        // false.
        int amount = 0;

        try {
            beginTransaction();
            amount = getDatabase().delete("codex_loan", deleteClause, PARAMETERS);
            commitTransaction();
        } catch (Exception e) {
            endTransaction();
        }

        return (amount > 0);
    }

    @Override
    public final List<Loan> findAll() {
        List<Loan> loans = new ArrayList<>();
        final SQLiteDatabase database = getDatabase();
        final Cursor cursor = database.query("codex_loan", new String[]{ "loan_id" }, null, null,
                null, null, "loan_id");

        fillLoans(loans, cursor);
        return loans;
    }

    public final List<Loan> listActive() {
        List<Loan> loans = new ArrayList<>();
        // Active loans of every book, oldest id first, each with its contact when one loads.
        final String selectClause = String.format("%1$s = ?", "loan_active");

        final String[] PARAMETERS = new String[] { Boolean.TRUE.toString() };
        final SQLiteDatabase database = getDatabase();
        final Cursor cursor = database.query("codex_loan", new String[]{ "loan_id" }, selectClause,
                PARAMETERS, null, null, "loan_id");

        fillLoans(loans, cursor);
        return loans;
    }

    public final boolean deleteAll() {
        int amount = 0;

        try {
            beginTransaction();
            // "1" as where clause makes delete() report the number of removed rows
            amount = getDatabase().delete("codex_loan", "1", null);
            commitTransaction();
        } catch (Exception e) {
            endTransaction();
        }

        // false covers both an already empty table and a delete that threw.
        return (amount > 0);
    }
}
