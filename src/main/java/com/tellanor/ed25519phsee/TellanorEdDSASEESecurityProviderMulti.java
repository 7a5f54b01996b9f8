package com.tellanor.ed25519phsee;

import com.ncipher.km.nfkm.CardSet;
import com.ncipher.km.nfkm.Module;
import com.ncipher.km.nfkm.SecurityWorld;
import com.ncipher.nfast.NFException;
import com.ncipher.nfast.connect.NFConnection;
import com.ncipher.nfast.marshall.M_KeyID;
import com.ncipher.provider.Utils;
import com.ncipher.provider.nCRuntimeException;
import com.tellanor.ed25519phsee.util.JCEPasswordCallback;
import com.tellanor.ed25519phsee.util.PropertyHelper;

import de.tellanor.ncipher.ConsoleCallBack;
import de.tellanor.ncipher.see.NCipherSEEThread;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * JCA provider that registers EdDSA services backed by an nCipher SEE thread. Its settings come
 * from the constructor arguments or, for the no-argument constructor, from PropertyHelper.
 */
public class TellanorEdDSASEESecurityProviderMulti extends AbstractTellanorEdDSASEESecurityProvider {

	private static final long serialVersionUID = 5665454945368012229L;
	public static final String PROVIDER_NAME = "SNED25519SEE_MULTI";
	/**
	 * The thread is created lazily by getNCipherSEE. unloadCardset resets it to null, so the next
	 * call initializes and activates a new one.
	 */
	private transient NCipherSEEThread nCipherSEE = null;
	private Integer useModule = -1;
	private Properties propertiesGlobal = new Properties();
	private String sarhash = null;

	
	/**
	 * Only the explicit constructor sets the field. Otherwise the value is read from
	 * PropertyHelper, and its IOException is rethrown unchecked.
	 */
	public String getSarhash() {
		if(sarhash!=null){
			return sarhash;
		}else{
			try {
				return PropertyHelper.getInstance().getSarHash();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Constructor with explicit definitions for the nCipher SEE properties.
	 * 
     * @param provName provider name.
     * @param appname the application name registered at the security world.
     * @param cardsetName the cardset name to be used.
     * @param pubSEEwolrdname the name of the SEE world. The world must be published first at the nShield HSM.
     * @param password the password for the cardset {@link TellanorEdDSASEESecurityProviderMulti#CARDSET_PW}.
	 */
	public TellanorEdDSASEESecurityProviderMulti(String provName,String appname, String cardsetName,String modulename, String pubSEEwolrdname, String password,String sarhash) {
		super(provName,0.1, provName + " security provider wrapper");
		
		// Properties rejects null values with a NullPointerException, so every argument of this
		// constructor must be non-null. An empty password makes getNCipherSEE use ConsoleCallBack
		// instead.
		propertiesGlobal.setProperty(NCIPHER_APPNAME, appname);
		propertiesGlobal.setProperty(NCIPHER_CARDSET, cardsetName);
		propertiesGlobal.setProperty(USE_MODULE, modulename);
		propertiesGlobal.setProperty(PUBLISHED_SEE_WORLD, pubSEEwolrdname);
		propertiesGlobal.setProperty(CARDSET_PW, password);
		
		propertiesGlobal.setProperty(SARHASH_PROPERTY, sarhash);
		this.sarhash=sarhash;
		

		// Runs the put calls with this provider's own permissions rather than those of the code
		// constructing it.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                setup();
                
                return null;
            }
        });
		
		// modulename must parse as an int. A NumberFormatException here is raised after the
		// services are already registered.
		this.useModule=Integer.parseInt(modulename);
	}
	
	/**
	 * Constructor to use readonly properties according the {@link PropertyHelper} definitions and provides them in a
	 * {@link Properties} object for this specific security world.
	 */
	public TellanorEdDSASEESecurityProviderMulti() {
		super(PROVIDER_NAME,0.1, PROVIDER_NAME + " security provider wrapper");
		
		
		try
        {
            propertiesGlobal.setProperty(NCIPHER_APPNAME, PropertyHelper.getInstance().getAppname());
            propertiesGlobal.setProperty(NCIPHER_CARDSET, PropertyHelper.getInstance().getCardset());
            // PropertyHelper defaults this to "1". The SARHASH key is never set on this path, so
            // getSarhash reads it from PropertyHelper.
            propertiesGlobal.setProperty(USE_MODULE, PropertyHelper.getInstance().getUseModule());
            propertiesGlobal.setProperty(PUBLISHED_SEE_WORLD, PropertyHelper.getInstance().getPublisedSeeWorld());
            // the cardset password is optional
            String cardsetPassword = PropertyHelper.getInstance().getCardsetPassword();
            // If no password is configured, the key stays unset and getNCipherSEE activates with
            // ConsoleCallBack.
            if (cardsetPassword != null) {
                propertiesGlobal.setProperty(CARDSET_PW,cardsetPassword);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Error during initialization",e);
        }

		AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                setup();
                
                return null;
            }
        });

		
		try
        {
            this.useModule=Integer.parseInt( PropertyHelper.getInstance().getUseModule());
        }
        catch (IOException e)
        {
            throw new RuntimeException("Error during initialization",e);
        }
	}
        
    private static final int MAX_MAP_COUNT = 32;
        
    /**
     * Static, so it is shared by every provider instance. accessOrder false keeps insertion order.
     * A capacity of 33 rounds up to a 64-slot table with threshold 48, so 32 entries never cause a
     * rehash.
     */
    private static LinkedHashMap<PrivateKey, M_KeyID> keyMap = new LinkedHashMap<PrivateKey, M_KeyID>(MAX_MAP_COUNT + 1, .75F, false);

    public static LinkedHashMap<PrivateKey, M_KeyID> getLoadedKeys()
    {
        return keyMap;
    }

    /**
     * Replaces the map for all instances at once.
     */
    public static void setLoadedKeys(LinkedHashMap<PrivateKey, M_KeyID> map)
    {
        keyMap = map;
    }

	
	/**
	 * Keys of propertiesGlobal, which is passed whole to NCipherSEEThread.init.
	 */
	private static final String NCIPHER_APPNAME = "NCIPHER_APPNAME";
	private static final String NCIPHER_CARDSET = "NCIPHER_CARDSET";
	private static final String USE_MODULE = "USE_MODULE";
	private static final String PUBLISHED_SEE_WORLD = "PUBLISHED_SEE_WORLD";
	private static final String CARDSET_PW = "PASSWORD";
    private static final String SARHASH_PROPERTY = "SARHASH";

	private void setup() {
		put("KeyPairGenerator.EdDSA", KeyPairGeneratorMulti.class.getName());
		
		put("KeyFactory.EdDSA", KeyFactory.class.getName());
		
		put("Signature.SHA512withEdDSA", Ed25519PHEngineMulti.class.getName());
		
		put("KeyStore.TellanorKeyStore", KeyStore.class.getName());
		
		put("Alg.Alias.Signature.1.3.6.1.4.1.2916.3.6.509.5.110", "SHA512withEdDSA");
        
        put("Alg.Alias.KeyFactory.1.3.6.1.4.1.2916.3.6.509.5.110", "EdDSA");
        // The JDK's X.509 code (keytool) finds a signature algorithm's OID only under "OID.".
        put("Alg.Alias.Signature.OID.1.3.6.1.4.1.2916.3.6.509.5.110", "SHA512withEdDSA");
	}
	
	
	/**
	 * Checks if an NCipher SEE thread was already initilized.
	 * @return an instance of {@link NCipherSEEThread}
	 */
	public synchronized NCipherSEEThread getNCipherSEE(){
		// Order matters: init with the properties, then activate the cardset, then activateSEE. A
		// null or empty password selects ConsoleCallBack, and any other value is supplied through
		// JCEPasswordCallback. The thread is kept only once all three succeed, so a failure is
		// retried by the next call.
		if (nCipherSEE == null) {
			try {
				NCipherSEEThread seeThread = new NCipherSEEThread();
				seeThread.init(propertiesGlobal);
				
				Utils.getDebug();
				
				if(propertiesGlobal.getProperty(CARDSET_PW)!=null){
					if(propertiesGlobal.getProperty(CARDSET_PW).equalsIgnoreCase("")){ // activate a cardset without a password using console callback.
						seeThread.activate(new ConsoleCallBack());	
					}else{
						seeThread.activate(new JCEPasswordCallback(propertiesGlobal.getProperty(CARDSET_PW)));	
					}
				}
				else{
					seeThread.activate(new ConsoleCallBack());
				}
				
				seeThread.activateSEE();
				nCipherSEE = seeThread;
			} catch (NFException nfe) {
				throw new nCRuntimeException(nfe);
			}
		}
		return nCipherSEE;
	}

	
	/**
	 * Returns the current wrapped {@link SecurityWorld} instance.
	 * @return the current SEE {@link SecurityWorld} instance.
	 */
	public SecurityWorld getSW(){
		// Through getNCipherSEE: the field is null until it has run and again after unloadCardset.
		return getNCipherSEE().getSecWorld();
	}
	
	/**
	 * Unloads the current Cardset and drops the SEE thread.
	 */
	public void unloadCardset(){
		try {
			// getCardSet starts and activates the SEE if it is not running yet. The field is
			// cleared only when the unload succeeds.
			getCardSet().unLoad();
			nCipherSEE=null;
		} catch (NFException nfe) {
			throw new nCRuntimeException(nfe);
		}
	}
	
	/**
	 * Returns the {@link CardSet} of the current SEE thread.
	 * @return the current {@link CardSet}.
	 */
	public  CardSet getCardSet(){
		return getNCipherSEE().getCardset();
	}

	/**
     * Returns the configured module from the SEE world.
     * 
     * @return the configured module.
     * @throws NFException exception during access to a module.
     */
    public Module getModule()
        throws NFException
    {
        // useModule is the module number parsed in the constructor.
        return getSW().getModule(useModule);
    }

	/**
	 * Sign with EdDSA.
	 *
	 * @param dataToSign data to be signed.
	 * @return signed data.
	 * @throws NFException exception during signing.
	 */
	public byte[] signEddsa(final byte[] dataToSign, final M_KeyID keyIdientifier) throws NFException {
		return getNCipherSEE().signEddsa(dataToSign, keyIdientifier);
	}
	
	/**
	 * Generate the public EdDSA Public.
	 * 
	 * @return the public key bytes.
	 * @throws NFException exception.
	 */
	public synchronized byte[] generateEddsaPublic(final M_KeyID keyIdientifier) throws NFException {
		return getNCipherSEE().generateEddsaPublic(keyIdientifier);
	}
	
	/**
	 * Returns a connection object reagrding the current SEE world.
	 * @return current {@link NFConnection}
	 */
	public synchronized NFConnection getConnection(){
		return getSW().getConnection();
	}
}
