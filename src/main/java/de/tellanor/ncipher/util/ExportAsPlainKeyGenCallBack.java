package de.tellanor.ncipher.util;

import com.ncipher.km.nfkm.KeyGenCallBack;
import com.ncipher.nfast.marshall.M_KeyHash;

/**
 * Key-generation callback that lets each generated key be exported as plain to the holder of
 * one key hash (the SAR hash).
 */
public class ExportAsPlainKeyGenCallBack implements KeyGenCallBack {
  private final M_KeyHash exportHash;

  /**
   * @param exportHash hash of the key that may export the generated keys as plain.
   */
  public ExportAsPlainKeyGenCallBack(M_KeyHash exportHash) {
    this.exportHash = exportHash;
  }

  @Override
  public M_KeyHash getExportAsPlainHash() {
    return exportHash;
  }
}
