package auth;

import android.os.AsyncTask;

import com.service.common.security.AuthenticationActivity;

/**
 * After a wrong PIN: waits the retry delay with the keypad locked, then clears the entry. Each
 * wrong PIN doubles the next delay.
 */
public final class RetryTask extends AsyncTask<Void, Void, Void> {
    public final AuthenticationActivity activity;
    public final int delay;

    public RetryTask(AuthenticationActivity activity, int delay) {
        this.activity = activity;
        this.delay = delay;
    }

    @Override
    protected void onPreExecute() {
        activity.nextButton.setEnabled(false);
        activity.retryDelay = delay * 2;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.pinInput = "";
        activity.updateDots();
        activity.nextButton.setEnabled(true);
    }
}
