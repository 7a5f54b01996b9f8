package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;
import com.ncipher.nfast.marshall.M_KeyGenParams;

import java.security.SecureRandom;

/**
 * Stand-in for the nShield key generator: makes keys on a module under a loaded card set.
 */
public class KeyGenerator {
  private final SecureRandom random = new SecureRandom();
  private KeyGenCallBack callBack;

  public void setKeyGenCallBack(KeyGenCallBack callBack) {
    this.callBack = callBack;
  }

  /**
   * Makes a key of the given type and length from random bytes, protected by the card set, and
   * loads it on the module. The last argument is accepted for the call's shape only.
   */
  public synchronized Key generateUnrecordedKey(M_KeyGenParams params, Module module, CardSet cardSet,
      Boolean unused) throws NFException {
    byte[] value = new byte[(int) params.params.length];
    random.nextBytes(value);
    KeyData data = new KeyData(params.type, value, cardSet);
    if (callBack != null) {
      data.exportAsPlain = callBack.getExportAsPlainHash();
    }
    Key key = new Key(data);
    key.getKeyID(module);
    return key;
  }
}
