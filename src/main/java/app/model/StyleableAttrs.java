package app.model;

import com.service.secretary.R;

/**
 * The attribute sets of the app's own views (declared in res/values/shell.xml).
 */
public final class StyleableAttrs {
    /** keepIconTint (boolean), tintColor (color). */
    public static final int[] drawerListItem = R.styleable.DrawerListItemClickable;
    /** enabled (boolean), hint (string). */
    public static final int[] EDIT_TEXT_DATE = R.styleable.EditTextDate;
    /** title (string), noMargin (boolean). */
    public static final int[] VIEW_CAPTION = R.styleable.ViewCaption;

    private StyleableAttrs() {
    }
}
