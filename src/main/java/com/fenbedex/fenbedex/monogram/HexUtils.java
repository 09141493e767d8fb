/*
 * Static conversions between hex text, bytes, binary strings, ints and shorts, plus a CRC-16
 * helper that returns its checksum as hex-encoded decimal digits.
 */
package com.fenbedex.fenbedex.monogram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class HexUtils {
  //region Bytes | Hex | Binary

  public static String hexToString(String hex) {

    StringBuilder sb = new StringBuilder();
    // Each pair of hex digits becomes one char, so "4142" gives "AB". An odd length throws
    // StringIndexOutOfBoundsException on the last pair.
    for (int i = 0; i < hex.length(); i += 2) {
      sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
    }

    return sb.toString();
  }

  public static byte[] hexToBytes(String hexString) {
    // An odd length drops the final digit, and byteValue wraps values above 127, so "FF" becomes
    // -1.
    int len = (hexString.length() / 2);
    byte[] result = new byte[len];
    for (int i = 0; i < len; i++)
      result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
    return result;
  }

  public static String bytesToHex(byte[] bytesArray) {
    String returnVal = "";
    for (int i = 0; i < bytesArray.length; i++) {
      // Adding 0x100 forces three digits, so dropping the first keeps a leading zero: byte 0x0A
      // gives 266, then "10a", then "0a". Output is lowercase.
      String hex = Integer.toString((0xFF & bytesArray[i]) + 0x100, 16).substring(1);
      returnVal += hex;
    }
    return returnVal;
  }

  public static byte[] stringsToBytes(List<String> data) {
    byte[] output = new byte[data.size()];
    String outputString = "";
    for (int i = 0; i < data.size(); i++) {
      output[i] = (byte) Short.parseShort(data.get(i), 16);
      outputString = outputString + Short.parseShort(data.get(i), 16);
    }
    return output;
  }

  public static byte[] shortToBytes(short value, boolean bigEndian) {
    byte[] b = new byte[2];
    for (int i = 0; i < b.length; i++) {
      // Big-endian puts the high byte first and little-endian reverses the offsets, so 0x1234
      // gives {0x12, 0x34} or {0x34, 0x12}.
      int offset = (b.length - 1 - i) * 8;
      if (!bigEndian)
        offset = (b.length - 1) * 8 - offset;
      b[i] = (byte) ((value >> offset) & 0xFF);
    }
    return b;
  }

  public static short readShort(byte[] data, boolean bigEndian) {
    ByteBuffer bb = ByteBuffer.wrap(data);
    if (bigEndian)
      bb.order(ByteOrder.BIG_ENDIAN);
    else
      bb.order(ByteOrder.LITTLE_ENDIAN);
    // Reads only the first two bytes; fewer than two throws BufferUnderflowException.
    return bb.getShort();
  }

  public static String bytesToBinary(byte[] bytes) {
    StringBuilder binary = new StringBuilder();
    for (byte aByte : bytes) {
      binary.append(String.format("%8s", Integer.toBinaryString(aByte & 0xFF)).replace(' ', '0'));
    }
    return binary.toString();
  }

  //endregion

  //region Int | Hex

  public static String intToHex(int number) {
    // A negative number gives the two's-complement form, so -1 gives "ffffffff", which hexToInt
    // cannot parse back because it exceeds int range.
    return Integer.toHexString(number);
  }

  public static int hexToInt(String hexValue) {
    return Integer.parseInt(hexValue, 16);
  }

  //endregion

  //region String | Hex

  public static String stringToHex(String string) {
    final char[] hexArray = "0123456789ABCDEF".toCharArray();
    StringBuilder hexString = new StringBuilder();
    // getBytes uses the platform default charset, and each byte becomes two uppercase hex digits.
    byte[] bytes = string.getBytes();
    for (int j = 0; j < bytes.length; ++j) {
      hexString.append(hexArray[(bytes[j] & 0xF0) >> 4]);
      hexString.append(hexArray[bytes[j] & 0x0F]);
    }
    return hexString.toString().trim();
  }

  public static String crc16Hex(String data) {
    List<String> bytes = new ArrayList<>();
    for (int i = 0; i < (data.length() / 2); i++) bytes.add(data.substring(i * 2, (i * 2) + 2));
    byte[] byteArray = stringsToBytes(bytes);
    // CRC-16 with polynomial 0x8005, its decimal digits are then hex-encoded
    int value = no.nordicsemi.android.ble.common.util.CRC16.CRC(0x8005, 0xFFFF, byteArray, 0, byteArray.length, true, true, 0x0000);
    StringBuilder stringBuilder = new StringBuilder();
    // Each decimal digit of the checksum becomes the hex of its character code, so 4660 becomes
    // "34363630". The output length varies with the value.
    for (int i = 0; i < (value + "").length(); i++)
      stringBuilder.append(stringToHex(Character.toString((value + "").charAt(i))));
    return stringBuilder.toString();
  }

  //endregion
}
