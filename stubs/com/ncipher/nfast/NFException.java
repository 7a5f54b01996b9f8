package com.ncipher.nfast;

/**
 * Stand-in for the nShield API's checked exception: a refusal from the module.
 */
public class NFException extends Exception {
  private static final long serialVersionUID = 1L;

  public NFException(String message) {
    super(message);
  }
}
