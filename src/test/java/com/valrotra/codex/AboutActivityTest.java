/*
 * Robolectric tests for the About screen's description and donate button. Each test decides
 * whether billing is supported and how a purchase answers by setting static fields of StoreBilling
 * through reflection. open reaches the screen from the main list's About entry and idles so that
 * billing results arrive before the asserts. An @After resets billing to supported and UNPAID and
 * empties the paid list, so a paid donation does not leak into the next test.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubs.billing.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Switches the answers of the billing stand-in, which has no switch of its own.
     */
    private static void store(boolean supported, StoreBilling.Answer answer) throws Exception {
        // Reflection writes the private static fields supported and answer. The paid list is
        // cleared so that no purchase recorded earlier is seen by the next open.
        Field field = StoreBilling.class.getDeclaredField("supported");
        field.setAccessible(true);
        field.set(null, supported);
        field = StoreBilling.class.getDeclaredField("answer");
        field.setAccessible(true);
        field.set(null, answer);
        field = StoreBilling.class.getDeclaredField("paid");
        field.setAccessible(true);
        ((List) field.get(null)).clear();
    }

    @After
    public void unpaidAgain() throws Exception {
        store(true, StoreBilling.Answer.UNPAID);
    }

    private static AboutActivity open() throws InterruptedException {
        CodexActivity main = TestLibrary.start();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                TestLibrary.tap(main, (ListView) main.findViewById(android.R.id.list), R.string.menu_about))
                .setup().get();
        // Twenty 10 ms sleeps, with an idle after each, give billing callbacks about 200 ms to
        // post their results to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            TestLibrary.idle();
        }
        return about;
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theAppIsDescribedAndAnUnpaidOrCancelledDonationSaysSo() throws Exception {
        AboutActivity about = open();
        assertTrue(((TextView) about.findViewById(R.id.textViewAbout)).getText().toString().startsWith("Codex 1.0"));
        Button donate = (Button) about.findViewById(R.id.buttonDonate);
        assertTrue(donate.isEnabled());
        // This click is expected to show the billing_not_supported dialog and to leave the button
        // label at billing_donate.
        donate.performClick();
        TestLibrary.idle();
        assertEquals(about.getString(R.string.billing_not_supported), message());
        assertEquals(about.getString(R.string.billing_donate), donate.getText().toString());

        store(true, StoreBilling.Answer.CANCELLED);
        donate.performClick();
        TestLibrary.idle();
        assertEquals(about.getString(R.string.billing_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutBillingTheDonateButtonStaysOff() throws Exception {
        store(false, StoreBilling.Answer.UNPAID);
        AboutActivity about = open();
        assertFalse(about.findViewById(R.id.buttonDonate).isEnabled());
        assertEquals(about.getString(R.string.billing_not_supported), message());
    }

    @Test
    public void aPaidDonationThanksAndTheButtonThenReadsDonateAgain() throws Exception {
        store(true, StoreBilling.Answer.PAID);
        AboutActivity about = open();
        about.findViewById(R.id.buttonDonate).performClick();
        TestLibrary.idle();
        assertEquals(about.getString(R.string.billing_thanks), ShadowToast.getTextOfLatestToast());
        assertEquals(about.getString(R.string.billing_donate_again),
                ((Button) about.findViewById(R.id.buttonDonate)).getText().toString());

        // store also empties StoreBilling's paid list, so the donate_again label on the freshly
        // opened screen cannot come from that list's record of this purchase.
        store(true, StoreBilling.Answer.UNPAID);
        AboutActivity again = open();
        assertEquals(about.getString(R.string.billing_donate_again),
                ((Button) again.findViewById(R.id.buttonDonate)).getText().toString());
    }
}
