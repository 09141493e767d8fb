package com.fenvevik.devicesync.util;

/** Key shared by the SDK and the meter for the premium-mode challenge; zeros like ByteUtil's OOB key (no vendor key). */
public final class CipherKeys {
    public static final byte[] aesKey = new byte[16];
}
