package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;
import com.ncipher.nfast.connect.NFConnection;
import com.ncipher.nfast.marshall.M_KeyID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
    for (String number : names(settings, "modules")) {
      modules.put(Integer.valueOf(number), new Module(this));
    }
    publishedSEEWorlds.addAll(names(settings, "seeworlds"));
    for (String key : settings.stringPropertyNames()) {
      if (key.startsWith("cardset.")) {
        String name = key.substring("cardset.".length());
        cardSets.put(name, new CardSet(name, settings.getProperty(key)));
      }
    }
  }

  /** Returns the names of a comma-separated setting, trimmed, without blanks. */
  private static List<String> names(Properties settings, String key) {
    List<String> names = new ArrayList<>();
    for (String name : settings.getProperty(key, "").split(",")) {
      if (!name.isBlank()) {
        names.add(name.trim());
      }
    }
    return names;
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
