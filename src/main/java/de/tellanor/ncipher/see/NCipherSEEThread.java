package de.tellanor.ncipher.see;

import com.ncipher.km.nfkm.CardSet;
import com.ncipher.km.nfkm.Module;
import com.ncipher.km.nfkm.SecurityWorld;
import com.ncipher.nfast.NFException;
import com.ncipher.nfast.marshall.M_KeyID;
import com.ncipher.provider.km.nCipherKM;

import de.tellanor.ncipher.ConsoleCallBack;

import java.nio.ByteBuffer;
import java.util.Properties;

/**
 * Connection to the published SEE world that signs with Ed25519ph on one module: loads the card
 * set, starts the SEE world and sends it the jobs.
 */
public class NCipherSEEThread {
  /** Job codes of the SEE world, the first byte of a job; the 8-byte key ID and the data follow. */
  private static final byte JOB_PUBLIC_KEY = 1;
  private static final byte JOB_SIGN = 2;

  private Properties properties;
  private SecurityWorld secWorld;
  private Module module;
  private CardSet cardset;

  /**
   * Takes the security world and the module numbered USE_MODULE.
   *
   * @param properties NCIPHER_APPNAME, NCIPHER_CARDSET, USE_MODULE, PUBLISHED_SEE_WORLD and
   *     optionally PASSWORD.
   * @throws NFException when the module is not there.
   */
  public void init(Properties properties) throws NFException {
    this.properties = properties;
    secWorld = nCipherKM.getSW();
    module = secWorld.getModule(Integer.parseInt(properties.getProperty("USE_MODULE")));
  }

  /**
   * Loads the card set NCIPHER_CARDSET on the module with the pass phrase that the callback gives.
   *
   * @param callBack asked for the card set's pass phrase.
   * @throws NFException when the card set is unknown or the pass phrase is wrong.
   */
  public void activate(ConsoleCallBack callBack) throws NFException {
    CardSet cardSet = secWorld.getCardSet(properties.getProperty("NCIPHER_CARDSET"));
    cardSet.load(module, callBack.reqPPCallBack(cardSet.getHash()));
    cardset = cardSet;
  }

  /**
   * Starts the published SEE world PUBLISHED_SEE_WORLD on the module.
   *
   * @throws NFException when the world is not published.
   */
  public void activateSEE() throws NFException {
    module.startSEEWorld(properties.getProperty("PUBLISHED_SEE_WORLD"));
  }

  public CardSet getCardset() {
    return cardset;
  }

  public SecurityWorld getSecWorld() {
    return secWorld;
  }

  /**
   * Signs the data with Ed25519ph in the SEE world.
   *
   * @param dataToSign the bytes to sign, as they are.
   * @param keyID the key on the module.
   * @return the 64-byte signature.
   * @throws NFException when the SEE world is not started or the key is unknown.
   */
  public byte[] signEddsa(byte[] dataToSign, M_KeyID keyID) throws NFException {
    return runJob(JOB_SIGN, keyID, dataToSign);
  }

  /**
   * Derives the Ed25519 public key of a key on the module in the SEE world.
   *
   * @param keyID the key on the module.
   * @return the 32 public key bytes.
   * @throws NFException when the SEE world is not started or the key is unknown.
   */
  public byte[] generateEddsaPublic(M_KeyID keyID) throws NFException {
    return runJob(JOB_PUBLIC_KEY, keyID, new byte[0]);
  }

  private byte[] runJob(byte code, M_KeyID keyID, byte[] data) throws NFException {
    ByteBuffer job = ByteBuffer.allocate(9 + data.length).put(code).putLong(keyID.value).put(data);
    return module.seeJob(properties.getProperty("PUBLISHED_SEE_WORLD"), job.array());
  }
}
