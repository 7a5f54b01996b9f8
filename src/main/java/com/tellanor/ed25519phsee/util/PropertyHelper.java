/*
 * Loads the provider's configuration once into a lazily created single instance. When the system
 * property tellanor.jcesee.configfilename is set, keys are read from that file, otherwise from the
 * JVM system properties. Each key carries the tellanor.jcesee. prefix, and setFromProperties
 * routes each value through a setter that keeps a default, validates, or stores it. Callers read
 * the settled values through the getters; only the cardset has no default and must be present.
 */
package com.tellanor.ed25519phsee.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Helper to access config file
 */
public class PropertyHelper
{
    private static PropertyHelper INSTANCE = null;
    
    public static final String PROPERTYPREFIX = "tellanor.jcesee.";
    public static final String APPNAME_PROPERTYNAME = PROPERTYPREFIX + "appname";
    public static final String CARDSET_PROPERTYNAME = PROPERTYPREFIX + "cardset";
    public static final String USEMODULE_PROPERTYNAME = PROPERTYPREFIX + "usemodul";
    public static final String PUBLISHEDSEEWORLD_PROPERTYNAME = PROPERTYPREFIX + "published_see_world_name";
    public static final String PASSWORD_PROPERTYNAME = PROPERTYPREFIX + "cardset_password";
    public static final String SARHASH_PROPERTYNAME = PROPERTYPREFIX + "sarhash";
    
    
    //-- default values for properties --
    private String appname = "secjce";
    private String cardset;
    private String useModule = "1";
    private String publisedSeeWorld;
    // optional
    private String cardsetPassword;
    private String sarHash;
    
    /**
     * Reads config file or system properties and extracts properties
     * 
     * @throws IOException during config file reading
     */
    private PropertyHelper() throws IOException {
        String propertyFileName = System.getProperty("tellanor.jcesee.configfilename");
        if(propertyFileName!=null){
            readPropertiesFromFile(propertyFileName);    
        }else{
            setFromProperties(System.getProperties());
        }
    }

    /**
     * @return single instance of this class
     * @throws IOException
     */
    public static PropertyHelper getInstance() throws IOException {
        // A constructor exception leaves INSTANCE null, so the next call reads the configuration
        // again.
        if (INSTANCE == null) {
            INSTANCE = new PropertyHelper();
        }
        return INSTANCE;
    }

    private void readPropertiesFromFile(String filename) throws IOException {
        final File f = new File(filename);
        // A missing path or a directory is rejected with IllegalArgumentException rather than
        // IOException, which escapes getInstance unchecked.
        if (!f.exists() || f.isDirectory()) {
            throw new IllegalArgumentException("Config file name is invalid");
        }
        final Properties p = new Properties();
        try (final FileInputStream fio = new FileInputStream(f)) {
            p.load(fio);
        }
        setFromProperties(p);
    }

    public void setFromProperties(Properties p){
        setAppname(p.getProperty(APPNAME_PROPERTYNAME));
        setCardset(p.getProperty(CARDSET_PROPERTYNAME));
        setPublisedSeeWorld(p.getProperty(PUBLISHEDSEEWORLD_PROPERTYNAME));
        setUseModule(p.getProperty(USEMODULE_PROPERTYNAME));
        setCardsetPassword(p.getProperty(PASSWORD_PROPERTYNAME));
        setSarHash(p.getProperty(SARHASH_PROPERTYNAME));
    }

    public String getAppname() {
        return appname;
    }

    private void setAppname(final String appname) {
        // Empty or absent values keep the default secjce; a given name is lowercased, e.g. SecJCE
        // becomes secjce.
        if (StringUtils.isNotEmpty(appname)) {
            this.appname = appname.toLowerCase();
        }
    }

    public String getCardset() {
        return cardset;
    }

    /**
     * Cardset have no default value and must be defined
     * @param cardset cardset
     */
    private void setCardset(final String cardset) {
        // Blank here includes null and whitespace-only values, so an absent cardset key makes the
        // whole construction fail.
        if (StringUtils.isBlank(cardset)) {
            throw new IllegalArgumentException("Cardset must be not blank");
        }
        this.cardset = cardset;
    }

    public String getUseModule() {
        return useModule;
    }

    public void setUseModule(final String useModule) {
        // Keeps module "1" when the value is null or empty; the provider later parses this string
        // with Integer.parseInt.
        if (StringUtils.isNotEmpty(useModule)) {
            this.useModule = useModule;
        }
    }

    public String getPublisedSeeWorld() {
        return publisedSeeWorld;
    }

    private void setPublisedSeeWorld(final String publisedSeeWorld) {
        if (StringUtils.isNotEmpty(publisedSeeWorld)) {
            this.publisedSeeWorld = publisedSeeWorld;
        }
    }

    public String getCardsetPassword() {
    	
        return cardsetPassword;
    }

    private void setCardsetPassword(final String cardsetPassword) {
        // Stored unconditionally, so an absent key leaves null, which the provider treats like an
        // empty password and answers with ConsoleCallBack.
        this.cardsetPassword = cardsetPassword;
    }

    public String getSarHash() {
        return sarHash;
    }

    private void setSarHash(final String sarhash) {
        // Empty values leave sarHash null; the provider's getSarhash falls back to this getter
        // only when its own field is null.
        if (StringUtils.isNotEmpty(sarhash)) {
            this.sarHash = sarhash;
        }
    }
}
