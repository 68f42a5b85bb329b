package androidx.appcompat.widget;

import com.service.secretary.EditPlacement;

/** App listener (under the name the code uses) told when a placement count is edited. */
public interface c1_2 {
    void onPlacementChanged(EditPlacement placement);
}
