/*
 * Follows the same generation path as KeyPairGenerator, but every setting and module call goes
 * through the TellanorEdDSASEESecurityProviderMulti instance given to the constructor instead of
 * static provider state. A new key is generated under that provider's card set and module, with
 * its sar hash as the export hash. The key hash is read back into the key data, and the module
 * computes the public key that is paired with a CoreEdDSAPrivateKey.
 */
package com.tellanor.ed25519phsee;

import com.ncipher.km.nfkm.CardSet;
import com.ncipher.km.nfkm.Key;
import com.ncipher.km.nfkm.KeyGenerator;
import com.ncipher.km.nfkm.Module;
import com.ncipher.km.nfkm.SecurityWorld;
import com.ncipher.nfast.NFException;
import com.ncipher.nfast.connect.utils.EasyConnection;
import com.ncipher.nfast.marshall.M_Hash;
import com.ncipher.nfast.marshall.M_KeyGenParams;
import com.ncipher.nfast.marshall.M_KeyHash;
import com.ncipher.nfast.marshall.M_KeyType_GenParams_Random;
import com.tellanor.ed25519phcommon.EdDSAPublicKey;

import de.tellanor.ncipher.util.ExportAsPlainKeyGenCallBack;

import iaik.utils.Util;

import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class KeyPairGeneratorMulti extends KeyPairGeneratorSpi
{

    /**
     * Set once in the constructor and used for every generateKeyPair call.
     */
    TellanorEdDSASEESecurityProviderMulti provider = null;
    
    /**
     * JCA passes the registering provider here. A null provider leaves the field null, and
     * generateKeyPair then fails with a NullPointerException.
     */
    public KeyPairGeneratorMulti( Provider provider )
    {
        // ClassCastException if the provider is not a TellanorEdDSASEESecurityProviderMulti.
        this.provider = (TellanorEdDSASEESecurityProviderMulti) provider;        
    }
    
    /**
     * No-op: no size, parameters or randomness are used, because the module generates the key.
     */
    @Override
    public void initialize( int keysize, SecureRandom random )
    {
    }

    @Override
    public void initialize( AlgorithmParameterSpec params, SecureRandom random )
    {
    }

    @Override
    public KeyPair generateKeyPair()
    {
        try
        {
            CardSet cardSet = provider.getCardSet();
            SecurityWorld secWorld = provider.getSW();
            EasyConnection easyConn = new EasyConnection( secWorld.getConnection() );
            
            M_KeyHash kh = new M_KeyHash();
            // The provider's sar hash string is turned into the export hash bytes. Only
            // NFException is caught, so any other failure propagates unchanged.
            kh.value = Util.toByteArray( provider.getSarhash() );

            Module stdModule = provider.getModule();
            KeyGenerator mKeyGenerator = secWorld.getKeyGenerator();
            // The callback must be set before generateUnrecordedKey so that the key is generated
            // with this export hash.
            mKeyGenerator.setKeyGenCallBack( new ExportAsPlainKeyGenCallBack( kh ) );
            M_KeyGenParams genParams = new M_KeyGenParams( 34, new M_KeyType_GenParams_Random( 32 ) );
            Key key = mKeyGenerator.generateUnrecordedKey( genParams, stdModule, cardSet, Boolean.TRUE );
            byte[] bytes = easyConn.getKeyHash( key.getKeyID( stdModule ) );
            // The key hash is fetched from the module by key ID and stored in the Key's data, so
            // the wrapped private key carries it.
            key.getData().hash = new M_Hash( bytes );

            // The public key bytes come from the module for the new key's ID.
            byte[] publicKey = provider.generateEddsaPublic( key.getKeyID( stdModule ) );
            CoreEdDSAPrivateKey privateKey = new CoreEdDSAPrivateKey( key);
            EdDSAPublicKey edDSAPublicKey = new EdDSAPublicKey( publicKey );
            return new KeyPair( edDSAPublicKey, privateKey );
        }
        catch( NFException e )
        {
            // Module errors become unchecked because generateKeyPair cannot declare NFException.
            throw new RuntimeException( e );
        }
    }

}
