package listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.service.common.widgets.EditTextDate;
import com.service.common.widgets.EditTextNumber;

/**
 * Editor action (Done/Next) of the input widgets, by kind: 0 EditTextDate checks the typed date;
 * 1 EditTextNumber takes the typed number as final. The action itself goes on as usual.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final Object owner;
    public final int kind;

    public EditorActionListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0:
                ((EditTextDate) owner).validate(false, false);
                break;
            case 1:
                ((EditTextNumber) owner).dirty = false;
                break;
            default:
                break;
        }
        return false;
    }
}
