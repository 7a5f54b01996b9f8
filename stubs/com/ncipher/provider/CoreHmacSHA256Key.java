package com.ncipher.provider;

import com.ncipher.nfast.marshall.M_KeyID;

/**
 * Stand-in for the nShield provider's handle on a random key held in a module.
 */
public class CoreHmacSHA256Key extends CoreKey implements nCKey {
  private static final long serialVersionUID = 1L;

  public CoreHmacSHA256Key(M_KeyID keyID) {
    super(keyID, RANDOM, "HmacSHA256");
  }
}
