package com.tellanor.ed25519phcommon;

import java.security.PublicKey;
import java.util.Arrays;

/**
 * An Ed25519 public key, encoded as an X.509 SubjectPublicKeyInfo (RFC 8410).
 */
public class EdDSAPublicKey implements PublicKey {
  private static final long serialVersionUID = 1L;

  /** SubjectPublicKeyInfo of id-Ed25519 up to the 32 key bytes. */
  static final byte[] X509_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

  private final byte[] abyte;

  /**
   * @param abyte the 32 bytes of the encoded point A.
   */
  public EdDSAPublicKey(byte[] abyte) {
    if (abyte.length != 32) {
      throw new IllegalArgumentException("An Ed25519 public key has 32 bytes, not " + abyte.length);
    }
    this.abyte = abyte.clone();
  }

  /**
   * @return the 32 bytes of the encoded point A.
   */
  public byte[] getAbyte() {
    return abyte.clone();
  }

  @Override
  public String getAlgorithm() {
    return "EdDSA";
  }

  @Override
  public String getFormat() {
    return "X.509";
  }

  @Override
  public byte[] getEncoded() {
    byte[] encoded = Arrays.copyOf(X509_PREFIX, X509_PREFIX.length + abyte.length);
    System.arraycopy(abyte, 0, encoded, X509_PREFIX.length, abyte.length);
    return encoded;
  }
}
