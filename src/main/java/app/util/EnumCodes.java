package app.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Enumerations are kept as numbers from 1 (0 stands for none); ordinal gives such a value's
 * position from 0, which the switches use.
 */
public final class EnumCodes {

    private EnumCodes() {
    }

    /** The position from 0 of an enumeration value numbered from 1. */
    public static int ordinal(int value) {
        return value - 1;
    }

    /** The two texts joined. */
    public static String e(String first, String second) {
        return first + second;
    }

    /**
     * Puts a fragment's view into the final state of a view operation: 1 removed from its
     * parent, 2 visible, 3 gone, 4 invisible.
     */
    public static void a(View view, int state) {
        switch (state) {
            case 1:
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                break;
            case 2:
                view.setVisibility(View.VISIBLE);
                break;
            case 3:
                view.setVisibility(View.GONE);
                break;
            case 4:
                view.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
}
