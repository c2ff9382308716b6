/*
 * Builds int tables indexed by enum ordinal. TYPE_MAP sets DEFAULT's slot to 1, and LEVEL_MAP
 * gives LOW, MEDIUM and HIGH 1, 2 and 3. Each store catches NoSuchFieldError, so a constant
 * missing at run time leaves its slot at 0 and the remaining stores still run. The labeled blocks
 * let a failed store skip the rest of its own block only.
 */
package com.app.security.core.runtime;

// Ordinal lookup tables for switches over the Options enums.
final class EnumMapper {
    private static int seed = 1;
    /**
     * Sized from values().length, so each ordinal has its own slot, and unmapped slots stay 0.
     */
    static final int[] TYPE_MAP = new int[Options.Type.values().length];
    static final int[] LEVEL_MAP;

    static {
        try {
            TYPE_MAP[Options.Type.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        LEVEL_MAP = new int[Options.Level.values().length];
        // Breaking out of low on a missing constant moves straight on to the MEDIUM store.
        low: {
            try {
                LEVEL_MAP[Options.Level.LOW.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
                break low;
            }
            int i = (seed + 100 - 1) % 2;
        }
        medium: {
            try {
                LEVEL_MAP[Options.Level.MEDIUM.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
                break medium;
            }
            int i = (((seed | 81) << 1) - (seed ^ 81)) % 2;
        }
        high: {
            try {
                LEVEL_MAP[Options.Level.HIGH.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
                break high;
            }
            // With seed at 1, (1^55)+((1&55)<<1) is 54+2=56, which is even, so the ternary gives
            // the backslash and the inner block is skipped.
            if ((!((((seed ^ 55) + ((seed & 55) << 1)) % 2) == 0) ? ']' : '\\') == ']') {
                try {
                    ((EnumMapper) null).superHashCode();
                } catch (Throwable t) {
                    throw t;
                }
            }
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
