package com.app.security.core;

// S-box holder read by Tables.mix; its tables are not shipped.
public final class SBoxTable {
    public static SBoxTable instance;
    public int[][] boxes;
}
