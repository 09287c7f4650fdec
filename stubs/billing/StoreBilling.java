package stubs.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the app store's in-app billing service, which cannot be reached here. It says in-app
 * billing is there, but it never takes a payment: every purchase answers UNPAID and a restore finds
 * nothing bought. It has no switch: only test code changes its answers, to CANCELLED or PAID, or
 * turns support off.
 */
public final class StoreBilling {

    /**
     * The answer to a purchase.
     */
    public enum Answer {
        UNPAID, CANCELLED, PAID
    }

    private static boolean supported = true;

    private static Answer answer = Answer.UNPAID;

    private static final List<String> paid = new ArrayList<>();

    private StoreBilling() {
    }

    public static boolean isSupported() {
        return supported;
    }

    /**
     * Answers the purchase of the product; a paid product is then restored too.
     */
    public static synchronized Answer purchase(String productId) {
        if (answer == Answer.PAID) {
            paid.add(productId);
        }
        return answer;
    }

    /**
     * The products paid for, none unless a test switched to PAID.
     */
    public static synchronized List<String> restore() {
        return new ArrayList<>(paid);
    }
}
