/*
 * Renders loan rows from ListItems built around a Loan persistent entity. Each row shows the
 * contact's formatted name and, for returned loans, the return date. Rows are recycled through a
 * LoanViewHolder tag, and the name order and date format come from helpers created once in the
 * constructor.
 */
package com.valrotra.codex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrotra.codex.R;
import com.valrotra.codex.entity.Contact;
import com.valrotra.codex.entity.Loan;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.utils.DateFormatter;
import com.valrotra.codex.utils.NameUtils;

import java.util.List;

public final class LoanAdapter extends BaseListAdapter {

	private final Preferences settings;

	private final DateFormatter dateFormatter;

	public LoanAdapter(final Context context, final List objects,
			final LayoutInflater inflater) {
		super(context, R.layout.list_item_loan, R.id.textViewName, objects,
				inflater);
		settings = new Preferences(context);
		dateFormatter = new DateFormatter(context);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// Each element must be a ListItem whose persistent entity is a Loan, because the cast
		// below depends on it.
		final ListItem item = (ListItem) getItem(position);

		View view;
		if (convertView == null) {
			view = getInflater().inflate(R.layout.list_item_loan, null);

			final LoanViewHolder viewHolder = new LoanViewHolder();
			viewHolder.nameView = (TextView) view
					.findViewById(R.id.textViewName);
			viewHolder.dateView = (TextView) view
					.findViewById(R.id.textViewDate);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		final Loan loan = (Loan) item.getPersistentEntity();
		final LoanViewHolder holder = (LoanViewHolder) view.getTag();

		// A loan without a contact shows no name.
		if (loan.getContact() != null) {
			final Contact contact = loan.getContact();
			holder.nameView.setText(NameUtils.formatName(contact.getTitle(),
					contact.getSubtitle(), settings.isUseFirstName()));
		} else {
			// Setting the text to null clears the name left over from the loan this recycled row
			// showed before.
			holder.nameView.setText(null);
		}

		// Only returned loans get a date line, built from the loan_returned_in string with the
		// formatted date; the others show none.
		if (loan.getReturnDate() != null) {
			holder.dateView.setText(getContext().getString(
					R.string.loan_returned_in,
					dateFormatter.formatDate(loan.getReturnDate())));
		} else {
			// Cleared for the same reason, so a recycled row never keeps the date of an earlier
			// loan.
			holder.dateView.setText(null);
		}

		return view;
	}

}
