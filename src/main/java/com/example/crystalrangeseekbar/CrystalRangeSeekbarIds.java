/*
 * Holds two integer constants, named first and second, for other code.
 */
package com.example.crystalrangeseekbar;

public final class CrystalRangeSeekbarIds {
    public static final int first = 2131100278;
    public static final int second = 2131100279;
}
