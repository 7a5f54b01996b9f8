package com.ncipher.provider;

import com.ncipher.nfast.NFException;

/**
 * Stand-in for the nShield provider's unchecked wrapper of an {@link NFException}.
 */
public class nCRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public nCRuntimeException(NFException cause) {
    super(cause);
  }
}
