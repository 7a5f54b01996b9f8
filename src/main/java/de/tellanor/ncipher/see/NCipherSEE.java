package de.tellanor.ncipher.see;

/**
 * The one SEE connection that the one-world provider shares.
 */
public final class NCipherSEE extends NCipherSEEThread {
  private static final NCipherSEE INSTANCE = new NCipherSEE();

  private NCipherSEE() {
  }

  /**
   * @return the shared instance.
   */
  public static NCipherSEE getSEEInstance() {
    return INSTANCE;
  }
}
