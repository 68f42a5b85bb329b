package auth;

import android.view.View;

import com.service.common.security.AuthenticationActivity;

/**
 * Keys of the PIN screen: kind 0 deletes the last digit, kind 1 confirms, which with fewer than
 * four digits counts as a wrong PIN.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final AuthenticationActivity activity;
    public final int kind;

    public ButtonClickListener(AuthenticationActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        String pin = activity.pinInput;
        if (kind == 0) {
            if (pin.length() > 0) {
                activity.pinInput = pin.substring(0, pin.length() - 1);
                activity.updateDots();
            }
        } else if (pin.length() < 4) {
            new RetryTask(activity, activity.retryDelay).execute((Void) null);
        }
    }
}
