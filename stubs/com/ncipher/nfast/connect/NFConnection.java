package com.ncipher.nfast.connect;

/**
 * Stand-in for a connection to the nShield hardserver. The stand-in world lives in this
 * process, so there is nothing to connect to.
 */
public class NFConnection {
}
