package com.galnotia.portal.utils.ree;

import java.util.Map;

/**
 * The named attributes of a resource environment entry.
 *
 * @see ConfigFactory
 */
public class Config {

	/**
	 * The map passed in is held as given, not copied.
	 */
	private Map<String, Object> attributes;

	public Config(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	/**
	 * @return the value of the attribute, null if there is none
	 */
	public Object getAttribute(String attrName) {
		// Null both when the name is absent and when it maps to null.
		return(attributes.get(attrName));
	}
}
