package com.ncipher.provider;

/**
 * Stand-in for the nShield provider's utilities.
 */
public class Utils {
  /** Returns whether debug output is on; the stand-in has none. */
  public static boolean getDebug() {
    return false;
  }
}
