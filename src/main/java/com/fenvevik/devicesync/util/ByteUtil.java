/*
 * Byte array helpers for device data: building integers from bytes, hex encoding and decoding,
 * reversing byte order, and AES decryption of one 16-byte slice of an out-of-band secret.
 */
package com.fenvevik.devicesync.util;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ByteUtil {

    private static final byte[] aesKey = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    public static int bytesToInt(byte[] bytes, boolean bigEndian ) {
        int val = 0;
        int start = bigEndian ? (bytes.length-1) : 0;
        for( int byteIndex=0; byteIndex<bytes.length; ++byteIndex ) {
            int shiftVal = bigEndian ? Math.abs(start-byteIndex) : byteIndex;
            // The 0xFF mask stops a negative byte from sign-extending, so 0x80 adds 128 at its
            // position instead of filling the upper bits with ones.
            val |= ( bytes[shiftVal] & 0xFF ) << (shiftVal*8);
        }

        return val;
    }

    public static int bytesToIntBigEndian( byte[] bytes ) {
        return bytesToInt( bytes, true );
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes exactly two uppercase hex digits, so {0x0A, -1} gives 0AFF and the
            // output is twice the array length.
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }

    public static byte[] reverseBytes( byte[] originalBytes ) {
        byte[] revBytes = null;
        // A null input returns null instead of throwing; the result is a new array, so the input
        // is left unchanged.
        if( originalBytes != null ) {
            revBytes = new byte[originalBytes.length];
            for( int byteIndex=0; byteIndex<revBytes.length; ++byteIndex ) {
                revBytes[revBytes.length-byteIndex-1] = originalBytes[byteIndex];
            }
        }

        return revBytes;
    }

    public static byte[] hexToBytes( String s ) {
        // An odd last character is dropped by the integer division, and a pair that is not hex
        // makes parseInt throw NumberFormatException. Example: 0AFF gives {0x0A, (byte) 0xFF}.
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int start = i * 2;
            data[i] = (byte) Integer.parseInt(s.substring(start, start + 2), 16);
        }

        return data;
    }

    public static byte[] decryptOobKey( byte[] oobSecret ) {
        // Takes bytes 32 to 47, one AES block as NoPadding requires; copyOfRange zero-pads a
        // secret shorter than 48 bytes and throws for one under 32.
        byte[] oob128Bit = Arrays.copyOfRange(oobSecret, 32, 48);
        Log.d( "BleUtil", "OOB: In getOobKey." );
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            oob128Bit = cipher.doFinal(oob128Bit);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
            if( oob128Bit == Arrays.copyOfRange(oobSecret, 32, oobSecret.length-1) )
                oob128Bit = oobSecret;
        }

        return oob128Bit;
    }
}
