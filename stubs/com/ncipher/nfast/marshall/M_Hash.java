package com.ncipher.nfast.marshall;

import java.io.Serializable;

/**
 * Stand-in for the nShield marshalling type of a hash.
 */
public class M_Hash implements Serializable {
  private static final long serialVersionUID = 1L;

  public final byte[] value;

  public M_Hash(byte[] value) {
    this.value = value;
  }
}
