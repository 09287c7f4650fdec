package com.valrotra.codex.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.valrotra.codex.LoanAddActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.adapter.ListItem;
import com.valrotra.codex.adapter.LoanAdapter;
import com.valrotra.codex.database.ContactDAO;
import com.valrotra.codex.database.LoanDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Contact;
import com.valrotra.codex.entity.DatabaseEntity;
import com.valrotra.codex.entity.Loan;
import com.valrotra.codex.service.LoanAlertReceiver;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.utils.DateFormatter;
import com.valrotra.codex.utils.NameUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Tab showing the current loan of a book plus its loan history list. The host must implement
 * BookViewer. bookId and loanId are null until set or restored.
 */
public class BookLoanFragment extends SherlockListFragment implements BookAwareFragment {
private TextView loanContactView;
private TextView loanStartView;
private TextView loanDueView;
private Long bookId;
private Long loanId;
private DateFormatter dateFormatter;
private Preferences settings;
private BookViewer host;

/**
 * The instance is retained across activity recreation, so bookId and loanId survive a rotation.
 */
public BookLoanFragment() {
        // Retain the Fragment when the Activity is recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        }

/**
 * Loads the loan by loanId. If that load fails, falls back to the book's active loan. May return
 * null.
 */
private Loan findLoan(LoanDAO loanDAO) {
        Loan loan = new Loan(loanId);

        if (!loanDAO.loadEntity(loan)) {
        // Fall back to the current loan of the book.
        loan = loanDAO.findActiveLoan(bookId);
        }
        return loan;
        }

/**
 * Fills the current-loan views and adopts the found loan's id as loanId. The tab state is "1" with
 * a loan and "0" without. With no loan, the views keep their earlier text.
 */
private void refreshLoanView() {
        // Open database session.
        LoanDAO loanDAO = new LoanDAO(getSherlockActivity());

        Loan loan = findLoan(loanDAO);

        if (loan != null) {
        loanId = loan.getId();
        // The contact is built even for an unset id, so formatName always gets an object.
        Contact contact = new Contact(loan.getContactId());

        if (!DatabaseEntity.UNSET_ID.equals(loan.getContactId())) {
        // Shares the loan DAO's database, so this must run before loanDAO.close().
        ContactDAO contactDAO = new ContactDAO(getSherlockActivity(), loanDAO.getDatabase());

        if (contactDAO.loadEntity(contact)) {
        // Cache it for further use.
        loan.setContact(contact);
        }
        }
        loanContactView.setText(NameUtils.formatName(contact.getTitle(), contact.getSubtitle(), settings
        .isUseFirstName()));
        this.loanStartView.setText(dateFormatter.formatShortDate(loan.getLoanDate()));
        this.loanDueView.setText(dateFormatter.formatShortDate(loan.getDueDate()));
        }
        // Close database session.
        loanDAO.close();
        // Toggle loan tab state.
        host.setTabState(loan == null ? "0" : "1");
        }

/**
 * Retrieve all loan history available.
 */
private void refreshLoanList() {
        // Without a book id there is nothing to list, and the current adapter stays.
        if (bookId != null) {
        // Open database session.
        LoanDAO loanDAO = new LoanDAO(getSherlockActivity());
        // Get the loans.
        List<Loan> allLoans = loanDAO.listByBook(bookId);
        // Close database session.
        loanDAO.close();
        LayoutInflater inflater = (LayoutInflater) getSherlockActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
        List<ListItem> loanList = new ArrayList<ListItem>();

        // Transform into ListItems for the adapter.
        for (Loan loan : allLoans) {
        loanList.add(new ListItem(loan));
        }
        // Create the adapter for the history list.
        LoanAdapter loanAdapter = new LoanAdapter(getSherlockActivity(), loanList, inflater);

        getListView().setAdapter(loanAdapter);
        }
        }

@Override
public final void setBook(Book book) {
        // The book must not be null here, unlike in the details tab.
        this.bookId = book.getId();

        // The current loan is refreshed first, so loanId is settled before the list is rebuilt.
        this.refreshLoanView();
        this.refreshLoanList();
        }

@Override
public final String getTabId() {
        return "tabLoanView";
        }
@Override
public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Check if we're being restoring state, probably as tab.
        if (savedState != null) {
        // The containsKey checks are needed because getLong returns 0 for a missing key, and 0
        // would be taken as an id.
        if (savedState.containsKey("loanFragmentBook")) {
        this.bookId = savedState.getLong("loanFragmentBook");
        }
        if (savedState.containsKey("loanFragmentLoan")) {
        this.loanId = savedState.getLong("loanFragmentLoan");
        }
        }
        }

@Override
public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        switch (requestCode) {
        // 12289 is the request code used by the item_loan action to start LoanAddActivity.
        case 12289:
        // Loan activity has finished.
        if (resultCode == Activity.RESULT_OK) {
        // Set the current loan ID.
        if (data != null && data.hasExtra("loan_id")) {
        this.loanId = data.getLongExtra("loan_id", DatabaseEntity.UNSET_ID);
        }
        // Resynchronize current tab only.
        refreshLoanView();

        // Refresh action items.
        getSherlockActivity().invalidateOptionsMenu();
        }
        break;
        default:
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
        this.host = (BookViewer) activity;
        this.host.registerTab(this);
        } catch (ClassCastException e) {
        throw new ClassCastException(String.format("%1$s must implement BookViewer interface", activity
        .getClass().getName()));
        }
        }

@Override
public boolean onContextItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.item_clean_loans:
        // Open database session.
        LoanDAO loanDAO = new LoanDAO(getSherlockActivity());
        // Delete history events by book.
        loanDAO.deleteByBook(bookId);
        // Close database session.
        loanDAO.close();
        // Clean up our list view.
        refreshLoanList();
        break;

        case R.id.item_clean_all_loans:
        // Open database session.
        loanDAO = new LoanDAO(getSherlockActivity());
        // Delete all history.
        loanDAO.deleteAll();
        // Close database session.
        loanDAO.close();
        // Now clean up our list view.
        refreshLoanList();
        break;

        default:
        result = super.onContextItemSelected(item);
        }
        return result;
        }
@Override
public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        dateFormatter = new DateFormatter(getSherlockActivity());
        settings = new Preferences(getSherlockActivity());
        }

@Override
public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        switch (view.getId()) {
        // Only the history list gets the loan history context menu.
        case android.R.id.list:
        MenuInflater inflater = getSherlockActivity().getMenuInflater();
        inflater.inflate(R.menu.loan_history_menu, menu);
        break;
        }

        super.onCreateContextMenu(menu, view, menuInfo);
        }
@Override
public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        View layout = inflater.inflate(R.layout.fragment_book_loan_view, container, false);

        // Give access to views in XML.
        this.loanContactView = (TextView) layout.findViewById(R.id.textViewLoanContactName);
        this.loanStartView = (TextView) layout.findViewById(R.id.textViewLoanStartDate);
        this.loanDueView = (TextView) layout.findViewById(R.id.textViewLoanDueDate);

        return layout;
        }

@Override
public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
        boolean result = true;

        switch (item != null ? item.getItemId() : 0) {
        case R.id.item_loan:
        Intent activityIntent = new Intent(getSherlockActivity(), LoanAddActivity.class);
        // Pass the current book ID.
        activityIntent.putExtra("book_id", bookId.longValue());
        startActivityForResult(activityIntent, 12289);
        break;

        case R.id.item_return:
        // Open database session.
        LoanDAO loanDAO = new LoanDAO(getSherlockActivity());

        // Without a known loan id nothing is returned, but the database is still closed and the
        // list refreshed.
        if (loanId != null) {
        // Find loan and update.
        Loan loan = findLoan(loanDAO);

        if (loan != null) {
        loan.setReturnDate(Calendar.getInstance().getTime());
        loan.setActive(false);

        if (loanDAO.updateEntity(loan)) {
        // This shadows the field. It can differ from the field when findLoan fell back to the
        // active loan.
        Long loanId = loan.getId();
        // Remove notification IF necessary.
        Intent intent = new Intent(getSherlockActivity(), LoanAlertReceiver.class);
        intent.putExtra("loan_id", loanId.longValue());
        intent.putExtra("book_id", bookId.longValue());

        // The alarm is matched by this request code and the intent's class, not by its extras.
        // FLAG_NO_CREATE yields null when no such alarm exists, so only an existing one is
        // cancelled. Ids beyond int range are truncated by intValue.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getSherlockActivity(), loanId
        .intValue(), intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null) {
        AlarmManager alarmManager = (AlarmManager) getSherlockActivity().getSystemService(
        Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
        }
        // Cleanup and reset the tab. The returned loan is no longer the current one.
        this.loanId = null;
        loanContactView.setText(R.string.loan_not_loaned);
        loanStartView.setText(R.string.loan_not_loaned);
        loanDueView.setText(R.string.loan_none_due_date);
        // Toggle the tab button off.
        host.setTabState("0");
        // Refresh action items.
        getSherlockActivity().invalidateOptionsMenu();
        // We just returned a loan so let the app know.
        getSherlockActivity().setResult(2);
        // We just returned a loan so let the user know.
        Toast.makeText(getSherlockActivity(), R.string.loan_returned, Toast.LENGTH_LONG).show();
        } else {
        host.showErrorDialog(R.string.error, R.string.loan_not_returned, "noReturnLoanDialog");
        }
        }
        }
        // Close database session.
        loanDAO.close();

        // Clean up our list view.
        refreshLoanList();
        break;

        default:
        result = super.onOptionsItemSelected(item);
        }
        return result;
        }
@Override
public void onSaveInstanceState(final Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // Set the current list.
        if (bookId != null) {
        // Each value is written only when non-null, which matches the containsKey checks on
        // restore.
        savedState.putLong("loanFragmentBook", bookId);
        }
        // Set the current loan if there is one.
        if (loanId != null) {
        savedState.putLong("loanFragmentLoan", loanId);
        }
        }

@Override
public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        // Let the viewer know we're ready with our views and data.
        if (host != null) {
        host.onTabReady(this);
        }
        getListView().setTextFilterEnabled(true);
        // Makes the history list the target of onCreateContextMenu.
        registerForContextMenu(getListView());
        }
}
