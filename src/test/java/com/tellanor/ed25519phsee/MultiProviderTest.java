/*
 * Runs two providers, each built with its own settings against its own module, and checks that
 * their keys and card sets stay apart. Each test gets fresh provider objects. A bad setting is
 * expected to fail at the first key generation, not at construction.
 */
package com.tellanor.ed25519phsee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ncipher.provider.nCRuntimeException;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.Signature;

import org.junit.Test;

/**
 * Multi providers, each with its own card set, module and SEE world.
 */
public class MultiProviderTest {
  private final TellanorEdDSASEESecurityProviderMulti first = new TellanorEdDSASEESecurityProviderMulti(
      "SNED25519SEE_1", "secjce", "ocs1", "1", "eddsasee", "secret1", Jobs.SARHASH);
  private final TellanorEdDSASEESecurityProviderMulti second = new TellanorEdDSASEESecurityProviderMulti(
      "SNED25519SEE_2", "secjce", "ocs2", "2", "eddsasee", "secret2", Jobs.SARHASH);

  @Test
  public void providersSignSideBySideWithTheirOwnModules() throws Exception {
    KeyPair firstPair = Jobs.generate(first);
    KeyPair secondPair = Jobs.generate(second);
    assertTrue(Jobs.verify(first, firstPair.getPublic(), "m", Jobs.sign(first, firstPair.getPrivate(), "m")));
    // Signing "first" and then "m" after one initSign checks that the earlier message leaves no
    // trace in the signature that is verified for "m".
    assertTrue(Jobs.verify(second, secondPair.getPublic(), "m", Jobs.sign(second, secondPair.getPrivate(), "first", "m")));
    // Streamed in chunks, the message is hashed as one.
    Signature chunked = Signature.getInstance("SHA512withEdDSA", first);
    chunked.initSign(firstPair.getPrivate());
    chunked.update("f".getBytes(StandardCharsets.UTF_8));
    chunked.update("irst".getBytes(StandardCharsets.UTF_8));
    // Ed25519 signing is deterministic, so equal bytes show that the two updates were hashed as
    // the single message "first".
    assertArrayEquals(Jobs.sign(first, firstPair.getPrivate(), "first"), chunked.sign());
    // The first provider's key is not loaded on the second's module, nor can it be without ocs1.
    KeyPair other = Jobs.generate(first);
    assertThrows(InvalidKeyException.class, () -> Jobs.sign(second, other.getPrivate(), "m"));
  }

  @Test
  public void unloadedCardSetIsActivatedAgain() throws Exception {
    KeyPair keyPair = Jobs.generate(first);
    // After the card set is unloaded, the test expects both signing with an existing key and
    // generating a new key to load the card set again with the provider's stored pass phrase.
    first.unloadCardset();
    byte[] signed = Jobs.sign(first, keyPair.getPrivate(), "m");
    assertTrue(Jobs.verify(first, keyPair.getPublic(), "m", signed));
    first.unloadCardset();
    keyPair = Jobs.generate(first);
    assertTrue(Jobs.verify(first, keyPair.getPublic(), "m", Jobs.sign(first, keyPair.getPrivate(), "m")));
  }

  @Test
  public void wrongPassPhraseUnknownModuleAndWorldAreRefused() {
    // Each of the four cases differs from a working setting in one value: a wrong pass phrase,
    // module 7, an unpublished SEE world, or the card set "nocards".
    for (String[] settings : new String[][] {{"ocs1", "1", "eddsasee", "wrong"}, {"ocs1", "7", "eddsasee", "secret1"},
        {"ocs1", "1", "unpublished", "secret1"}, {"nocards", "1", "eddsasee", "secret1"}}) {
      TellanorEdDSASEESecurityProviderMulti provider = new TellanorEdDSASEESecurityProviderMulti(
          "SNED25519SEE_X", "secjce", settings[0], settings[1], settings[2], settings[3], Jobs.SARHASH);
      assertThrows(nCRuntimeException.class, () -> Jobs.generate(provider));
    }
  }
}
