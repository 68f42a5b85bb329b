package app.report;

import android.widget.CompoundButton;

import com.service.secretary.PublisherSaveActivity;

/**
 * Check boxes of the publisher editor that exclude each other: kind 0 the servant box clears the
 * elder box, kind 1 the elder box clears the servant box, kind 2 one of the four publisher or
 * pioneer boxes clears the other three.
 */
public final class PioneerCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final PublisherSaveActivity activity;
    public final int kind;

    public PioneerCheckListener(PublisherSaveActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!checked) {
            return;
        }
        PublisherSaveActivity a = activity;
        switch (kind) {
            case 0:
                a.elderCheck.setChecked(false);
                break;
            case 1:
                a.servantCheck.setChecked(false);
                break;
            default:
                CompoundButton[] boxes = {a.publisherCheck, a.regularPioneerCheck, a.auxiliaryPioneerCheck,
                        a.specialPioneerCheck};
                for (CompoundButton box : boxes) {
                    if (box != button) {
                        box.setChecked(false);
                    }
                }
                break;
        }
    }
}
