/*
 * Generates an Ed25519 key pair inside the module, using static TellanorEdDSASEESecurityProvider
 * state for the card set, security world and module. A new key is generated with an export hash
 * built from the configured sar hash. Its key hash is read back from the module and stored in the
 * key data. The module then derives the public key from the key ID. The result pairs an
 * EdDSAPublicKey with a CoreEdDSAPrivateKey wrapping the generated Key.
 */
package com.tellanor.ed25519phsee;

import com.ncipher.km.nfkm.CardSet;
import com.ncipher.km.nfkm.Key;
import com.ncipher.km.nfkm.KeyGenerator;
import com.ncipher.km.nfkm.Module;
import com.ncipher.km.nfkm.SecurityWorld;
import com.ncipher.nfast.NFException;
import com.ncipher.nfast.connect.utils.EasyConnection;
import com.ncipher.nfast.marshall.M_Hash;
import com.ncipher.nfast.marshall.M_KeyGenParams;
import com.ncipher.nfast.marshall.M_KeyHash;
import com.ncipher.nfast.marshall.M_KeyType_GenParams_Random;
import com.tellanor.ed25519phcommon.EdDSAPublicKey;
import com.tellanor.ed25519phsee.util.PropertyHelper;

import de.tellanor.ncipher.util.ExportAsPlainKeyGenCallBack;

import iaik.utils.Util;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * KeyPairGenerator for Ed25519 keys. It gets the sar hash from the
 * configured properties, sets this as export hash in the callback of the
 * <tt>KeyGenerator</tt> and generates the data for the new key pair. 
 */
public final class KeyPairGenerator extends KeyPairGeneratorSpi {

  /**
   * No-op: key size, parameters and randomness are ignored because the module generates the key.
   */
  @Override
  public void initialize(int keysize, SecureRandom random) { }
  
  @Override
  public void initialize(AlgorithmParameterSpec params, SecureRandom random) { }
  
  @Override
  public KeyPair generateKeyPair() {
    // getCardSet goes through getNCipherSEE, so the SEE is initialised and the card set activated
    // before any key is generated.
    CardSet cardSet = TellanorEdDSASEESecurityProvider.getCardSet();
    SecurityWorld secWorld = TellanorEdDSASEESecurityProvider.getSW();
    EasyConnection easyConn = new EasyConnection(secWorld.getConnection());
    M_KeyHash kh = new M_KeyHash();
    try {
      // The configured sar hash string is converted to bytes. A failure reading the properties
      // aborts generation as an unchecked exception.
      kh.value = Util.toByteArray(PropertyHelper.getInstance().getSarHash());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    try {
      Module stdModule = TellanorEdDSASEESecurityProvider.getModule();
      KeyGenerator mKeyGenerator = secWorld.getKeyGenerator();
      // The callback carrying the export hash is set on the generator before the key is generated,
      // so the new key is made with it.
      mKeyGenerator.setKeyGenCallBack(new ExportAsPlainKeyGenCallBack(kh));
      M_KeyGenParams genParams = new M_KeyGenParams(34L, new M_KeyType_GenParams_Random(32L));
      Key key = mKeyGenerator.generateUnrecordedKey(genParams, stdModule, cardSet, Boolean.TRUE);
      // The key hash is read from the module by key ID and written into the Key's data, so the
      // returned private key carries it.
      byte[] bytes = easyConn.getKeyHash(key.getKeyID(stdModule));
      key.getData().hash = new M_Hash(bytes);
      byte[] publicKey = TellanorEdDSASEESecurityProvider.generateEddsaPublic(key.getKeyID(stdModule));
      CoreEdDSAPrivateKey privateKey = new CoreEdDSAPrivateKey(key);
      EdDSAPublicKey edDSAPublicKey = new EdDSAPublicKey(publicKey);
      return new KeyPair(edDSAPublicKey, privateKey);
    } catch (NFException e) {
      // generateKeyPair cannot declare checked exceptions, so module errors surface as
      // RuntimeException.
      throw new RuntimeException(e);
    }
  }
  
}
