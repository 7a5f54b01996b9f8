package com.ncipher.provider;

import com.ncipher.nfast.NFException;
import com.ncipher.nfast.marshall.M_KeyID;
import com.ncipher.provider.km.nCipherKM;

import java.security.Key;

/**
 * Stand-in for the nShield provider's handle on a key held in a module. The key itself never
 * leaves the module, so there is no encoding.
 */
public class CoreKey implements Key {
  private static final long serialVersionUID = 1L;

  /** Key type of random (generic secret) keys. */
  public static final long RANDOM = 34;

  private final M_KeyID keyID;
  private final long type;
  private final String algorithm;

  public CoreKey(M_KeyID keyID, long type, String algorithm) {
    this.keyID = keyID;
    this.type = type;
    this.algorithm = algorithm;
  }

  /**
   * Returns a handle on the loaded key with this ID: a {@link CoreHmacSHA256Key} for a random key.
   */
  public static CoreKey getInstance(M_KeyID keyID) throws NFException {
    long type = nCipherKM.getSW().findKey(keyID).getType();
    return type == RANDOM ? new CoreHmacSHA256Key(keyID) : new CoreKey(keyID, type, null);
  }

  public M_KeyID getKeyID() {
    return keyID;
  }

  @Override
  public String getAlgorithm() {
    return algorithm;
  }

  @Override
  public String getFormat() {
    return null;
  }

  @Override
  public byte[] getEncoded() {
    return null;
  }
}
