package app.callback;

import com.service.secretary.EditPlacement;

/** App listener told when a placement count is edited. */
public interface PlacementChangeListener {
    void onPlacementChanged(EditPlacement placement);
}
