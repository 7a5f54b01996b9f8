package com.ncipher.nfast.marshall;

import java.io.Serializable;

/**
 * Stand-in for the nShield marshalling type of the ID of a key loaded on a module.
 */
public class M_KeyID implements Serializable {
  private static final long serialVersionUID = 1L;

  public final long value;

  public M_KeyID(long value) {
    this.value = value;
  }
}
