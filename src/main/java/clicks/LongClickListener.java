package clicks;

import android.view.View;

import com.service.common.security.AuthenticationActivity;
import com.service.common.widgets.EditTextDate;

/**
 * Long press, by kind: 0 on the PIN screen's delete button clears the whole PIN; 1 on an
 * EditTextDate's calendar button empties the date.
 */
public final class LongClickListener implements View.OnLongClickListener {

    public final Object owner;
    public final int kind;

    public LongClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (kind) {
            case 0: {
                AuthenticationActivity activity = (AuthenticationActivity) owner;
                activity.pinInput = "";
                activity.updateDots();
                return true;
            }
            case 1:
                ((EditTextDate) owner).reset();
                return true;
            default:
                return false;
        }
    }
}
