/*
 * Tests the screen that turns a shared book into an SMS recommendation to a contact picked from
 * the address book. share saves a book with an ISBN-13, opens its view, picks Share, takes the
 * real send intent out of the chooser and points it at the recommendation screen. send picks Send,
 * answers the contact picker with a contact URI, and polls until the screen closes or a new dialog
 * shows. The tests cover a share arriving before the licence is accepted, a successful send, an
 * SmsManager shadow that throws, a cancelled pick, and the preference that turns sending off.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.Window;
import android.widget.TextView;

import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Identifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SendRecommendationActivityTest {

    /**
     * The intent the share chooser of a book's view hands to the recommendation screen.
     */
    private static Intent share(Activity context) {
        // The main screen is started before the share. Without it, as the first test checks, the
        // recommendation screen closes and sends the user to the main screen instead.
        TestLibrary.start();
        Book dune = TestLibrary.book("Dune", "Frank Herbert", "Chilton");
        dune.setIdentifiers(new ArrayList<>(Arrays.asList(Identifier.createIsbn13("9780441172719"))));
        Long id = TestLibrary.save(context, dune);
        BookViewActivity view = Robolectric.buildActivity(BookViewActivity.class,
                new Intent(context, BookViewActivity.class).putExtra("book_id", id.longValue())).setup().get();
        view.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_share));
        // The share item starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Keeps the action, type and extras of the send intent but targets the recommendation
        // screen explicitly.
        return new Intent(send).setClass(context, SendRecommendationActivity.class);
    }

    @Test
    public void aShareBeforeTheLicenceIsAcceptedLeadsToTheAgreement() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read Dune");
        // The target is resolved through the package manager from the manifest's plain-text send
        // filter, the same way a share from another app would arrive.
        send.setComponent(context.getPackageManager().resolveActivity(send, 0).getComponentInfo().getComponentName());
        SendRecommendationActivity screen = Robolectric.buildActivity(SendRecommendationActivity.class, send)
                .setup().get();

        // The screen closes without inflating its message view and opens the main screen.
        assertTrue(screen.isFinishing());
        assertNull(screen.findViewById(R.id.textViewMessage));
        assertEquals(CodexActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static ShadowSmsManager sms() {
        // The shadow of the default SmsManager records the last text message handed to it.
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void theRecommendationGoesBySmsToThePickedContact() throws Exception {
        Activity context = Robolectric.setupActivity(Activity.class);
        TestProvider.contact("Ann Lee", "+15550100");
        SendRecommendationActivity screen = Robolectric.buildActivity(SendRecommendationActivity.class, share(context))
                .setup().get();
        String text = context.getString(R.string.recommend_message, "Dune");
        assertEquals(text, ((TextView) screen.findViewById(R.id.textViewMessage)).getText().toString());

        send(screen);

        assertEquals("+15550100", sms().getLastSentTextMessageParams().getDestinationAddress());
        // The SMS body is the package name and the book's ISBN-13, each followed by a colon, then
        // the visible message text.
        assertEquals("com.valrotra.codex:9780441172719:" + text, sms().getLastSentTextMessageParams().getText());
        assertTrue(screen.isFinishing());
        assertEquals(context.getString(R.string.recommend_sent), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends to the contact picked in the address book and waits until the screen closes or shows
     * a message.
     */
    private static void send(SendRecommendationActivity screen) throws InterruptedException {
        // The current dialog is remembered so the loop below can tell when a new one appears.
        Dialog shown = ShadowDialog.getLatestDialog();
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_send));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5")));
        // Polls at most 100 times, 20 ms apart (about two seconds), running pending main-thread
        // work each round. It stops once the screen is finishing or a different dialog is showing.
        // A timeout is not an error here; the callers' assertions catch it.
        for (int i = 0; i < 100 && !screen.isFinishing() && ShadowDialog.getLatestDialog() == shown; i++) {
            Thread.sleep(20);
            TestLibrary.idle();
        }
    }

    /**
     * A phone whose messages cannot go out.
     */
    @Implements(SmsManager.class)
    public static class NoSmsService extends ShadowSmsManager {
        @Implementation
        @Override
        protected void sendTextMessage(String destination, String center, String text, PendingIntent sent,
                PendingIntent delivered) {
            throw new IllegalStateException("No SMS service");
        }
    }

    @Test
    @Config(shadows = NoSmsService.class)
    public void aFailedSendIsReportedAndNotToldAsSent() throws Exception {
        Activity context = Robolectric.setupActivity(Activity.class);
        TestProvider.contact("Ann Lee", "+15550100");
        SendRecommendationActivity screen = Robolectric.buildActivity(SendRecommendationActivity.class, share(context))
                .setup().get();
        send(screen);

        // After the throw, no toast is shown and the screen stays open. Instead, a dialog carries
        // the not-sent message, and dismissing it closes the screen.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(context.getString(R.string.recommend_not_sent),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        TestLibrary.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nothingIsSentWhenSendingIsOffOrNoContactIsPicked() throws Exception {
        Activity context = Robolectric.setupActivity(Activity.class);
        Intent recommend = share(context);
        SendRecommendationActivity screen = Robolectric.buildActivity(SendRecommendationActivity.class, recommend)
                .setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_send));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Cancelling the contact pick closes the screen with no SMS recorded.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        assertNull(sms().getLastSentTextMessageParams());

        // With sending turned off, the second screen built from the same intent shows its dialog
        // by itself, without Send ever being picked. It closes once the dialog is dismissed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("disableSmsSending", true).commit();
        SendRecommendationActivity off = Robolectric.buildActivity(SendRecommendationActivity.class, recommend)
                .setup().get();
        TestLibrary.idle();
        assertEquals(context.getString(R.string.recommend_sms_disabled),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        TestLibrary.idle();
        assertTrue(off.isFinishing());
    }
}
