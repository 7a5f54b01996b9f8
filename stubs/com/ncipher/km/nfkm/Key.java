package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;
import com.ncipher.nfast.marshall.M_KeyID;

import java.io.Serializable;

/**
 * Stand-in for an nShield key: its saved data, and its ID on the module it is loaded on.
 */
public class Key implements Serializable {
  private static final long serialVersionUID = 1L;

  private final KeyData data;
  private transient Module module;
  private transient M_KeyID keyID;

  Key(KeyData data) {
    this.data = data;
  }

  /** Returns the key's ID on the module, loading it from its data first if it is not there. */
  public synchronized M_KeyID getKeyID(Module module) throws NFException {
    if (keyID == null || this.module != module) {
      keyID = module.loadKey(data);
      this.module = module;
    }
    return keyID;
  }

  public KeyData getData() {
    return data;
  }
}
