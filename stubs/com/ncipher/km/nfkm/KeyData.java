package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;
import com.ncipher.nfast.marshall.M_Hash;
import com.ncipher.nfast.marshall.M_KeyHash;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the saved data of an nShield key. A real module keeps the key value encrypted
 * under its card set; the stand-in keeps it as it is, with the card set's name.
 */
public class KeyData implements Serializable {
  private static final long serialVersionUID = 1L;

  public M_Hash hash;
  M_KeyHash exportAsPlain;
  private final long type;
  final byte[] value;
  final String cardSet;

  KeyData(long type, byte[] value, CardSet cardSet) {
    this.type = type;
    this.value = value;
    this.cardSet = cardSet.name;
  }

  public long getType() {
    return type;
  }

  /** Returns the SHA-1 hash of the key value. */
  public byte[] valueHash() throws NFException {
    try {
      return MessageDigest.getInstance("SHA-1").digest(value);
    } catch (NoSuchAlgorithmException e) {
      throw new NFException(e.getMessage());
    }
  }
}
