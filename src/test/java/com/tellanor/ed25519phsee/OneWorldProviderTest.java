/*
 * Exercises the provider that system properties configure: signing on the module, agreement with
 * the JDK's own Ed25519ph verifier, one-shot mode and dom prefixes, the KeyFactory, the KeyStore
 * round trip, and the checks on properties. A single provider built in configure is registered and
 * shared by all tests, so the keys of one test and the static loaded-keys map outlive that test.
 */
package com.tellanor.ed25519phsee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tellanor.ed25519phcommon.AbstractEdDSAEngine;
import com.tellanor.ed25519phcommon.DomSpec;
import com.tellanor.ed25519phsee.util.PropertyHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.EdDSAParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The one-world provider, configured from system properties.
 */
public class OneWorldProviderTest {
  private static Provider provider;

  @BeforeClass
  public static void configure() {
    System.setProperty(PropertyHelper.CARDSET_PROPERTYNAME, "ocs1");
    System.setProperty(PropertyHelper.PASSWORD_PROPERTYNAME, "secret1");
    System.setProperty(PropertyHelper.PUBLISHEDSEEWORLD_PROPERTYNAME, "eddsasee");
    System.setProperty(PropertyHelper.SARHASH_PROPERTYNAME, Jobs.SARHASH);
    provider = new TellanorEdDSASEESecurityProvider();
    Security.addProvider(provider);
  }

  @Test
  public void signsOnTheModuleAndVerifies() throws Exception {
    KeyPair keyPair = Jobs.generate(provider);
    byte[] signed = Jobs.sign(provider, keyPair.getPrivate(), "first");
    assertTrue(Jobs.verify(provider, keyPair.getPublic(), "first", signed));
    // The signature over "first" must fail for "second", which shows that verification really
    // depends on the message.
    assertFalse(Jobs.verify(provider, keyPair.getPublic(), "second", signed));

    // Plain Ed25519ph: the JDK's verifier, which hashes the message itself, accepts it.
    PublicKey jdkKey = java.security.KeyFactory.getInstance("Ed25519")
        .generatePublic(new X509EncodedKeySpec(keyPair.getPublic().getEncoded()));
    // SunEC with EdDSAParameterSpec(true) verifies Ed25519ph with an empty context. The key
    // reaches it as a JDK key built from its X.509 bytes, so acceptance shows that the module's
    // signature is standard Ed25519ph.
    Signature jdk = Signature.getInstance("Ed25519", "SunEC");
    jdk.setParameter(new EdDSAParameterSpec(true));
    jdk.initVerify(jdkKey);
    jdk.update("first".getBytes(StandardCharsets.UTF_8));
    assertTrue(jdk.verify(signed));

    // Streamed in chunks, the message is hashed as one: the signature is the same.
    Signature chunked = Signature.getInstance("SHA512withEdDSA", provider);
    chunked.initSign(keyPair.getPrivate());
    chunked.update("fi".getBytes(StandardCharsets.UTF_8));
    chunked.update("rst".getBytes(StandardCharsets.UTF_8));
    assertArrayEquals(signed, chunked.sign());

    // After sign() the engine is reset: a second message is signed alone.
    assertTrue(Jobs.verify(provider, keyPair.getPublic(), "second", Jobs.sign(provider, keyPair.getPrivate(), "first", "second")));
  }

  @Test
  public void takesResolvedKeysFromTheMapAndRefusesForeignKeys() throws Exception {
    KeyPair first = Jobs.generate(provider);
    KeyPair second = Jobs.generate(provider);
    // Signing once with each key resolves both into the loaded-keys map before the map is read.
    Jobs.sign(provider, second.getPrivate(), "resolve");
    Jobs.sign(provider, first.getPrivate(), "resolve");
    // The map decides which module key signs for a private key once resolved.
    TellanorEdDSASEESecurityProvider.getLoadedKeys().put(first.getPrivate(),
        TellanorEdDSASEESecurityProvider.getLoadedKeys().get(second.getPrivate()));
    // After the swap, a signature made with first's private key verifies under second's public
    // key, which shows that the map entry wins over the key's own data.
    assertTrue(Jobs.verify(provider, second.getPublic(), "m", Jobs.sign(provider, first.getPrivate(), "m")));

    PrivateKey foreign = java.security.KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPrivate();
    // A JDK Ed25519 private key has no module key behind it, so initSign is expected to refuse it.
    assertThrows(InvalidKeyException.class, () -> Jobs.sign(provider, foreign, "m"));
  }

  @Test
  public void engineParameters() throws Exception {
    KeyPair keyPair = Jobs.generate(provider);
    byte[] message = "one shot".getBytes(StandardCharsets.UTF_8);
    Signature signature = Signature.getInstance("SHA512withEdDSA", provider);
    // Set before initSign. The mode stays on for the later initVerify on the same object, which
    // again takes a single update.
    signature.setParameter(AbstractEdDSAEngine.ONE_SHOT_MODE);
    signature.initSign(keyPair.getPrivate());
    signature.update(message);
    // A second update in one-shot mode is expected to fail before sign is called.
    assertThrows(SignatureException.class, () -> signature.update(message));
    byte[] signed = signature.sign();
    signature.initVerify(keyPair.getPublic());
    signature.update(message);
    assertTrue(signature.verify(signed));

    // Another dom prefix changes what verify checks.
    signature.setParameter(new DomSpec(new byte[] {1, 2, 3}));
    signature.initVerify(keyPair.getPublic());
    signature.update(message);
    // The dom bytes go into k = H(dom || R || A || data), so the prefix 1, 2, 3 gives a different
    // k, and a signature made with the Ed25519ph prefix fails.
    assertFalse(signature.verify(signed));

    // The JDK's EdDSAParameterSpec is expected to be refused by this engine.
    assertThrows(InvalidAlgorithmParameterException.class,
        () -> signature.setParameter(new EdDSAParameterSpec(true)));
  }

  @Test
  public void keyFactoryByNameAndOid() throws Exception {
    PublicKey publicKey = Jobs.generate(provider).getPublic();
    java.security.KeyFactory byName = java.security.KeyFactory.getInstance("EdDSA", provider);
    // The same factory is expected under its OID alias, and the spec from one instance must
    // round-trip through the other byte for byte.
    java.security.KeyFactory byOid = java.security.KeyFactory.getInstance("1.3.6.1.4.1.2916.3.6.509.5.110", provider);
    X509EncodedKeySpec spec = byName.getKeySpec(publicKey, X509EncodedKeySpec.class);
    assertArrayEquals(publicKey.getEncoded(), byOid.generatePublic(spec).getEncoded());
    PublicKey jdkKey = java.security.KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPublic();
    // translateKey rebuilds a JDK key from its X.509 bytes, so the encoding comes back unchanged.
    assertArrayEquals(jdkKey.getEncoded(), byName.translateKey(jdkKey).getEncoded());

    PublicKey rsaKey = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
    // An RSA encoding fails decode's length and prefix check. Forty-eight zero bytes given as
    // PKCS#8 are expected to be refused as well.
    assertThrows(InvalidKeySpecException.class, () -> byName.generatePublic(new X509EncodedKeySpec(rsaKey.getEncoded())));
    assertThrows(InvalidKeySpecException.class, () -> byName.generatePrivate(new PKCS8EncodedKeySpec(new byte[48])));
  }

  @Test
  public void keyStoreKeepsTheModuleKey() throws Exception {
    KeyPair keyPair = Jobs.generate(provider);
    Certificate cert = CertificateFactory.getInstance("X.509")
        .generateCertificate(getClass().getResourceAsStream("/signer.pem"));
    java.security.KeyStore store = java.security.KeyStore.getInstance("TellanorKeyStore", provider);
    store.load(null, null);
    // The same certificate heads the key entry's chain and also forms the certificate entry, so
    // the loaded store must keep both as separate aliases.
    store.setKeyEntry("signer", keyPair.getPrivate(), null, new Certificate[] {cert});
    store.setCertificateEntry("ca", cert);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    store.store(out, "pw".toCharArray());

    java.security.KeyStore loaded = java.security.KeyStore.getInstance("TellanorKeyStore", provider);
    loaded.load(new ByteArrayInputStream(out.toByteArray()), "pw".toCharArray());
    assertEquals(2, loaded.size());
    assertTrue(loaded.isKeyEntry("signer"));
    assertTrue(loaded.isCertificateEntry("ca"));
    assertEquals(cert, loaded.getCertificateChain("signer")[0]);
    PrivateKey key = (PrivateKey) loaded.getKey("signer", null);
    // The deserialized key still signs on the module, and its signature verifies under the public
    // key from generation.
    assertTrue(Jobs.verify(provider, keyPair.getPublic(), "m", Jobs.sign(provider, key, "m")));
  }

  @Test
  public void blankCardSetIsRefused() throws Exception {
    Properties properties = new Properties();
    properties.setProperty(PropertyHelper.CARDSET_PROPERTYNAME, " ");
    // A card set that is only whitespace is expected to be rejected when the properties are read.
    assertThrows(IllegalArgumentException.class, () -> PropertyHelper.getInstance().setFromProperties(properties));
  }
}
