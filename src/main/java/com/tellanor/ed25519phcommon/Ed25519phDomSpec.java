package com.tellanor.ed25519phcommon;

import java.nio.charset.StandardCharsets;

/**
 * The dom2 prefix of Ed25519ph with an empty context: "SigEd25519 no Ed25519 collisions", the
 * prehash flag 1 and the context length 0.
 */
public class Ed25519phDomSpec extends DomSpec {

  /**
   * Creates the Ed25519ph dom2 prefix.
   */
  public Ed25519phDomSpec() {
    super("SigEd25519 no Ed25519 collisions\u0001\u0000".getBytes(StandardCharsets.ISO_8859_1));
  }
}
