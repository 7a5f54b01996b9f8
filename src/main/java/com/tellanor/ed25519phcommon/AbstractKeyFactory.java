/*
 * Turns X.509 SubjectPublicKeyInfo bytes into the package's EdDSAPublicKey and back.
 * generatePublic and translateKey both end in decode, which accepts only the exact Ed25519 layout,
 * while getKeySpec goes the other way through the key's own getEncoded.
 */
package com.tellanor.ed25519phcommon;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * KeyFactory for Ed25519 public keys in their X.509 form; private keys are left to the subclass.
 */
public abstract class AbstractKeyFactory extends KeyFactorySpi {

  @Override
  protected PublicKey engineGeneratePublic(final KeySpec keySpec) throws InvalidKeySpecException {
    if (keySpec instanceof X509EncodedKeySpec) {
      return decode(((X509EncodedKeySpec) keySpec).getEncoded());
    }
    throw new InvalidKeySpecException("key spec not recognised: " + keySpec.getClass());
  }

  @Override
  protected <T extends KeySpec> T engineGetKeySpec(final Key key, final Class<T> keySpec)
      throws InvalidKeySpecException {
    // isAssignableFrom lets a caller ask for X509EncodedKeySpec or any supertype of it, such as
    // KeySpec, and still get the X.509 form.
    if (key instanceof EdDSAPublicKey && keySpec.isAssignableFrom(X509EncodedKeySpec.class)) {
      return keySpec.cast(new X509EncodedKeySpec(key.getEncoded()));
    }
    throw new InvalidKeySpecException("no " + keySpec.getName() + " for " + key.getClass().getName());
  }

  @Override
  protected Key engineTranslateKey(final Key key) throws InvalidKeyException {
    if (key instanceof EdDSAPublicKey) {
      return key;
    }
    // A public key from another provider, such as a JDK Ed25519 key, is rebuilt from its encoding,
    // so its bytes must match the layout that decode checks.
    if (key instanceof PublicKey && "X.509".equals(key.getFormat())) {
      try {
        return decode(key.getEncoded());
      } catch (InvalidKeySpecException e) {
        throw new InvalidKeyException(e);
      }
    }
    throw new InvalidKeyException("key not recognised: " + key.getClass().getName());
  }

  private static EdDSAPublicKey decode(final byte[] encoded) throws InvalidKeySpecException {
    int prefixLength = EdDSAPublicKey.X509_PREFIX.length;
    // The prefix has 12 bytes, so only a 44-byte input passes: bytes 0 to 11 must equal the prefix
    // and bytes 12 to 43 become A. An RSA key fails on its length alone.
    if (encoded.length != prefixLength + 32
        || !Arrays.equals(EdDSAPublicKey.X509_PREFIX, Arrays.copyOf(encoded, prefixLength))) {
      throw new InvalidKeySpecException("not an X.509 encoded Ed25519 public key");
    }
    return new EdDSAPublicKey(Arrays.copyOfRange(encoded, prefixLength, encoded.length));
  }
}
