package com.galnotia.portal.utils.ree;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * The factory class of a resource environment provider: makes a <code>Config</code>
 * holding the type and content of each address of the bound <code>Reference</code>.
 */
public class ConfigFactory implements ObjectFactory {

	/**
	 * obj must be a Reference, or the cast throws ClassCastException. name, nameCtx and
	 * environment are not used.
	 */
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		Enumeration<RefAddr> addrs = ((Reference) obj).getAll();
		while (addrs.hasMoreElements()) {
			RefAddr addr = addrs.nextElement();
			// When two addresses share a type, the later one's content replaces the earlier.
			attributes.put(addr.getType(), addr.getContent());
		}
		return(new Config(attributes));
	}
}
