package com.tellanor.ed25519phsee;

import com.ncipher.km.nfkm.CardSet;
import com.ncipher.km.nfkm.Module;
import com.ncipher.km.nfkm.SecurityWorld;
import com.ncipher.nfast.NFException;
import com.ncipher.nfast.connect.NFConnection;
import com.ncipher.nfast.marshall.M_KeyID;
import com.ncipher.provider.CoreHmacSHA256Key;
import com.ncipher.provider.Utils;
import com.ncipher.provider.km.nCipherKM;
import com.ncipher.provider.nCRuntimeException;
import com.tellanor.ed25519phsee.util.JCEPasswordCallback;
import com.tellanor.ed25519phsee.util.PropertyHelper;

import de.tellanor.ncipher.ConsoleCallBack;
import de.tellanor.ncipher.see.NCipherSEE;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * This provider adds support for Ed25519ph signatures with keys held in an
 * nCipher SEE. The JCE facilities can be used for sign operations in the same
 * way as for other keys.
 */
public class TellanorEdDSASEESecurityProvider extends AbstractTellanorEdDSASEESecurityProvider {

  private static final long serialVersionUID = 5665454945368012229L;

  /**
   * The name of the security provider.
   */
  public static final String PROVIDER_NAME = "SNED25519SEE";

  /**
   * All state is static and shared by every instance; constructing another instance overwrites
   * useModule.
   */
  private static SecurityWorld sw = null;
  private static NCipherSEE nCipherSEE = null;
  // module number, read from the properties in the constructor
  private static Integer useModule = -1;

  private static final int MAX_MAP_COUNT = 32;
  
  /**
   * Initial capacity 33 (MAX_MAP_COUNT + 1) and insertion order. No entry is removed by this
   * class.
   */
  private static LinkedHashMap<PrivateKey,CoreHmacSHA256Key> keyMap = new LinkedHashMap<PrivateKey,CoreHmacSHA256Key>( MAX_MAP_COUNT + 1, .75F, false );
  

  public TellanorEdDSASEESecurityProvider() {
    super(PROVIDER_NAME, 0.1, "SNED25519SEE security provider wrapper");
    // Provider.put is run inside doPrivileged because a security manager may check the permission
    // to add provider properties.
    AccessController.doPrivileged(new PrivilegedAction<Object>() {

      @Override
      public Object run() {
        setup();
        return null;
      }

    });
    
    try {
      // NumberFormatException propagates from the constructor if the configured module is not an
      // integer.
      useModule = Integer.parseInt( PropertyHelper.getInstance().getUseModule() );
    } catch( IOException e ) {
      throw new RuntimeException( "Error during initialization", e );
    }
  }

  protected void setup() {
    put("KeyPairGenerator.EdDSA", KeyPairGenerator.class.getName());
    put("KeyFactory.EdDSA", KeyFactory.class.getName());
    put("Signature." + Ed25519PHEngine.SIGNATURE_ALGORITHM, Ed25519PHEngine.class.getName());
    put("KeyStore.TellanorKeyStore", KeyStore.class.getName());
    // Both aliases map the same OID, one to the signature algorithm and one to the key factory
    // algorithm.
    put("Alg.Alias.Signature.1.3.6.1.4.1.2916.3.6.509.5.110", Ed25519PHEngine.SIGNATURE_ALGORITHM);
    put("Alg.Alias.KeyFactory.1.3.6.1.4.1.2916.3.6.509.5.110", "EdDSA");
    // The JDK's X.509 code (keytool) finds a signature algorithm's OID only under "OID.".
    put("Alg.Alias.Signature.OID.1.3.6.1.4.1.2916.3.6.509.5.110", Ed25519PHEngine.SIGNATURE_ALGORITHM);
  }

  public static synchronized NCipherSEE getNCipherSEE() {
    try {
      if (nCipherSEE == null) {
        Properties p = new Properties();
        p.setProperty("NCIPHER_APPNAME", PropertyHelper.getInstance().getAppname());
        p.setProperty("NCIPHER_CARDSET", PropertyHelper.getInstance().getCardset());
        p.setProperty("USE_MODULE", PropertyHelper.getInstance().getUseModule());
        p.setProperty("PUBLISHED_SEE_WORLD", PropertyHelper.getInstance().getPublisedSeeWorld());
        // The instance is stored only after init and activation. If either throws, the next call
        // tries again.
        NCipherSEE see = NCipherSEE.getSEEInstance();
        try {
          see.init(p);
          // The return value is ignored.
          Utils.getDebug();
          // activate the cardset with console input unless a non-empty cardset password is configured
          if( PropertyHelper.getInstance().getCardsetPassword() != null ) {
              if (PropertyHelper.getInstance().getCardsetPassword().equalsIgnoreCase("")) {
                see.activate( new ConsoleCallBack() );
              } else {
                  see.activate( new JCEPasswordCallback() );
              }
          } else {
              see.activate( new ConsoleCallBack() );
          }
          // Runs after the card set is activated.
          see.activateSEE();
          nCipherSEE = see;
        } catch (NFException e) {
          throw new nCRuntimeException(e);
        }
      }
    } catch( IOException e ) {
      throw new RuntimeException( "Error during initialization", e );
    }
    return nCipherSEE;
  }

  /**
   * Returns the live shared map, so callers' changes affect every engine.
   */
  public static LinkedHashMap<PrivateKey, CoreHmacSHA256Key> getLoadedKeys() {
    return keyMap;
  }
  
  /**
   * Replaces the shared map for all engines.
   */
  public static void setLoadedKeys(LinkedHashMap<PrivateKey, CoreHmacSHA256Key> map) {
    TellanorEdDSASEESecurityProvider.keyMap = map;
  }

  public static SecurityWorld getSW() {
    if (sw == null) {
      // Fetched once on first use and kept for the life of the class.
      sw = nCipherKM.getSW();
    }
    return sw;
  }

  public static CardSet getCardSet() {
    return getNCipherSEE().getCardset();
  }

  public static Module getModule() throws NFException {
    // Until a provider instance is constructed, useModule is still -1. The card set is activated
    // first: a key read back from a key store is loaded onto the module under it.
    getNCipherSEE();
    return getSW().getModule(useModule);
  }

  public static byte[] signEddsa(byte[] dataToSign, M_KeyID keyId) throws NFException {
    return getNCipherSEE().signEddsa(dataToSign, keyId);
  }

  public static byte[] generateEddsaPublic(M_KeyID keyId) throws NFException {
    return getNCipherSEE().generateEddsaPublic(keyId);
  }

  public static NFConnection getConnection() {
    return getSW().getConnection();
  }

}
