/*
 * Converts bytes to a lowercase hex string, two characters per byte with the high nibble first; an
 * empty array gives "".
 */
package com.brabera.barcodeService.settings;

public final class HexEncoder
{
  private static final char[] hexChars = "0123456789abcdef".toCharArray();

  public static String toHex(byte[] bytes)
  {
    char[] chars = new char[bytes.length << 1];
    int j = 0;
    int k = 0;
    while (j < bytes.length)
    {
      // The 0xF mask drops sign extension, so byte -1 encodes as "ff".
      chars[k++] = hexChars[(bytes[j] >> 4) & 0xF];
      chars[k++] = hexChars[bytes[j] & 0xF];
      j += 1;
    }
    return new String(chars);
  }
}
