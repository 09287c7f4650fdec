/*
 * Shows a list of import, export and other actions and starts the activity behind the tapped
 * entry. The caller's extras daoClass, singleSelectedEntity, menuOptionFlag and searchTermKey are
 * read in onCreate. They are kept across re-creation through the instance state and passed on to
 * every started activity. The started activity gets FLAG_ACTIVITY_FORWARD_RESULT, so its result
 * goes to whoever started this screen. Home returns to CodexActivity.
 */
package com.valrotra.codex.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.codex.CodexActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.adapter.MenuAdapter;
import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.adapter.MenuEntry;
import com.valrotra.codex.entity.NamedEntity;

public class ManageActivity extends SherlockListActivity {

	/**
	 * Entries with a null target class start nothing when clicked. These three separator entries
	 * use Integer.MIN_VALUE in place of an icon.
	 */
	private static final MenuEntry[] MENU_ITEMS = new MenuEntry[] {
		new MenuEntry(R.string.separator_import, Integer.MIN_VALUE, null),
		new MenuEntry(R.string.menu_import_csv, R.drawable.ic_menu_import_csv, ImportCsvActivity.class),
		new MenuEntry(R.string.menu_import_xml, R.drawable.ic_menu_import_xml, ImportXmlActivity.class),
		new MenuEntry(R.string.menu_import_ris, R.drawable.ic_menu_import_ris, ImportRisActivity.class),
		new MenuEntry(R.string.separator_export, Integer.MIN_VALUE, null),
		new MenuEntry(R.string.menu_export_csv, R.drawable.ic_menu_export_csv, ExportCsvActivity.class),
		new MenuEntry(R.string.menu_export_xml, R.drawable.ic_menu_export_xml, ExportXmlActivity.class),
		new MenuEntry(R.string.menu_export_ris, R.drawable.ic_menu_export_ris, ExportRisActivity.class),
		new MenuEntry(R.string.tab_book_other, Integer.MIN_VALUE, null),
		new MenuEntry(R.string.menu_import_cover, R.drawable.ic_menu_find_covers, FindCoversActivity.class),
	};
	
	private Class daoClass;
	private NamedEntity singleSelectedEntity;
	/**
	 * Stays NONE without extras. If extras exist but lack this key, getSerializable gives null and
	 * replaces NONE.
	 */
	private FilterType menuOptionFlag = FilterType.NONE;
	/**
	 * Only filled for SEARCH, otherwise null, and it is forwarded either way.
	 */
	private String searchTermKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			daoClass = (Class)extras.getSerializable("daoClass");
			singleSelectedEntity = (NamedEntity)extras.getParcelable("singleSelectedEntity");
			menuOptionFlag = (FilterType)extras.getSerializable("menuOptionFlag");
			// The search term is read only for the SEARCH filter.
			if (menuOptionFlag == FilterType.SEARCH) {
				searchTermKey = extras.getString("searchTermKey");
			}
		}

		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		setListAdapter(new MenuAdapter(this, MENU_ITEMS, layoutInflater));

		getListView().setTextFilterEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		MenuEntry item = (MenuEntry)((MenuAdapter)l.getAdapter()).getItem(position);

		// Separator entries have no target and are ignored.
		if (item.getTargetClass() != null) {
			Intent activity = new Intent(this, item.getTargetClass());
			// The started activity's result skips this screen and reaches this screen's caller.
			activity.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

			activity.putExtra("daoClass", daoClass);
			// The cast selects the Parcelable overload of putExtra; a null entity is passed as
			// null.
			activity.putExtra("singleSelectedEntity", (Parcelable)singleSelectedEntity);
			activity.putExtra("menuOptionFlag", menuOptionFlag);
			activity.putExtra("searchTermKey", searchTermKey);

			startActivity(activity);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These four values are saved so that a re-created screen forwards the same context.
		outState.putSerializable("daoClass", daoClass);
		outState.putParcelable("singleSelectedEntity", singleSelectedEntity);
		outState.putSerializable("menuOptionFlag", menuOptionFlag);
		outState.putString("searchTermKey", searchTermKey);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// This runs after onCreate, so saved values replace what onCreate read from the intent.
		daoClass = (Class)savedInstanceState.getSerializable("daoClass");
		singleSelectedEntity = (NamedEntity)savedInstanceState.getParcelable("singleSelectedEntity");
		menuOptionFlag = (FilterType)savedInstanceState.getSerializable("menuOptionFlag");
		searchTermKey = savedInstanceState.getString("searchTermKey");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item != null ? item.getItemId() : 0) {
			case android.R.id.home:
				Intent intent = new Intent(this, CodexActivity.class);
	            // CLEAR_TOP returns to an existing CodexActivity and clears the activities above
	            // it instead of stacking a new one.
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            handled = true;
	            break;
	            
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
	
		return handled;
	}
}
