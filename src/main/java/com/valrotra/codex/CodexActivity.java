/*
 * Entry screen that shows the main menu only once the licence agreement has been accepted. The
 * public static menuItems table lists the menu in display order. Header rows split it into four
 * groups, and each other row names the activity to open, with a FilterType for the book lists, a
 * PickerMode for the entity lists, or neither. onCreate reads the acceptance from Preferences and
 * then either sets the screen_main layout at once or shows the agreement dialog.
 * CodexLicenceClickListener calls showMenu after acceptance, so the layout is set on either path.
 */
package com.valrotra.codex;

import android.app.AlertDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.adapter.MenuEntry;
import com.valrotra.codex.manage.ManageActivity;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.utils.PickerMode;

/**
 * The main screen: the menu of CodexListFragment, shown once the licence agreement is accepted.
 */
public class CodexActivity extends SherlockFragmentActivity {

    /**
     * The main menu. Rows with Integer.MIN_VALUE as icon are group headers.
     */
    public static MenuEntry[] menuItems = new MenuEntry[] {
        new MenuEntry(R.string.separator_books, Integer.MIN_VALUE, null),
        new MenuEntry(BooksListActivity.class),
        new MenuEntry(R.string.menu_favorites, R.drawable.ic_menu_favorites, BooksListActivity.class, FilterType.FAVORITE),
        new MenuEntry(R.string.menu_on_loan, R.drawable.ic_menu_on_loan, BooksListActivity.class, FilterType.LOAN),
        new MenuEntry(R.string.menu_wishlisted, R.drawable.ic_menu_wishlisted, BooksListActivity.class, FilterType.WISHLIST),
        new MenuEntry(R.string.menu_read, R.drawable.ic_menu_read, BooksListActivity.class, FilterType.READ),
        new MenuEntry(R.string.menu_unread, R.drawable.ic_menu_unread, BooksListActivity.class, FilterType.UNREAD),
        new MenuEntry(R.string.menu_signed, R.drawable.ic_menu_signed, BooksListActivity.class, FilterType.SIGNED),
        new MenuEntry(R.string.menu_owned, R.drawable.ic_menu_owned, BooksListActivity.class, FilterType.MINE),
        new MenuEntry(R.string.menu_not_owned, R.drawable.ic_menu_not_owned, BooksListActivity.class, FilterType.NOT_MINE),
        new MenuEntry(R.string.separator_search, Integer.MIN_VALUE, null),
        new MenuEntry(R.string.menu_search_isbn, R.drawable.ic_menu_search_isbn, BookSearchActivity.class, FilterType.FALSE, (byte) 0),
        new MenuEntry(R.string.menu_search_title, R.drawable.ic_menu_search_title, BookSearchActivity.class),
        new MenuEntry(R.string.menu_scan, R.drawable.ic_menu_scan, BookSearchActivity.class, FilterType.SCAN, (byte) 0),
        new MenuEntry(R.string.separator_library, Integer.MIN_VALUE, null),
        new MenuEntry(R.string.menu_authors, R.drawable.ic_menu_authors, NamedEntityListActivity.class, PickerMode.AUTHORS),
        new MenuEntry(R.string.menu_publishers, R.drawable.ic_menu_publishers, NamedEntityListActivity.class, PickerMode.PUBLISHER),
        new MenuEntry(R.string.menu_series, R.drawable.ic_menu_series, NamedEntityListActivity.class, PickerMode.SERIES),
        new MenuEntry(R.string.menu_collections, R.drawable.ic_menu_collections, NamedEntityListActivity.class, PickerMode.COLLECTIONS),
        new MenuEntry(R.string.menu_categories, R.drawable.ic_menu_categories, NamedEntityListActivity.class, PickerMode.CATEGORIES),
        new MenuEntry(R.string.menu_shelves, R.drawable.ic_menu_shelves, NamedEntityListActivity.class, PickerMode.SHELVES),
        new MenuEntry(R.string.menu_stores, R.drawable.ic_menu_stores, NamedEntityListActivity.class, PickerMode.STORE),
        new MenuEntry(R.string.menu_contacts, R.drawable.ic_menu_contacts, NamedEntityListActivity.class, PickerMode.CONTACT),
        new MenuEntry(R.string.separator_codex, Integer.MIN_VALUE, null),
        new MenuEntry(R.string.menu_manage, R.drawable.ic_menu_manage, ManageActivity.class),
        new MenuEntry(R.string.menu_settings, R.drawable.ic_menu_settings, SettingsActivity.class),
        new MenuEntry(R.string.menu_about, R.drawable.ic_menu_about, AboutActivity.class),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked on every creation, so the dialog returns on each launch until acceptance is
        // stored.
        if (new Preferences(this).isLicenceAccepted()) {
            showMenu();
        } else {
            // Until the agreement is accepted nothing else is shown; declining closes the app.
            CodexLicenceClickListener listener = new CodexLicenceClickListener(this);
            // Both buttons share one listener, which tells them apart by the button id it
            // receives. With setCancelable(false), back cannot dismiss the dialog, so one of the
            // two buttons must be pressed.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.licence_title)
                    .setMessage(R.string.licence_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.licence_accept, listener)
                    .setNegativeButton(R.string.licence_decline, listener)
                    .show();
        }
    }

    /**
     * Package-private so that CodexLicenceClickListener can show the menu after acceptance. It
     * only sets the layout, so a second call replaces the content view again.
     */
    final void showMenu() {
        setContentView(R.layout.screen_main);
    }
}
