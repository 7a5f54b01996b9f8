package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;
import com.ncipher.nfast.connect.NFConnection;
import com.ncipher.nfast.marshall.M_KeyID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for an nShield security world, held in memory: the modules, the card sets and the
 * published SEE worlds that its settings name (see stubs/nshield-stub.properties).
 */
public class SecurityWorld {
  private final Map<Integer, Module> modules = new HashMap<>();
  private final Map<String, CardSet> cardSets = new HashMap<>();
  final Set<String> publishedSEEWorlds = new HashSet<>();
  private final NFConnection connection = new NFConnection();
  private final KeyGenerator keyGenerator = new KeyGenerator();
  // Key IDs are unique across the modules, so a key can be found by its ID alone.
  private final AtomicLong lastKeyID = new AtomicLong();

  public SecurityWorld(Properties settings) {
    for (String number : settings.getProperty("modules", "").split(",")) {
      if (!number.isBlank()) {
        modules.put(Integer.valueOf(number.trim()), new Module(this));
      }
    }
    for (String name : settings.getProperty("seeworlds", "").split(",")) {
      if (!name.isBlank()) {
        publishedSEEWorlds.add(name.trim());
      }
    }
    for (String key : settings.stringPropertyNames()) {
      if (key.startsWith("cardset.")) {
        String name = key.substring("cardset.".length());
        cardSets.put(name, new CardSet(name, settings.getProperty(key)));
      }
    }
  }

  public NFConnection getConnection() {
    return connection;
  }

  public KeyGenerator getKeyGenerator() {
    return keyGenerator;
  }

  public Module getModule(int number) throws NFException {
    Module module = modules.get(number);
    if (module == null) {
      throw new NFException("No module " + number + " in this security world");
    }
    return module;
  }

  public CardSet getCardSet(String name) throws NFException {
    CardSet cardSet = cardSets.get(name);
    if (cardSet == null) {
      throw new NFException("No card set " + name + " in this security world");
    }
    return cardSet;
  }

  /** Returns the data of the key loaded on any module under this ID. */
  public KeyData findKey(M_KeyID keyID) throws NFException {
    for (Module module : modules.values()) {
      KeyData data = module.getKey(keyID.value);
      if (data != null) {
        return data;
      }
    }
    throw new NFException("No key loaded with ID " + keyID.value);
  }

  long nextKeyID() {
    return lastKeyID.incrementAndGet();
  }
}
