package com.service.common.security;

/**
 * Values of the app's int-coded enums: an enum of n constants holds the values 1 to n, in order,
 * so that values(n)[ordinal] is the value of the constant with that ordinal.
 */
public final class IntEnums {
    private IntEnums() {
    }

    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
