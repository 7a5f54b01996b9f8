/*
 * Answers passphrase requests with the constructor's password, or, when that is null, with the
 * cardset password read through PropertyHelper.
 */
package com.tellanor.ed25519phsee.util;

import com.ncipher.nfast.NFException;

import de.tellanor.ncipher.ConsoleCallBack;

import java.io.IOException;

public class JCEPasswordCallback extends ConsoleCallBack {
	private String password=null;

	public JCEPasswordCallback(String password) {
		this.password=password;
	}
	
	public JCEPasswordCallback() {
	}
	
	@Override
	public String reqPPCallBack(String cardSetHash) throws NFException {
		if(password!=null){
			return password;
		}else{
			try
            {
                return PropertyHelper.getInstance().getCardsetPassword();
            }
            catch (IOException e)
            {
                // Configuration read failures surface as NFException, the only checked exception
                // this method declares.
                throw new NFException("Error getting password: " + e.getMessage());
            }
		}
	}

}
