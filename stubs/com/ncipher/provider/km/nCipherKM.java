package com.ncipher.provider.km;

import com.ncipher.km.nfkm.SecurityWorld;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the nShield key-management provider: it opens the one security world of this
 * process, described by stubs/nshield-stub.properties or by the file that the system property
 * nshield.stub.config names.
 */
public class nCipherKM {
  private static SecurityWorld sw;

  public static synchronized SecurityWorld getSW() {
    if (sw == null) {
      String file = System.getProperty("nshield.stub.config");
      Properties settings = new Properties();
      try (InputStream in = file != null ? new FileInputStream(file)
          : nCipherKM.class.getResourceAsStream("/nshield-stub.properties")) {
        settings.load(in);
      } catch (IOException e) {
        throw new IllegalStateException("Cannot read the security world settings", e);
      }
      sw = new SecurityWorld(settings);
    }
    return sw;
  }
}
