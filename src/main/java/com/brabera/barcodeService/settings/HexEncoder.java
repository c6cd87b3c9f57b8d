package com.brabera.barcodeService.settings;

/**
 * Lower-case hex, two characters per byte in input order.
 */
public final class HexEncoder
{
  private static final char[] hexChars = "0123456789abcdef".toCharArray();

  public static String toHex(byte[] paramArrayOfByte)
  {
    // A null array throws NullPointerException; an empty one gives an empty string.
    int i = paramArrayOfByte.length;
    char[] arrayOfChar = new char[i << 1];
    int j = 0;
    int k = 0;
    while (j < i)
    {
      char[] arrayOfChar1 = hexChars;
      byte b1 = paramArrayOfByte[j];
      // Arithmetic shift sign-extends negative bytes, so the mask keeps only the high nibble; 0xAB
      // gives "ab".
      int m = b1 >> 4;
      int n = m & 0xF;
      char i1 = arrayOfChar1[n];
      int i2 = k + 1;
      arrayOfChar[k] = i1;
      arrayOfChar1 = hexChars;
      byte b2 = paramArrayOfByte[j];
      n = b2 & 0xF;
      i1 = arrayOfChar1[n];
      k = i2 + 1;
      arrayOfChar[i2] = i1;
      j += 1;
    }
    return new String(arrayOfChar);
  }
}
