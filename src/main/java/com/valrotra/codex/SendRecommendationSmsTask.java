package com.valrotra.codex;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.valrotra.codex.ui.dialog.MessageDialog;

/**
 * Async task for sending SMS messages.
 */
final class SendRecommendationSmsTask extends AsyncTask {

    private final SendRecommendationActivity activity;

    SendRecommendationSmsTask(SendRecommendationActivity a) {
        activity = a;
    }

    /**
     * Expects args[0] as the phone number and args[1] as the message text. Fewer arguments throw
     * here, outside the try block.
     */
    private Integer sendSms(String... args) {
        String number = args[0];
        String text = args[1];
        try {
            PendingIntent sentPI = PendingIntent.getBroadcast(
                    activity.getBaseContext(), 0, new Intent(), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(
                    activity.getBaseContext(), 0, new Intent(), 0);
            SmsManager.getDefault().sendTextMessage(number, null, text, sentPI, deliveredPI);
        } catch (Exception e) {
            // A failed send is reported instead of the sent toast.
            return 1;
        }
        return 0;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        // execute receives the phone number and the text.
        return sendSms((String) args[0], (String) args[1]);
    }

    /**
     * Only a sent message (0) gives the sent toast and finish; a failure shows an error, whose
     * dismissal closes the screen.
     */
    @Override
    protected final void onPostExecute(Object args) {
        if (Integer.valueOf(0).equals(args)) {
            Toast.makeText(activity, R.string.recommend_sent, Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            MessageDialog.show(activity.getString(R.string.error), activity.getString(R.string.recommend_not_sent),
                    1, activity.getSupportFragmentManager(), "notSentDialog");
        }
    }

}
