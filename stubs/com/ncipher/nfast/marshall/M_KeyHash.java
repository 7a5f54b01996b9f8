package com.ncipher.nfast.marshall;

import java.io.Serializable;

/**
 * Stand-in for the nShield marshalling type of a key's hash.
 */
public class M_KeyHash implements Serializable {
  private static final long serialVersionUID = 1L;

  public byte[] value;
}
