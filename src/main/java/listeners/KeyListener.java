package listeners;

import android.view.KeyEvent;
import android.view.View;

import com.service.common.widgets.EditTextDate;

/**
 * Enter key in an EditTextDate: the typed date is checked as when the field loses focus.
 */
public final class KeyListener implements View.OnKeyListener {

    public final EditTextDate owner;

    public KeyListener(EditTextDate owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            owner.validate(false, false);
        }
        return false;
    }
}
