/*
 * Turns a loan's due-date alarm into a notification. It loads the book and looks up the loan among
 * the active loans, then builds a notification that opens the book screen. Both lookups run before
 * the database is closed, so everything after that works only on the loaded objects.
 */
package com.valrotra.codex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valrotra.codex.BookViewActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.database.LoanDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Loan;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.utils.NameUtils;

/**
 * Receives the alarm of a loan's due date ("loan_id", "book_id") and posts a notification naming
 * the book and the borrower, which opens the book. A returned or deleted loan posts nothing.
 */
public class LoanAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long loanId = intent.getLongExtra("loan_id", -1);
        long bookId = intent.getLongExtra("book_id", -1);
        BookDAO bookDao = new BookDAO(context);
        Book book = bookDao.findBasic(bookId);
        // Reuses the database already opened by the book DAO instead of opening another.
        LoanDAO loanDao = new LoanDAO(context, bookDao.getDatabase());
        Loan loan = null;
        // Only active loans are searched, so a returned loan leaves loan null. The loop keeps
        // scanning after a match.
        for (Loan active : loanDao.listActive()) {
            if (active.getId() == loanId) {
                loan = active;
            }
        }
        bookDao.close();
        if (book == null || loan == null) {
            return;
        }
        // A loan without a contact shows an empty borrower name.
        String borrower = loan.getContact() == null ? "" : NameUtils.formatName(loan.getContact().getTitle(),
                loan.getContact().getSubtitle(), new Preferences(context).isUseFirstName());

        Intent view = new Intent(context, BookViewActivity.class);
        view.putExtra("book_id", bookId);
        // A receiver's context has no activity task, so starting an activity from it needs a new
        // task.
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification must name a channel. Creating a channel whose id already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("loans",
                    context.getString(R.string.loan_alert_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "loans");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.loan_alert_title))
                .setContentText(context.getString(R.string.loan_alert_message, book.getTitle(), borrower))
                .setContentIntent(PendingIntent.getActivity(context, (int) loanId, view, 0))
                .setAutoCancel(true);
        // A second alarm for the same loan replaces its earlier notification instead of adding
        // another.
        manager.notify((int) loanId, builder.build());
    }
}
