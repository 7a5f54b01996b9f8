package com.tellanor.ed25519phsee;

import com.ncipher.nfast.NFException;
import com.ncipher.provider.CoreHmacSHA256Key;
import com.ncipher.provider.CoreKey;
import com.ncipher.provider.nCKey;
import com.tellanor.ed25519phcommon.AbstractEdDSAEngine;
import com.tellanor.ed25519phcommon.DomSpec;
import com.tellanor.ed25519phcommon.Ed25519phDomSpec;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.LinkedHashMap;

/**
 * Signs the SHA-512 digest of the input with a key held in the module. All update calls are hashed
 * as one message.
 */
public class Ed25519PHEngine extends AbstractEdDSAEngine {
  public static String SIGNATURE_ALGORITHM = "SHA512withEdDSA";

  private nCKey nCKey;
  private byte[] domBytes;

  /**
   * Creates an EdDSA engine for {@link #SIGNATURE_ALGORITHM}.
   */
  public Ed25519PHEngine() throws InvalidAlgorithmParameterException {
    this(SIGNATURE_ALGORITHM);
  }

  protected Ed25519PHEngine(final String algorithm) throws InvalidAlgorithmParameterException {
    super(algorithm);
    // Sets the default dom bytes; a later setParameter call with any DomSpec replaces them.
    engineSetParameter(new Ed25519phDomSpec());
  }

  @Override
  protected Object engineGetParameter(final String param) throws InvalidParameterException {
    throw new UnsupportedOperationException("engineGetParameter is not supported");
  }

  @Override
  protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
    // Clears any input buffered by an earlier use before the new key takes effect.
    reset();
    if (privateKey instanceof CoreEdDSAPrivateKey) {
      try {
        // Resolved keys are cached in the provider's shared map, so a key seen before is not
        // looked up on the module again.
        LinkedHashMap<PrivateKey, CoreHmacSHA256Key> keyMap = TellanorEdDSASEESecurityProvider.getLoadedKeys();
        if (keyMap.containsKey(privateKey)) {
          nCKey = keyMap.get(privateKey);
        } else {
          // ClassCastException if the module key is not a CoreHmacSHA256Key; it is not turned into
          // InvalidKeyException.
          CoreHmacSHA256Key key = (CoreHmacSHA256Key) CoreKey.getInstance(((CoreEdDSAPrivateKey) privateKey).getKmkey()
              .getKeyID(TellanorEdDSASEESecurityProvider.getModule()));
          keyMap.put(privateKey, key);
          TellanorEdDSASEESecurityProvider.setLoadedKeys(keyMap);
          nCKey = key;
        }
      } catch (NFException e) {
        throw new InvalidKeyException(e);
      }
    } else {
      throw new InvalidKeyException("Key of type " + privateKey.getClass().getName() + " is invalid");
    }
  }

  @Override
  protected byte[] engineSign() throws SignatureException {
    try {
      // Sends the SHA-512 prehash of the message with the key ID resolved in engineInitSign.
      return TellanorEdDSASEESecurityProvider.signEddsa(getPrehash(), nCKey.getKeyID());
    } catch (NFException e) {
      throw new SignatureException(e);
    } finally {
      // JCA expects the object reset after sign, ready for the next message.
      reset();
    }
  }

  @Override
  protected void engineUpdate(byte b) throws SignatureException {
    engineUpdate(new byte[] {b}, 0, 1);
  }

  @Override
  protected void engineUpdate(byte[] b, int offset, int length) throws SignatureException {
    // One-shot mode keeps the digest of its one update. Otherwise the range itself is buffered,
    // and getPrehash hashes all updates as one message.
    // In one-shot mode only one update is accepted; a second one throws.
    if (oneShotMode) {
      if (oneShotBytes != null) {
        throw new SignatureException("update() already called");
      }
      MessageDigest md = null;

      try {
        md = MessageDigest.getInstance("SHA-512");
      } catch (NoSuchAlgorithmException e1) {
        throw new SignatureException(e1);
      }

      // only the requested range of b is hashed
      md.update(b, offset, length);
      oneShotBytes = md.digest();
      oneShotOffset = 0;
      oneShotLength = oneShotBytes.length;
    } else {
      if (baos == null) {
        // Created on first use; 256 bytes before it grows.
        baos = new ByteArrayOutputStream(256);
      }
      baos.write(b, offset, length);
    }
  }

  @Override
  protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
    throw new UnsupportedOperationException("engineSetParameter is not supported");
  }

  @Override
  protected void engineSetParameter(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
    // Any DomSpec subtype only sets the dom bytes; other specs go to the superclass.
    if (DomSpec.class.isAssignableFrom(spec.getClass())) {
      domBytes = ((DomSpec) spec).getDomBytes();
    } else {
      super.engineSetParameter(spec);
    }
  }

  @Override
  protected byte[] getDomBytes() {
    return domBytes;
  }

}
