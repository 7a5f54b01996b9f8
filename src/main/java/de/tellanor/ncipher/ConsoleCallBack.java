package de.tellanor.ncipher;

import com.ncipher.nfast.NFException;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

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
        String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
        if (line != null) {
          return line;
        }
      } catch (IOException e) {
        throw new NFException("Error reading pass phrase: " + e.getMessage());
      }
    }
    throw new NFException("No pass phrase given for card set " + cardSetHash);
  }
}
