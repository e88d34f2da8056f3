package com.baidu.dusecurity.commonui;

/**
 * Utility methods for math computations.
 */
public final class MathUtils {
    /**
     * Clamp a value to [0, max] range: if value < 0 then return 0, if value > max
     * then return max, otherwise return value.
     *
     * @param value the value to clamp
     * @param max   the upper bound
     * @return the clamped value
     */
    public static int clamp(int value, int max) {
        // Assumes max >= 0; for a negative max, a non-negative value returns max.
        if (value < 0) {
            value = 0;
        } else if (value > max) {
            value = max;
        }
        return value;
    }
}
