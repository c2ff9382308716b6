package com.a.b;

// S-box holder read by SBoxHelper.sBoxLookup; its tables are not shipped.
public final class SBoxTable {
    public static SBoxTable instance;
    public int[][] boxes;
}
