package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;
import com.ncipher.nfast.marshall.M_KeyID;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable;
import net.i2p.crypto.eddsa.spec.EdDSAParameterSpec;
import net.i2p.crypto.eddsa.spec.EdDSAPrivateKeySpec;

/**
 * Stand-in for an nShield module: the keys loaded on it, and the published SEE worlds started on
 * it. The one SEE world that the stand-in runs answers two jobs for a key of 32 bytes: its Ed25519
 * public key, and its Ed25519ph signature (RFC 8032, empty context) over the bytes sent.
 */
public class Module {
  /** Job codes, the first byte of a SEE job; the 8-byte key ID and the data follow. */
  static final byte JOB_PUBLIC_KEY = 1;
  static final byte JOB_SIGN = 2;

  private static final EdDSAParameterSpec ED25519 = EdDSANamedCurveTable.ED_25519_CURVE_SPEC;
  private static final byte[] DOM2_PH = "SigEd25519 no Ed25519 collisions\u0001\u0000"
      .getBytes(StandardCharsets.ISO_8859_1);

  private final SecurityWorld world;
  private final Map<Long, KeyData> keys = new HashMap<>();
  private final Set<String> startedSEEWorlds = new HashSet<>();

  Module(SecurityWorld world) {
    this.world = world;
  }

  synchronized KeyData getKey(long keyID) {
    return keys.get(keyID);
  }

  /** Loads the key data under a new ID; its card set must be loaded on this module. */
  synchronized M_KeyID loadKey(KeyData data) throws NFException {
    world.getCardSet(data.cardSet).checkLoaded(this);
    long keyID = world.nextKeyID();
    keys.put(keyID, data);
    return new M_KeyID(keyID);
  }

  /** Starts a SEE world that is published in the security world. */
  public synchronized void startSEEWorld(String name) throws NFException {
    if (!world.publishedSEEWorlds.contains(name)) {
      throw new NFException("SEE world " + name + " is not published");
    }
    startedSEEWorlds.add(name);
  }

  /** Runs one job in a SEE world started on this module and returns its answer. */
  public synchronized byte[] seeJob(String name, byte[] job) throws NFException {
    if (!startedSEEWorlds.contains(name)) {
      throw new NFException("SEE world " + name + " is not started on this module");
    }
    ByteBuffer in = ByteBuffer.wrap(job);
    byte code = in.get();
    KeyData key = keys.get(in.getLong());
    if (key == null || key.value.length != 32) {
      throw new NFException("No Ed25519 key with this ID on the module");
    }
    byte[] data = new byte[in.remaining()];
    in.get(data);
    EdDSAPrivateKeySpec privateKey = new EdDSAPrivateKeySpec(key.value, ED25519);
    byte[] publicKey = privateKey.getA().toByteArray();
    if (code == JOB_PUBLIC_KEY) {
      return publicKey;
    } else if (code != JOB_SIGN) {
      throw new NFException("Unknown SEE job " + code);
    }
    try {
      // r = H(dom2 || prefix || M), R = rB, k = H(dom2 || R || A || M), S = r + k a
      MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
      sha512.update(DOM2_PH);
      sha512.update(privateKey.getH(), 32, 32);
      byte[] r = ED25519.getScalarOps().reduce(sha512.digest(data));
      byte[] rPoint = ED25519.getB().scalarMultiply(r).toByteArray();
      sha512.update(DOM2_PH);
      sha512.update(rPoint);
      sha512.update(publicKey);
      byte[] k = ED25519.getScalarOps().reduce(sha512.digest(data));
      byte[] s = ED25519.getScalarOps().multiplyAndAdd(k, privateKey.geta(), r);
      return ByteBuffer.allocate(64).put(rPoint).put(s).array();
    } catch (NoSuchAlgorithmException e) {
      throw new NFException(e.getMessage());
    }
  }
}
