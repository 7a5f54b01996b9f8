/*
 * Helpers that run key generation, signing and verification through the JCA factories. The
 * provider object is passed in directly, so it does not need to be registered.
 */
package com.tellanor.ed25519phsee;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;

/**
 * The caller's steps that the tests repeat, each through JCA.
 */
final class Jobs {
  static final String SARHASH = "00112233445566778899aabbccddeeff00112233";

  static KeyPair generate(Provider provider) throws Exception {
    return java.security.KeyPairGenerator.getInstance("EdDSA", provider).generateKeyPair();
  }

  /** Signs each message in turn after one initSign, and returns the last signature. */
  static byte[] sign(Provider provider, PrivateKey key, String... messages) throws Exception {
    Signature signature = Signature.getInstance("SHA512withEdDSA", provider);
    signature.initSign(key);
    // Stays null when no message is given. Each sign() returns the engine to its state after
    // initSign, so every message in the loop is signed alone, not appended to the ones before it.
    byte[] signed = null;
    for (String message : messages) {
      signature.update(message.getBytes(StandardCharsets.UTF_8));
      signed = signature.sign();
    }
    return signed;
  }

  static boolean verify(Provider provider, PublicKey key, String message, byte[] signed) throws Exception {
    Signature signature = Signature.getInstance("SHA512withEdDSA", provider);
    signature.initVerify(key);
    signature.update(message.getBytes(StandardCharsets.UTF_8));
    return signature.verify(signed);
  }
}
