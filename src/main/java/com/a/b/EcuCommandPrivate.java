package com.a.b;

// S-box holder read by SBoxHelper.sBoxLookup; its tables are not shipped.
public final class EcuCommandPrivate {
    public static EcuCommandPrivate getSharedDeviceId;
    public int[][] getEncodedCommand;
}
