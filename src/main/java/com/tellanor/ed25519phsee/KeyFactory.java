package com.tellanor.ed25519phsee;

import com.tellanor.ed25519phcommon.AbstractKeyFactory;

import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * KeyFactory for EdDSA keys.
 * Private keys cannot be regenerated from key specs.
 */
public final class KeyFactory extends AbstractKeyFactory {

  @Override
  protected PrivateKey engineGeneratePrivate (final KeySpec keySpec) throws InvalidKeySpecException
  {
    // Every key spec is rejected, whatever its type.
    throw new InvalidKeySpecException("key spec not recognised: " + keySpec.getClass());
  }
}
