package listeners;

import android.view.View;

import com.service.common.widgets.EditTextDate;
import com.service.common.widgets.EditTextNumber;

/**
 * Focus listener of the input widgets, by kind: 0 EditTextDate selects the day on entry and
 * checks the typed date on exit; 1 EditTextNumber selects its text on entry.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final Object owner;
    public final int kind;

    public FocusChangeListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0: {
                EditTextDate date = (EditTextDate) owner;
                if (hasFocus) {
                    date.selectDateField();
                } else {
                    date.validate(false, false);
                }
                break;
            }
            case 1:
                if (hasFocus) {
                    ((EditTextNumber) owner).selectAll();
                }
                break;
            default:
                break;
        }
    }
}
