/*
 * Keeps aliases in memory in insertion order and writes the whole map with Java serialization. A
 * key entry holds a CoreEdDSAPrivateKey with its chain. A certificate entry has a null key and a
 * one-element chain, and each query tells the two kinds apart by that null key. engineLoad
 * replaces the map, so a store has to be loaded, even from a null stream, before it holds what was
 * stored.
 */
package com.tellanor.ed25519phsee;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * KeyStore of the module's EdDSA keys: key entries, each a {@link CoreEdDSAPrivateKey} with its
 * certificate chain, and certificate entries. The keys stay in the module; a stored key entry
 * holds only the key's data, from which the module loads the key again.
 */
public class KeyStore extends KeyStoreSpi {

  /**
   * Insertion order sets the order of engineAliases and decides which alias
   * engineGetCertificateAlias finds first.
   */
  private LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>();

  /**
   * One alias: a key with its chain, or a certificate alone.
   */
  private static final class Entry implements Serializable {
    private static final long serialVersionUID = 1L;

    final CoreEdDSAPrivateKey key;
    final Certificate[] chain;
    /**
     * Set when the entry is built, so putting an alias again gives it a new date. The date is
     * serialized with the entry and survives store and load.
     */
    final Date date = new Date();

    Entry(CoreEdDSAPrivateKey key, Certificate[] chain) {
      this.key = key;
      this.chain = chain;
    }
  }

  @Override
  public Key engineGetKey(String alias, char[] password) {
    Entry entry = entries.get(alias);
    return entry == null ? null : entry.key;
  }

  @Override
  public Certificate[] engineGetCertificateChain(String alias) {
    Entry entry = entries.get(alias);
    // A certificate entry has a chain too, but only key entries report one.
    return entry == null || entry.key == null ? null : entry.chain.clone();
  }

  @Override
  public Certificate engineGetCertificate(String alias) {
    Entry entry = entries.get(alias);
    // For both kinds of entry, chain[0] is the entry's own certificate: the head of a key's chain,
    // or the lone certificate.
    return entry == null || entry.chain.length == 0 ? null : entry.chain[0];
  }

  @Override
  public Date engineGetCreationDate(String alias) {
    Entry entry = entries.get(alias);
    return entry == null ? null : new Date(entry.date.getTime());
  }

  @Override
  public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
    if (!(key instanceof CoreEdDSAPrivateKey)) {
      throw new KeyStoreException("Only module EdDSA keys can be stored, not " + key.getClass().getName());
    }
    // The chain is copied, so later changes to the caller's array do not reach the store. Putting
    // an alias that already exists replaces its entry.
    entries.put(alias, new Entry((CoreEdDSAPrivateKey) key, chain.clone()));
  }

  @Override
  public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
    throw new KeyStoreException("Keys in a protected format cannot be stored");
  }

  @Override
  public void engineSetCertificateEntry(String alias, Certificate cert) {
    entries.put(alias, new Entry(null, new Certificate[] {cert}));
  }

  @Override
  public void engineDeleteEntry(String alias) {
    entries.remove(alias);
  }

  @Override
  public Enumeration<String> engineAliases() {
    return Collections.enumeration(entries.keySet());
  }

  @Override
  public boolean engineContainsAlias(String alias) {
    return entries.containsKey(alias);
  }

  @Override
  public int engineSize() {
    return entries.size();
  }

  @Override
  public boolean engineIsKeyEntry(String alias) {
    Entry entry = entries.get(alias);
    return entry != null && entry.key != null;
  }

  @Override
  public boolean engineIsCertificateEntry(String alias) {
    Entry entry = entries.get(alias);
    return entry != null && entry.key == null;
  }

  @Override
  public String engineGetCertificateAlias(Certificate cert) {
    for (Map.Entry<String, Entry> entry : entries.entrySet()) {
      // The first match in insertion order wins. With a key entry "signer" and a certificate entry
      // "ca" that hold the same certificate, "signer" is returned.
      if (entry.getValue().chain.length > 0 && entry.getValue().chain[0].equals(cert)) {
        return entry.getKey();
      }
    }
    return null;
  }

  @Override
  public void engineStore(OutputStream stream, char[] password) throws IOException {
    ObjectOutputStream out = new ObjectOutputStream(stream);
    out.writeObject(entries);
    out.flush();
  }

  @Override
  @SuppressWarnings("unchecked")
  public void engineLoad(InputStream stream, char[] password) throws IOException {
    // The map is cleared first, so a null stream yields an empty store, and a failed read leaves
    // the store empty rather than keeping the old entries.
    entries = new LinkedHashMap<String, Entry>();
    if (stream != null) {
      try {
        entries = (LinkedHashMap<String, Entry>) new ObjectInputStream(stream).readObject();
      } catch (ClassNotFoundException e) {
        throw new IOException("Not a TellanorKeyStore stream", e);
      }
    }
  }
}
