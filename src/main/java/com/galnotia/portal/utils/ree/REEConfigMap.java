/*
 * Caches Config objects fetched through JNDI, keyed by lookup name, and serves single attributes
 * or whole Configs from that cache. Both public methods call loadConfigMap first, which creates
 * the shared map lazily and does a JNDI lookup only when the key is not yet cached. A failed
 * lookup is logged and leaves the key uncached, so the next call tries again.
 */
package com.galnotia.portal.utils.ree;

import com.galnotia.portal.utils.LoggerAdapter;

import java.util.HashMap;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class REEConfigMap {

	/**
	 * Private and never cleared here, so a Config stays cached once it has been loaded.
	 */
	private static HashMap<String, Config> configMap = null;
	private static final String CLASS_NAME = REEConfigMap.class.getName();
	private static LoggerAdapter logger = LoggerAdapter.getLogger(REEConfigMap.CLASS_NAME);
	static Config config = null;
	static Context ctx = null;
	
	private static HashMap<String, Config> intializeConfigMap() {
		if(configMap == null){
			configMap = new HashMap<String, Config>(5);
		}
		return(configMap);
	}
	
	private static void loadConfigMap(String lookupKey){
		
		intializeConfigMap();
		final String methodName = "loadConfigMap(String lookupKey)-";
		try{
			// A cache hit skips JNDI entirely, so each key costs at most one successful lookup.
			config = configMap.get(lookupKey);
			if(config == null){
				ctx = new InitialContext();
 		  		Config object = (Config) ctx.lookup(lookupKey);
				configMap.put(lookupKey,object);
				ctx.close();
				logger.logp(Level.INFO,CLASS_NAME, methodName,
				"Loading the Config for REE JNDI Name " + lookupKey);
			}
		}catch (NamingException e){
			logger.logp(Level.FINEST,CLASS_NAME, methodName,"Enter");
			logger.logp(Level.SEVERE,CLASS_NAME, methodName,
			"Exception Loading the Config for REE JNDI Name " + lookupKey + "NamingException " + e);
			e.printStackTrace();
			logger.logp(Level.FINEST,CLASS_NAME, methodName,"Enter");
		}
	}	
		
	/**
	 * Synchronization serializes access to the plain HashMap and to the static config and ctx
	 * fields that loadConfigMap overwrites.
	 */
	public static synchronized String getProperty(String lookupKey, String attrName){
		String value =  null;
		final String methodName = "getProperty(String lookupKey,String attrName)-";
		loadConfigMap(lookupKey);
		if(configMap.get(lookupKey) != null){
			value = (String) configMap.get(lookupKey).getAttribute(attrName);
		}else{
			logger.logp(Level.WARNING,CLASS_NAME, methodName,
			"There is no REE defined for the JNDI Name " + lookupKey);
		}
		// Also reached when no Config exists for lookupKey, so that case logs twice.
		if(value == null){
			logger.logp(Level.FINE,CLASS_NAME, methodName,
			"There is no Value or Attribute defined for the attribute " + attrName);
		}
		return(value);
	}
	
	public static synchronized Config getProperties(String jndiName){
		final String methodName = "getProperty(String lookupKey,String attrName)-";
		loadConfigMap(jndiName);
		Config reeConfig = configMap.get(jndiName);
		if (reeConfig == null){
			logger.logp(Level.WARNING,CLASS_NAME, methodName,
			"There is no REE defined in the server for the JNDI lookup " + jndiName);
		}
		return(reeConfig);
	}
	
}
