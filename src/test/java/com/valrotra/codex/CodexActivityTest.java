/*
 * Checks the licence dialog shown the first time the main activity starts. Accepting stores the
 * choice in Preferences and builds the menu list, so a second start skips the dialog. Declining
 * finishes the activity and stores nothing. Each button click is followed by idling the main
 * looper so that posted work runs before the checks.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.valrotra.codex.settings.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CodexActivityTest {

    @Test
    public void acceptingTheLicenceShowsTheMenuAndIsRemembered() {
        CodexActivity activity = Robolectric.buildActivity(CodexActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is open the menu list has not been built yet.
        assertNull(activity.findViewById(android.R.id.list));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new Preferences(activity).isLicenceAccepted());
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        assertNotNull(menu);
        // The adapter holds one row for each entry of CodexActivity.menuItems.
        assertEquals(CodexActivity.menuItems.length, menu.getAdapter().getCount());

        // A second start goes straight to the menu.
        CodexActivity again = Robolectric.buildActivity(CodexActivity.class).setup().get();
        // The second activity reads the preference the first one wrote, and shows the list without
        // waiting for a dialog.
        assertNotNull(again.findViewById(android.R.id.list));
    }

    @Test
    public void decliningTheLicenceClosesTheApp() {
        CodexActivity activity = Robolectric.buildActivity(CodexActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Declining leaves the preference unset, so the dialog would show again on the next start.
        assertFalse(new Preferences(activity).isLicenceAccepted());
    }
}
