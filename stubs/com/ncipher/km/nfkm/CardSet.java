package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

/**
 * Stand-in for an nShield operator card set: a name and a pass phrase, loaded on modules.
 */
public class CardSet {
  final String name;
  private final String passPhrase;
  private final Set<Module> loadedOn = new HashSet<>();

  CardSet(String name, String passPhrase) {
    this.name = name;
    this.passPhrase = passPhrase;
  }

  /** Returns the card set's hash in hex, which identifies it to a pass-phrase prompt. */
  public String getHash() {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.UTF_8));
      return HexFormat.of().formatHex(hash);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Loads the card set on the module; a wrong pass phrase is refused. */
  public synchronized void load(Module module, String passPhrase) throws NFException {
    if (!this.passPhrase.equals(passPhrase)) {
      throw new NFException("Wrong pass phrase for card set " + name);
    }
    loadedOn.add(module);
  }

  /** Unloads the card set from every module; keys already loaded stay. */
  public synchronized void unLoad() throws NFException {
    if (loadedOn.isEmpty()) {
      throw new NFException("Card set " + name + " is not loaded");
    }
    loadedOn.clear();
  }

  synchronized void checkLoaded(Module module) throws NFException {
    if (!loadedOn.contains(module)) {
      throw new NFException("Card set " + name + " is not loaded on the module");
    }
  }
}
