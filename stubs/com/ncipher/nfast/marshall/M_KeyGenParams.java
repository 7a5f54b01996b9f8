package com.ncipher.nfast.marshall;

/**
 * Stand-in for the nShield marshalling type of key-generation parameters: the key type and the
 * parameters of that type.
 */
public class M_KeyGenParams {
  public final long type;
  public final M_KeyType_GenParams_Random params;

  public M_KeyGenParams(long type, M_KeyType_GenParams_Random params) {
    this.type = type;
    this.params = params;
  }
}
