/*
 * Follows a book's loan through the detail screen's loan tab. The tests cover lending to a contact
 * from the phone book or from the app's own list, an optional reminder alarm and the notification
 * it raises, returning the book, and clearing the loan history. Each screen is built from the
 * intent the previous one recorded, and results go back by replaying them on the caller's shadow,
 * as the system would. Menus are driven through onMenuItemSelected followed by idling the main
 * looper. The controller of the last loan tab is kept in a field so the first test can recreate
 * the activity.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.database.ContactDAO;
import com.valrotra.codex.database.LoanDAO;
import com.valrotra.codex.entity.Contact;
import com.valrotra.codex.entity.Loan;
import com.valrotra.codex.service.LoanAlertReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class LoanTest {

    /**
     * Reads the shown text of a view by id; the view must be a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Selects an options item as if from the action bar, then lets posted work run so that any
     * dialog or result it causes is ready to check.
     */
    private static void menu(Activity activity, int item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(item));
        TestLibrary.idle();
    }

    /**
     * Presses the positive button of an AlertDialog, which DatePickerDialog and TimePickerDialog
     * both are, then idles.
     */
    private static void ok(android.app.Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestLibrary.idle();
    }

    /**
     * Controller of the screen most recently opened by loanTab, kept so the test can recreate it
     * as on a rotation.
     */
    private ActivityController<BookViewActivity> controller;

    /**
     * Opens the detail screen for the book id and turns the pager to page 2, the loan tab, idling
     * so that its fragment exists before its views are read.
     */
    private BookViewActivity loanTab(Context context, Long bookId) {
        controller = Robolectric.buildActivity(BookViewActivity.class,
                new Intent(context, BookViewActivity.class).putExtra("book_id", bookId.longValue())).setup();
        BookViewActivity view = controller.get();
        ((ViewPager) view.findViewById(R.id.pager)).setCurrentItem(2);
        TestLibrary.idle();
        return view;
    }

    /**
     * Looks for the list id only inside the parent of the loan contact name view, so the list
     * found is the one beside it in the loan tab.
     */
    private static ListView history(Activity view) {
        return (ListView) ((View) view.findViewById(R.id.textViewLoanContactName).getParent())
                .findViewById(android.R.id.list);
    }

    @Test
    public void aBookIsLentWithAReminderThatFiresAndIsReturnedIntoTheHistory() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Long bookId = TestLibrary.save(context, TestLibrary.book("Dune", "Frank Herbert", "Chilton"));
        // Puts a phone contact in place for the phone-book pick below.
        TestProvider.contact("Ann Lee", "+15550100");
        BookViewActivity view = loanTab(context, bookId);
        assertEquals(context.getString(R.string.loan_not_loaned), text(view, R.id.textViewLoanContactName));

        menu(view, R.id.item_loan);
        Intent lendIntent = shadowOf(view).getNextStartedActivityForResult().intent;
        LoanAddActivity lend = Robolectric.buildActivity(LoanAddActivity.class, lendIntent).setup().get();
        // Saving without a name shows a message dialog and saves nothing.
        menu(lend, R.id.item_save);
        assertEquals(context.getString(R.string.loan_no_name),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        lend.findViewById(R.id.imageButtonPickContact).performClick();
        TestLibrary.idle();
        // Item 0 of the picker opens the phone book; lendAndReturn uses item 1, the app's own
        // contact list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        TestLibrary.idle();
        Intent phoneBook = shadowOf(lend).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, phoneBook.getAction());
        // Replays the phone-book result with a contact URI, and the name field is filled from that
        // contact.
        shadowOf(lend).receiveResult(phoneBook, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5")));
        assertEquals("Ann Lee", text(lend, R.id.editTextName));

        ((CheckBox) lend.findViewById(R.id.checkBoxReminder)).setChecked(true);
        // With the reminder ticked, saving without a date is refused with its own message.
        menu(lend, R.id.item_save);
        assertEquals(context.getString(R.string.loan_no_date),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Next year keeps the chosen date in the future whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        lend.findViewById(R.id.imageButtonDate).performClick();
        TestLibrary.idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March because DatePickerDialog months count from zero, so the due date must
        // show as 14/03.
        date.updateDate(year, 2, 14);
        ok(date);
        // Confirming the date opens the time picker at once.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        ok(time);
        menu(lend, R.id.item_save);

        assertEquals(Activity.RESULT_OK, shadowOf(lend).getResultCode());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set for exactly the chosen date and time in the default time zone.
        assertEquals(new GregorianCalendar(year, 2, 14, 18, 30).getTimeInMillis(), alarm.triggerAtTime);
        // Hands the lend screen's result back to the detail screen, which refreshes the loan tab
        // from it.
        shadowOf(view).receiveResult(lendIntent, Activity.RESULT_OK, shadowOf(lend).getResultIntent());
        assertEquals("Ann Lee", text(view, R.id.textViewLoanContactName));
        assertEquals("14/03/" + year + " 18:30", text(view, R.id.textViewLoanDueDate));
        BookDAO dao = new BookDAO(context);
        assertEquals(1, dao.countOnLoan());
        dao.close();

        // The alarm goes off.
        new LoanAlertReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification names both the book and the borrower.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.loan_alert_message, "Dune", "Ann Lee"),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the detail screen for this book through the "book_id"
        // extra.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BookViewActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(bookId.longValue(), opens.getLongExtra("book_id", 0));

        // Returning cancels the alarm, sets result code 2 and moves the loan into the history
        // list.
        menu(view, R.id.item_return);
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(2, shadowOf(view).getResultCode());
        assertEquals(context.getString(R.string.loan_not_loaned), text(view, R.id.textViewLoanContactName));
        assertEquals(Arrays.asList("Ann Lee"), TestLibrary.texts(history(view), R.id.textViewName));
        dao = new BookDAO(context);
        assertEquals(0, dao.countOnLoan());
        dao.close();
        // A fired alarm of a returned loan tells nothing.
        new LoanAlertReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        // The count stays at the one notification raised before the return.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Turned round, the tab still shows the book as returned.
        view = controller.recreate().get();
        // Idles so that the recreated pager restores its pages before the tab is read.
        TestLibrary.idle();
        assertEquals(context.getString(R.string.loan_not_loaned), text(view, R.id.textViewLoanContactName));
    }

    /**
     * Lends the book to the contact picked from the app's own list, without a reminder, and
     * returns it.
     */
    private void lendAndReturn(Context context, Long bookId, int contactRow) {
        BookViewActivity view = loanTab(context, bookId);
        menu(view, R.id.item_loan);
        Intent lendIntent = shadowOf(view).getNextStartedActivityForResult().intent;
        LoanAddActivity lend = Robolectric.buildActivity(LoanAddActivity.class, lendIntent).setup().get();
        lend.findViewById(R.id.imageButtonPickContact).performClick();
        TestLibrary.idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        TestLibrary.idle();
        Intent pick = shadowOf(lend).getNextStartedActivityForResult().intent;
        NamedEntityListActivity contacts = Robolectric.buildActivity(NamedEntityListActivity.class, pick).setup().get();
        // The given row of the app's contact list is clicked, and the list's own result code and
        // intent are replayed into the lend screen unchanged.
        contacts.getListView().performItemClick(null, contactRow, contactRow);
        shadowOf(lend).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        menu(lend, R.id.item_save);
        shadowOf(view).receiveResult(lendIntent, Activity.RESULT_OK, shadowOf(lend).getResultIntent());
        menu(view, R.id.item_return);
    }

    @Test
    public void loansWithoutAReminderSetNoAlarmAndTheHistoryIsCleared() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Long dune = TestLibrary.save(context, TestLibrary.book("Dune", "Frank Herbert", "Chilton"));
        Long emma = TestLibrary.save(context, TestLibrary.book("Emma", "Jane Austen", "Murray"));
        // A contact stored only in the app, with no real phone-book entry, so that it appears in
        // the app's own contact list.
        Contact bob = new Contact();
        bob.setCode("Bob Ray");
        bob.setTitle("Bob");
        bob.setSubtitle("Ray");
        bob.setType("CodexContact");
        bob.setPhonebookId("none");
        ContactDAO contactDAO = new ContactDAO(context);
        contactDAO.insertEntity(bob);
        contactDAO.close();

        // Lends the first book twice and the second once, each time to the contact at row 1 of the
        // app's list.
        lendAndReturn(context, dune, 1);
        lendAndReturn(context, dune, 1);
        lendAndReturn(context, emma, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // None of these loans had a reminder, so no alarm was left behind.
        assertNull(alarms.getNextScheduledAlarm());

        // A loan kept from an older library, with neither its contact nor a return date.
        Loan kept = new Loan();
        kept.setBookId(dune);
        // 999 is not a stored contact and no due date is set, so the history row has nothing to
        // show for this loan.
        kept.setContactId(999L);
        kept.setActive(false);
        kept.setLoanDate(new GregorianCalendar(2010, 0, 1).getTime());
        LoanDAO loanDAO = new LoanDAO(context);
        loanDAO.insertEntity(kept);
        loanDAO.close();

        BookViewActivity view = loanTab(context, dune);
        // The history lists the loan with no contact first, with an empty name, and then the two
        // returned loans.
        assertEquals(Arrays.asList("", "Bob Ray", "Bob Ray"), TestLibrary.texts(history(view), R.id.textViewName));
        // Its row, recycled from a returned loan's, shows none of that loan.
        ListView list = history(view);
        // Builds row 0 by reusing the view made for row 1, so any name or date that row 1 left
        // behind would show here unless the adapter clears it.
        View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals("", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.textViewDate)).getText().toString());
        // Cleaning the loans empties only this book's history, since the second book still has its
        // one loan afterwards.
        fragmentOf(view).onContextItemSelected(new RoboMenuItem(R.id.item_clean_loans));
        assertEquals(0, history(view).getAdapter().getCount());
        view = loanTab(context, emma);
        assertEquals(1, history(view).getAdapter().getCount());
        // The other clean item empties the second book's remaining history as well.
        fragmentOf(view).onContextItemSelected(new RoboMenuItem(R.id.item_clean_all_loans));
        assertEquals(0, history(view).getAdapter().getCount());
    }

    /**
     * A FragmentStatePagerAdapter hands back the fragment it already holds for a page, so this
     * reaches the live loan-tab fragment and not a new one.
     */
    private static Fragment fragmentOf(BookViewActivity view) {
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter())
                .instantiateItem(pager, 2);
    }
}
