package de.tellanor.ncipher;

import com.ncipher.nfast.NFException;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;

/**
 * Pass-phrase callback for loading a card set: asks for the pass phrase on the console.
 */
public class ConsoleCallBack {

  /**
   * Asks for the pass phrase of the card set and returns what is typed. Without a console, as
   * when the pass phrase is piped in, the next line of standard input is taken.
   *
   * @param cardSetHash the hash that names the card set.
   * @return the pass phrase.
   * @throws NFException when no pass phrase can be read.
   */
  public String reqPPCallBack(String cardSetHash) throws NFException {
    String prompt = "Pass phrase for card set " + cardSetHash + ": ";
    Console console = System.console();
    if (console != null) {
      char[] passPhrase = console.readPassword("%s", prompt);
      if (passPhrase != null) {
        return new String(passPhrase);
      }
    } else {
      System.err.print(prompt);
      try {
        // Read byte by byte: a buffered reader would swallow the lines meant for later prompts.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = System.in.read()) != -1 && c != '\n') {
          if (c != '\r') {
            line.write(c);
          }
        }
        if (c != -1 || line.size() > 0) {
          return line.toString();
        }
      } catch (IOException e) {
        throw new NFException("Error reading pass phrase: " + e.getMessage());
      }
    }
    throw new NFException("No pass phrase given for card set " + cardSetHash);
  }
}
