package app.util;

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
}
