/*
 * Tests SOAPUtils against the request.xml test resource. invoke posts the file to a local echo
 * endpoint and parses the reply. getHeaderElement finds a header element by role and qualified
 * name. getAttachmentPartFromFile wraps the file's text as a text/xml attachment.
 */
package com.galnotia.portal.utils.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class SOAPUtilsTest {
	/**
	 * Uses the file path of a classpath resource, which works only while test resources are plain
	 * files rather than entries in a jar.
	 */
	private static final File REQUEST = new File(SOAPUtilsTest.class.getResource("/request.xml").getPath());

	@Test
	public void invokeSendsFileAndReadsReply() throws Exception {
		// the endpoint echoes the envelope it receives
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/soap", exchange -> {
			byte[] buffer = new byte[8192];
			int length = 0;
			try (InputStream in = exchange.getRequestBody()) {
				// The echo reads into a fixed 8 KB buffer, so the request must fit in it. The loop
				// stops when read returns -1 at the end of the body, or 0 once the buffer is full
				// and no room is left.
				for (int n; (n = in.read(buffer, length, buffer.length - length)) > 0;) length += n;
			}
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(buffer, 0, length);
			}
		});
		server.start();
		try {
			SOAPMessage reply = SOAPUtils.invoke("http://127.0.0.1:" + server.getAddress().getPort() + "/soap", REQUEST.getPath());
			// Because the endpoint echoes, the Ping element in the urn:m namespace comes from
			// request.xml, and its text is expected to be hello.
			SOAPElement ping = (SOAPElement) reply.getSOAPBody().getChildElements(new QName("urn:m", "Ping")).next();
			assertEquals("hello", ping.getValue());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void findsHeaderElementByRoleAndName() throws Exception {
		SOAPHeader header = SOAPUtils.getSOAPMessageFromFile(REQUEST).getSOAPHeader();
		QName token = new QName("urn:h", "Token");
		// With an array of roles, a match on any one is expected, here urn:role. urn:other alone,
		// or the right role with another namespace, gives null.
		assertEquals("abc", SOAPUtils.getHeaderElement(header, new String[] { "urn:other", "urn:role" }, token).getValue());
		assertNull(SOAPUtils.getHeaderElement(header, "urn:other", token));
		assertNull(SOAPUtils.getHeaderElement(header, "urn:role", new QName("urn:x", "Token")));
	}

	@Test
	public void attachmentCarriesFileText() throws Exception {
		SOAPMessage message = SOAPUtils.getSOAPMessageFromFile(REQUEST);
		AttachmentPart part = SOAPUtils.getAttachmentPartFromFile(message, REQUEST);
		// The attachment is expected to hold the file's bytes unchanged.
		assertEquals(new String(Files.readAllBytes(REQUEST.toPath())), new String(part.getRawContentBytes()));
		assertEquals("text/xml", part.getContentType());
	}
}
