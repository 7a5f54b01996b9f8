import com.tellanor.ed25519phsee.TellanorEdDSASEESecurityProvider;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.util.HexFormat;

/**
 * Signs the message given on the command line with a key pair generated in the HSM, and verifies
 * the signature. The provider reads its settings from the file that the system property
 * tellanor.jcesee.configfilename names.
 */
public class SignExample {

  public static void main(String[] args) throws Exception {
    Security.addProvider(new TellanorEdDSASEESecurityProvider());
    String provider = TellanorEdDSASEESecurityProvider.PROVIDER_NAME;
    KeyPair keyPair = KeyPairGenerator.getInstance("EdDSA", provider).generateKeyPair();
    byte[] message = String.join(" ", args).getBytes(StandardCharsets.UTF_8);

    Signature signature = Signature.getInstance("SHA512withEdDSA", provider);
    signature.initSign(keyPair.getPrivate());
    signature.update(message);
    byte[] signed = signature.sign();

    signature.initVerify(keyPair.getPublic());
    signature.update(message);
    System.out.println("public key: " + HexFormat.of().formatHex(keyPair.getPublic().getEncoded()));
    System.out.println("signature:  " + HexFormat.of().formatHex(signed));
    System.out.println("verified:   " + signature.verify(signed));
  }
}
