/*
 * Binds a Reference to ConfigFactory under ree/portal in the initial context and checks what
 * REEConfigMap answers. Attribute values are looked up by entry name and attribute name, and a
 * missing attribute or entry gives null.
 */
package com.galnotia.portal.utils.ree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.naming.InitialContext;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.junit.Test;

public class REEConfigMapTest {

	@Test
	public void answersAttributesOfBoundEntry() throws Exception {
		InitialContext ctx = new InitialContext();
		ctx.createSubcontext("ree");
		// ConfigFactory turns each address of this reference into an attribute keyed by the
		// address type, so "endpoint" becomes an attribute name.
		Reference ref = new Reference(Config.class.getName(), ConfigFactory.class.getName(), null);
		ref.add(new StringRefAddr("endpoint", "http://127.0.0.1/service"));
		ctx.bind("ree/portal", ref);

		assertEquals("http://127.0.0.1/service", REEConfigMap.getProperty("ree/portal", "endpoint"));
		assertNull(REEConfigMap.getProperty("ree/portal", "missing"));
		assertNull(REEConfigMap.getProperty("ree/none", "endpoint"));

		// the entry is cached after the first lookup
		ctx.unbind("ree/portal");
		assertEquals("http://127.0.0.1/service", REEConfigMap.getProperties("ree/portal").getAttribute("endpoint"));
	}
}
