package app.callback;

import com.service.secretary.EditPlacement;

/** App listener (under the name the code uses) told when a placement count is edited. */
public interface PlacementChangeListener {
    void onPlacementChanged(EditPlacement placement);
}
