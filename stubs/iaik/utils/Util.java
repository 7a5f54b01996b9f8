package iaik.utils;

import java.util.HexFormat;

/**
 * Stand-in for IAIK's utilities.
 */
public class Util {
  /** Returns the bytes that a hex string gives. */
  public static byte[] toByteArray(String hex) {
    return HexFormat.of().parseHex(hex);
  }
}
