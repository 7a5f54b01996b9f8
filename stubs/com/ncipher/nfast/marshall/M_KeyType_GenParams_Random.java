package com.ncipher.nfast.marshall;

import java.io.Serializable;

/**
 * Stand-in for the nShield marshalling type of the generation parameters of a random key of this many bytes.
 */
public class M_KeyType_GenParams_Random implements Serializable {
  private static final long serialVersionUID = 1L;

  public final long length;

  public M_KeyType_GenParams_Random(long length) {
    this.length = length;
  }
}
