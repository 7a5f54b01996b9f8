package com.tellanor.ed25519phcommon;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import net.i2p.crypto.eddsa.math.GroupElement;
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable;
import net.i2p.crypto.eddsa.spec.EdDSAParameterSpec;
import net.i2p.crypto.eddsa.spec.EdDSAPublicKeySpec;

/**
 * Base of the Ed25519ph signature engines: buffers the input that the subclass's update gives,
 * and verifies Ed25519 signatures over its SHA-512 prehash with the subclass's dom prefix. Signing
 * is the subclass's.
 */
public abstract class AbstractEdDSAEngine extends Signature {

  /**
   * Parameter spec that turns on one-shot mode: a single update, then sign or verify.
   */
  public static final AlgorithmParameterSpec ONE_SHOT_MODE = new AlgorithmParameterSpec() { };

  private static final EdDSAParameterSpec ED25519 = EdDSANamedCurveTable.ED_25519_CURVE_SPEC;

  /** The input buffered by update; created on first use. */
  protected ByteArrayOutputStream baos;
  protected boolean oneShotMode;
  /** The digest of the one input of one-shot mode, or null before it is given. */
  protected byte[] oneShotBytes;
  protected int oneShotOffset;
  protected int oneShotLength;

  private net.i2p.crypto.eddsa.EdDSAPublicKey verifyKey;

  /**
   * @param algorithm the standard name of the signature algorithm.
   */
  protected AbstractEdDSAEngine(final String algorithm) {
    super(algorithm);
  }

  /**
   * Clears the buffered input.
   */
  protected void reset() {
    if (baos != null) {
      baos.reset();
    }
    oneShotBytes = null;
  }

  /**
   * @return the SHA-512 prehash of the input: the digest of one-shot mode, or the digest of all
   *     the buffered updates as one message.
   * @throws SignatureException when SHA-512 is not available.
   */
  protected byte[] getPrehash() throws SignatureException {
    if (oneShotBytes != null) {
      return Arrays.copyOfRange(oneShotBytes, oneShotOffset, oneShotOffset + oneShotLength);
    }
    try {
      return MessageDigest.getInstance("SHA-512").digest(baos != null ? baos.toByteArray() : new byte[0]);
    } catch (NoSuchAlgorithmException e) {
      throw new SignatureException(e);
    }
  }

  /**
   * @return the dom prefix that is hashed before R, A and the data.
   */
  protected abstract byte[] getDomBytes();

  @Override
  protected void engineSetParameter(final AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
    if (spec != ONE_SHOT_MODE) {
      throw new InvalidAlgorithmParameterException("parameter spec not supported: " + spec);
    }
    oneShotMode = true;
  }

  @Override
  protected void engineInitVerify(final PublicKey publicKey) throws InvalidKeyException {
    reset();
    if (!(publicKey instanceof EdDSAPublicKey)) {
      throw new InvalidKeyException("Key of type " + publicKey.getClass().getName() + " is invalid");
    }
    try {
      verifyKey = new net.i2p.crypto.eddsa.EdDSAPublicKey(
          new EdDSAPublicKeySpec(((EdDSAPublicKey) publicKey).getAbyte(), ED25519));
    } catch (IllegalArgumentException e) {
      throw new InvalidKeyException(e);
    }
  }

  @Override
  protected boolean engineVerify(final byte[] sigBytes) throws SignatureException {
    try {
      if (sigBytes.length != 64) {
        throw new SignatureException("An Ed25519 signature has 64 bytes, not " + sigBytes.length);
      }
      byte[] data = getPrehash();
      // k = H(dom || R || A || data); the signature holds when R = S B - k A
      MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
      sha512.update(getDomBytes());
      sha512.update(sigBytes, 0, 32);
      sha512.update(verifyKey.getAbyte());
      byte[] k = ED25519.getScalarOps().reduce(sha512.digest(data));
      GroupElement r = ED25519.getB().doubleScalarMultiplyVariableTime(
          verifyKey.getNegativeA(), k, Arrays.copyOfRange(sigBytes, 32, 64));
      return MessageDigest.isEqual(r.toByteArray(), Arrays.copyOf(sigBytes, 32));
    } catch (NoSuchAlgorithmException e) {
      throw new SignatureException(e);
    } finally {
      reset();
    }
  }
}
