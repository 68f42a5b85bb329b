package auth;

import android.view.View;

import com.service.common.security.AuthenticationActivity;

/**
 * Long press on the delete key of the PIN screen: clears every digit entered.
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final AuthenticationActivity activity;
    public final int kind;

    public LongClickListener(AuthenticationActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.pinInput = "";
        activity.updateDots();
        return true;
    }
}
