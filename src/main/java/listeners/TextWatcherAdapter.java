package listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;

import com.service.common.widgets.EditTextDate;
import com.service.common.widgets.EditTextNumber;
import com.service.secretary.EditPlacement;

/**
 * TextWatcher for the app's input widgets, chosen by kind: 0 EditTextDate and 1 EditTextNumber
 * mark their text as edited; 2 ticks the "default" check box while the size text is empty or 0;
 * 3 tells an EditPlacement's change listener that its value changed.
 */
public final class TextWatcherAdapter implements TextWatcher {

    public final Object owner;
    public final int kind;

    public TextWatcherAdapter(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 0:
                ((EditTextDate) owner).dirty = true;
                break;
            case 1:
                ((EditTextNumber) owner).dirty = true;
                break;
            case 2: {
                String text = s.toString().trim();
                ((CompoundButton) owner).setChecked(text.isEmpty() || text.equals("0"));
                break;
            }
            case 3: {
                EditPlacement placement = (EditPlacement) owner;
                if (placement.changeListener != null) {
                    placement.changeListener.onValueChanged();
                }
                break;
            }
            default:
                break;
        }
    }
}
