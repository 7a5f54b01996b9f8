package com.ncipher.km.nfkm;

import com.ncipher.nfast.marshall.M_KeyHash;

/**
 * Stand-in for what a {@link KeyGenerator} asks about the keys it makes.
 */
public interface KeyGenCallBack {
  /** Returns the hash of the key to which a new key may be exported as plain, or null. */
  M_KeyHash getExportAsPlainHash();
}
