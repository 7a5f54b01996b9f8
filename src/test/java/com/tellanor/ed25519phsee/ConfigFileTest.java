package com.tellanor.ed25519phsee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ncipher.provider.nCRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Provider;

import org.junit.Test;

/**
 * Both providers configured from the file that tellanor.jcesee.configfilename names, with an
 * empty card-set password: the pass phrase is piped in on standard input, and asked again
 * after a wrong one.
 */
public class ConfigFileTest {

  @Test
  public void configFileAndPassPhraseFromConsole() throws Exception {
    File config = File.createTempFile("jcesee", ".properties");
    config.deleteOnExit();
    Files.writeString(config.toPath(), "tellanor.jcesee.cardset=ocs2\n"
        + "tellanor.jcesee.usemodul=2\n"
        + "tellanor.jcesee.published_see_world_name=eddsasee\n"
        + "tellanor.jcesee.cardset_password=\n"
        + "tellanor.jcesee.sarhash=" + Jobs.SARHASH + "\n");
    System.setProperty("tellanor.jcesee.configfilename", config.getPath());
    System.setIn(new ByteArrayInputStream("wrong\nsecret2\nwrong\nsecret2\n".getBytes(StandardCharsets.UTF_8)));

    // A wrong pass phrase fails the first use; the next one asks again.
    Provider oneWorld = new TellanorEdDSASEESecurityProvider();
    assertThrows(nCRuntimeException.class, () -> Jobs.generate(oneWorld));
    KeyPair keyPair = Jobs.generate(oneWorld);
    assertTrue(Jobs.verify(oneWorld, keyPair.getPublic(), "m", Jobs.sign(oneWorld, keyPair.getPrivate(), "m")));

    Provider multi = new TellanorEdDSASEESecurityProviderMulti();
    assertEquals(TellanorEdDSASEESecurityProviderMulti.PROVIDER_NAME, multi.getName());
    assertThrows(nCRuntimeException.class, () -> Jobs.generate(multi));
    keyPair = Jobs.generate(multi);
    assertTrue(Jobs.verify(multi, keyPair.getPublic(), "m", Jobs.sign(multi, keyPair.getPrivate(), "m")));
    assertEquals(-1, System.in.read());
  }
}
