package com.valrotra.codex.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotra.codex.CodexActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.TestLibrary;
import com.valrotra.codex.service.SerializerService;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Test helpers for the import and export screens: the way there from the main menu, the serializer
 * service the device runs, and the end of a job.
 */
final class ManageSupport {

    private ManageSupport() {
    }

    /**
     * The device runs the serializer service when a screen binds it.
     */
    static void runSerializer() {
        TestLibrary.runService(SerializerService.class);
    }

    /**
     * Opens the manage screen from the main menu, then the screen of the row.
     */
    static <T extends Activity> T open(Class<T> screen, int rowTitle) {
        CodexActivity main = TestLibrary.start();
        Intent manageIntent = TestLibrary.tap(main, (ListView) main.findViewById(android.R.id.list), R.string.menu_manage);
        return open(screen, manageIntent, rowTitle);
    }

    /**
     * Opens the screen of the row from the manage screen the intent starts.
     */
    static <T extends Activity> T open(Class<T> screen, Intent manageIntent, int rowTitle) {
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class, manageIntent).setup().get();
        Intent intent = TestLibrary.tap(manage, manage.getListView(), rowTitle);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void menu(Activity activity, int item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(item));
        TestLibrary.idle();
    }

    /**
     * Picks the fields with the given labels in SelectBookFieldsActivity, or all of them, and hands
     * the choice back to the screen.
     */
    static void chooseFields(Activity screen, String... labels) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        SelectBookFieldsActivity fields = Robolectric.buildActivity(SelectBookFieldsActivity.class, request)
                .setup().get();
        if (labels.length == 0) {
            ((CheckBox) fields.findViewById(R.id.checkBoxSelectAll)).setChecked(true);
        }
        LinearLayout boxes = (LinearLayout) fields.findViewById(R.id.linearLayoutCheckboxes);
        List<String> chosen = Arrays.asList(labels);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            if (chosen.contains(box.getText().toString())) {
                box.setChecked(true);
            }
        }
        menu(fields, R.id.item_save);
        shadowOf(screen).receiveResult(request, shadowOf(fields).getResultCode(), shadowOf(fields).getResultIntent());
    }

    /**
     * Lets the job run until its message shows, and returns the message.
     */
    static String awaitMessage() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            TestLibrary.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
                    && !(dialog instanceof android.app.ProgressDialog)) {
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
        }
        throw new AssertionError("the job did not end");
    }

    /**
     * Confirms the message that shows.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestLibrary.idle();
    }
}
