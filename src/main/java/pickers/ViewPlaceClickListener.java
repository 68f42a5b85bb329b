package pickers;

import android.view.View;

import com.service.placepicker.ViewPlace;

/**
 * Taps on a ViewPlace: kind 0 the street or city text, kind 1 the map button; both show the place
 * in the map app.
 */
public final class ViewPlaceClickListener implements View.OnClickListener {

    public final ViewPlace owner;
    public final int kind;

    public ViewPlaceClickListener(ViewPlace owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ViewPlace.openMap(owner);
    }
}
