package com.ncipher.provider;

import com.ncipher.nfast.marshall.M_KeyID;

/**
 * Stand-in for the nShield provider's interface of keys that live in a module.
 */
public interface nCKey {
  /** Returns the ID of the key on its module. */
  M_KeyID getKeyID();
}
