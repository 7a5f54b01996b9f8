package com.tellanor.ed25519phcommon;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The dom prefix (RFC 8032) that an EdDSA variant hashes before R, A and the data.
 */
public class DomSpec implements AlgorithmParameterSpec {
  private final byte[] domBytes;

  /**
   * @param domBytes the whole prefix, as it is hashed.
   */
  public DomSpec(byte[] domBytes) {
    this.domBytes = domBytes.clone();
  }

  /**
   * @return the prefix bytes.
   */
  public byte[] getDomBytes() {
    return domBytes.clone();
  }
}
