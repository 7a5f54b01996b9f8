/*
 * Wraps a key-management Key as a JCA PrivateKey reporting algorithm EdDSA. The CoreKey superclass
 * gets key ID -1 and no further data, so the module key is reached only through getKmkey.
 */
package com.tellanor.ed25519phsee;

import com.ncipher.km.nfkm.Key;
import com.ncipher.nfast.marshall.M_KeyID;
import com.ncipher.provider.CoreKey;

import java.security.PrivateKey;

public class CoreEdDSAPrivateKey extends CoreKey implements PrivateKey
{

    private Key kmkey;

    private static final long serialVersionUID = -6853177682110356141L;

    public CoreEdDSAPrivateKey( Key kmKey )
    {
        super( new M_KeyID( -1 ), -1, null );
        this.kmkey = kmKey;
    }

    @Override
    public String getAlgorithm()
    {
        return "EdDSA";
    }

    public Key getKmkey()
    {
        return kmkey;
    }

}
