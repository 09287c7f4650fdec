/*
 * Collects a borrower and an optional due date for lending the book whose id arrives as "book_id",
 * then stores a Loan and, if asked, schedules a reminder alarm. The borrower comes from typed
 * text, the phone's contacts or the app's own contact list, and resolveContact turns the name
 * field into a Contact at save time. The due date is built in two steps: the date dialog reports
 * to onDateSet, which opens the time dialog that reports to onTimeSet. On save, a new contact and
 * the loan are written in one transaction, and on success the loan id is returned to the caller.
 * Date parts, due date, book id and contact survive recreation through the instance bundle.
 */
package com.valrotra.codex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.database.ContactDAO;
import com.valrotra.codex.database.LoanDAO;
import com.valrotra.codex.entity.Contact;
import com.valrotra.codex.entity.DatabaseEntity;
import com.valrotra.codex.entity.Loan;
import com.valrotra.codex.service.LoanAlertReceiver;
import com.valrotra.codex.ui.dialog.DateDialog;
import com.valrotra.codex.ui.dialog.DialogResultListener;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.ui.dialog.TabPage;
import com.valrotra.codex.utils.DateFormatter;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.NameUtils;
import com.valrotra.codex.utils.PickerMode;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LoanAddActivity extends SherlockFragmentActivity implements TabPage, DialogResultListener {
    private EditText nameEdit;
    private CheckBox reminderCheckBox;
    private TextView dueDateText;
    ImageButton pickContactButton;
    ImageButton pickDateButton;
    LinearLayout dueDateLayout;

    /**
     * These latches make onDateSet and onTimeSet act once each. The date button clears them before
     * each pick.
     */
    boolean datePending;
    boolean timePending;

    /**
     * Clearing the date latch lets the next onDateSet take effect.
     */
    static void resetDateState(final LoanAddActivity activity) {
        activity.datePending = false;
    }

    /**
     * Clearing the time latch lets the next onTimeSet build a new due date.
     */
    static void resetTimeState(final LoanAddActivity activity) {
        activity.timePending = false;
    }

    /**
     * With no due date, a save with the reminder box checked is refused with the no-date message;
     * unchecked, the loan is saved without a due date and no alarm.
     */
    static void clearDueDate(final LoanAddActivity activity) {
        activity.dueDate = null;
    }

    private LoanDAO loanDao;
    private ContactDAO contactDao;

    private DateFormatter dateFormatter;
    private Preferences preferenceStore;

    /**
     * Full due date and time, or null when none is chosen; it is set only in onTimeSet, restored
     * from state, or cleared by clearDueDate.
     */
    Calendar dueDate;

    private Long bookId;

    /**
     * Date parts kept between onDateSet and onTimeSet and passed unchanged to GregorianCalendar,
     * whose month field is zero-based.
     */
    private int selectedYear;

    private int selectedMonth;

    private int selectedDay;

    /**
     * Contact last picked or built; resolveContact compares it with the name field to decide
     * whether it can be reused at save time.
     */
    private Contact contact;

    /**
     * Shows the formatted due date, or the fixed no-due-date string when none is set.
     */
    final void updateDueDateText() {
        if (dueDate != null) {
            dueDateText.setText(dateFormatter.formatDate(dueDate.getTime()));
        }
        else {
            dueDateText.setText(R.string.loan_no_due_date);
        }
    }

    /**
     * A null contact clears both the field and the held contact, so a later save builds a contact
     * from whatever text is typed.
     */
    private void showContact(final Contact c) {
        if (c != null) {
            nameEdit.setText(NameUtils.formatName(c.getTitle(), c.getSubtitle(), preferenceStore.isUseFirstName()));
            contact = c;
        }
        else {
            nameEdit.setText(null);
            contact = null;
        }
    }

    /**
     * Reuses the held contact only while its code equals the current field text. The comparison
     * uses getCode, while showContact fills the field from title and subtitle, so reuse needs
     * those two strings to match. With no held contact, createNew stays true and the text is
     * parsed. With a held contact whose code is null, any non-null text makes a new contact, and
     * null text keeps the old one.
     */
    private Contact resolveContact() {
        final String screenName = StringUtils.getText(nameEdit);
        boolean createNew = true;
        if (contact != null) {
            final String originalName = contact.getCode();
            createNew = originalName == null ? screenName != null : !originalName.equals(screenName);
        }
        if (!createNew) {
            return contact;
        }
        // A null result replaces the held contact with null, and the loan is then saved without a
        // contact.
        contact = (Contact) EntityUtils.parseNamePair(screenName, preferenceStore.isUseFirstName(), Contact.class);
        if (contact != null) {
            contact.setPhonebookId("none");
            contact.setType("CodexContact");
        }
        return contact;
    }

    @Override
    public final void onTimeSet(final int hourOfDay, final int minute) {
        // Only the first callback after the latch is cleared is used; repeats are ignored.
        if (!timePending) {
            timePending = true;
            dueDate = new GregorianCalendar(selectedYear, selectedMonth, selectedDay, hourOfDay, minute);
            updateDueDateText();
        }
    }

    @Override
    public final void onDialogResult(final DialogInterface dialog, final int which, final int id, final String tag) {
        // Only dialog id 1 is handled: choice 0 opens the system contact picker under request code
        // 2, and any other choice opens the app's own contact list under request code 1, passing
        // the contact resolved from the field.
        if (id == 1) {
            if (which == 0) {
                final Intent phoneBookPick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(phoneBookPick, 2);
            }
            else {
                final Contact sourceContact = resolveContact();
                final Intent codexPick = EntityUtils.createPickIntent(this, sourceContact, PickerMode.CONTACT);
                startActivityForResult(codexPick, 1);
            }
            dialog.dismiss();
        }
    }

    @Override
    public final void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth, final int dialogId) {
        // Stores the chosen date and opens the time dialog; onTimeSet then combines the two into
        // dueDate.
        if (!datePending) {
            datePending = true;
            selectedYear = year;
            selectedMonth = monthOfYear;
            selectedDay = dayOfMonth;
            DateDialog.show(getSupportFragmentManager(), "selectTimeDialog");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // This local shadows the field and stays null when nothing usable comes back, so
        // showContact then clears the name.
        Contact contact = null;
        switch (requestCode) {
            // Request 1 is the app's own list; a RESULT_OK with no extra comes from its empty
            // entry at position 0 and clears the borrower.
            case 1:
                if (resultCode == RESULT_OK) {
                    if ((data != null) && data.hasExtra("singleSelectedEntity")) {
                        contact = data.getParcelableExtra("singleSelectedEntity");
                    }
                    showContact(contact);
                }
                break;

            // Request 2 is the system picker; the first row of the returned URI gives "_id" and
            // "display_name", which become a contact tagged "PhoneBook" with that phone-book id.
            case 2:
                if (resultCode == RESULT_OK) {
                    final Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                    if ((cursor != null) && cursor.moveToFirst()) {
                        final String id = cursor.getString(cursor.getColumnIndex("_id"));
                        final String name = cursor.getString(cursor.getColumnIndex("display_name"));
                        contact = (Contact) EntityUtils.parseNamePair(name, preferenceStore.isUseFirstName(), Contact.class);
                        if (contact != null) {
                            contact.setPhonebookId(id);
                            contact.setType("PhoneBook");
                        }
                    }
                    showContact(contact);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_loan_add);
        nameEdit = (EditText) findViewById(R.id.editTextName);
        reminderCheckBox = (CheckBox) findViewById(R.id.checkBoxReminder);
        dueDateText = (TextView) findViewById(R.id.textViewDueDate);
        pickContactButton = (ImageButton) findViewById(R.id.imageButtonPickContact);
        pickDateButton = (ImageButton) findViewById(R.id.imageButtonDate);
        dueDateLayout = (LinearLayout) findViewById(R.id.linearLayoutDueDate);
        dueDateLayout.setVisibility(View.GONE);
        // Each listener receives this activity so it can act on its fields and helpers.
        pickContactButton.setOnClickListener(new LoanAddContactPickClickListener(this));
        pickDateButton.setOnClickListener(new LoanAddDateClickListener(this));
        reminderCheckBox.setOnCheckedChangeListener(new LoanAddCheckedChangeListener(this));
        loanDao = new LoanDAO(this);
        // The contact DAO is built on the loan DAO's database, so the contact insert on save runs
        // on the same database where loanDao begins its transaction.
        contactDao = new ContactDAO(this, loanDao.getDatabase());
        dateFormatter = new DateFormatter(this);
        preferenceStore = new Preferences(this);
        final Bundle extras = getIntent().getExtras();
        // Without the extra, bookId stays null.
        if ((extras != null) && extras.containsKey("book_id")) {
            bookId = extras.getLong("book_id");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only loanDao is closed; contactDao works on the database obtained from it.
        loanDao.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = 0;
        boolean result;
        if (item != null) {
            id = item.getItemId();
        }
        switch (id) {
            case android.R.id.home:
                final Intent main = new Intent(this, CodexActivity.class);
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                result = true;
                break;
            case R.id.item_save:
                // Checks run in order and the first failure shows its message and keeps the screen
                // open: empty name, reminder without a due date, then a due date not strictly
                // after now. A due date equal to the current millisecond is rejected.
                if (StringUtils.isEmpty(StringUtils.getText(nameEdit))) {
                    MessageDialog.show(getString(R.string.error), getString(R.string.loan_no_name), getSupportFragmentManager(), "noContactNameDialog");
                }
                else if (reminderCheckBox.isChecked() && (dueDate == null)) {
                    MessageDialog.show(getString(R.string.error), getString(R.string.loan_no_date), getSupportFragmentManager(), "noDateDialog");
                }
                else if ((dueDate != null) && (dueDate.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis())) {
                    MessageDialog.show(getString(R.string.error), getString(R.string.loan_bad_date), getSupportFragmentManager(), "badDateDialog");
                }
                else {
                    loanDao.beginTransaction();
                    boolean saved = true;
                    final Contact loanContact = resolveContact();
                    // Only a contact whose id is still UNSET_ID is inserted; a contact that
                    // already has an id is linked as it is.
                    if (loanContact != null && DatabaseEntity.UNSET_ID.equals(loanContact.getId())) {
                        saved &= contactDao.saveEntity(loanContact);
                    }
                    final Loan loan = new Loan();
                    loan.setActive(Boolean.TRUE);
                    loan.setBookId(bookId);
                    if (dueDate != null) {
                        loan.setDueDate(dueDate.getTime());
                    }
                    loan.setLoanDate(Calendar.getInstance().getTime());
                    loan.setReminder(reminderCheckBox.isChecked());
                    if (loanContact != null) {
                        loan.setContact(loanContact);
                        loan.setContactId(loanContact.getId());
                    }
                    // Because &= does not short-circuit, the loan insert runs even after a failed
                    // contact insert; either failure leads to endTransaction without
                    // commitTransaction.
                    saved &= loanDao.saveEntity(loan);
                    if (saved) {
                        loanDao.commitTransaction();
                    }
                    else {
                        loanDao.endTransaction();
                    }
                    if (saved) {
                        final Long id1 = loan.getId();
                        if (reminderCheckBox.isChecked() && (dueDate != null)) {
                            final Intent alertIntent = new Intent(this, LoanAlertReceiver.class);
                            alertIntent.putExtra("loan_id", id1.longValue());
                            alertIntent.putExtra("book_id", bookId.longValue());
                            // The loan id serves as the request code, so each loan gets its own
                            // pending broadcast instead of replacing another loan's alarm.
                            final PendingIntent sippi = PendingIntent.getBroadcast(this, id1.intValue(), alertIntent, 0);
                            final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            // RTC fires at wall-clock time without waking a sleeping device.
                            am.set(AlarmManager.RTC, dueDate.getTimeInMillis(), sippi);
                        }
                        Toast.makeText(this, R.string.loan_saved, Toast.LENGTH_LONG).show();
                        final Intent data = new Intent();
                        data.putExtra("loan_id", loan.getId());
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    else {
                        MessageDialog.show(getString(R.string.error), getString(R.string.loan_not_saved), getSupportFragmentManager(), "noSaveLoanDialog");
                    }
                }
                result = true;
                break;

            case R.id.item_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The date parts are restored even when no due date was set, since onSaveInstanceState
        // writes them on every call.
        bookId = savedInstanceState.getLong("bookIDKey");
        selectedYear = savedInstanceState.getInt("selectedYearKey");
        selectedMonth = savedInstanceState.getInt("selectedMonthKey");
        selectedDay = savedInstanceState.getInt("selectedDayKey");
        // The due-date key exists only when a date was set, so the text is refreshed only then.
        if (savedInstanceState.containsKey("selectedDateKey")) {
            dueDate = (Calendar) savedInstanceState.getSerializable("selectedDateKey");
            updateDueDateText();
        }
        contact = savedInstanceState.getParcelable("contactKey");
    }

    @Override
    protected void onSaveInstanceState(final Bundle save) {
        save.putLong("bookIDKey", bookId);
        if (dueDate != null) {
            save.putSerializable("selectedDateKey", dueDate);
        }
        save.putInt("selectedYearKey", selectedYear);
        save.putInt("selectedMonthKey", selectedMonth);
        save.putInt("selectedDayKey", selectedDay);
        // Written even when null, so the restored contact is null in that case.
        save.putParcelable("contactKey", contact);
        super.onSaveInstanceState(save);
    }

}
