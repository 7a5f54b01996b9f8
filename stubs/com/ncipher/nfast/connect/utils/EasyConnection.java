package com.ncipher.nfast.connect.utils;

import com.ncipher.nfast.NFException;
import com.ncipher.nfast.connect.NFConnection;
import com.ncipher.nfast.marshall.M_KeyID;
import com.ncipher.provider.km.nCipherKM;

/**
 * Stand-in for the nShield convenience wrapper around a connection.
 */
public class EasyConnection {
  /** The stand-in world lives in this process, so the connection carries nothing to keep. */
  public EasyConnection(NFConnection connection) {
  }

  /** Returns the hash of the loaded key with this ID. */
  public byte[] getKeyHash(M_KeyID keyID) throws NFException {
    return nCipherKM.getSW().findKey(keyID).valueHash();
  }
}
