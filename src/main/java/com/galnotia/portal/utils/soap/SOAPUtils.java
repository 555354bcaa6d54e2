package com.galnotia.portal.utils.soap;

import com.galnotia.portal.utils.xml.XMLUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

public class SOAPUtils {
	public static final String CLASS_NAME = SOAPUtils.class.getName();

	/**
	 * If the factory cannot be created, the error is only printed and _sf stays null for the life
	 * of the class.
	 */
	private static SOAPFactory _sf;
	static {
		try {
			_sf = SOAPFactory.newInstance();
		}
		catch (SOAPException e) {
			System.err.println(CLASS_NAME + " " + e);
		}
	}

	/**
	 * Only static helpers, so no instances.
	 */
	private SOAPUtils() {}

	/**
	 * Returns a header element of the given soapHeader for the given role and name. Null
	 * if no matching header is found.
	 *
	 * @param soapHeader can be null
	 * @param role the role whose header elements are examined
	 * @param headerName the name of the header to find
	 *
	 * @return SOAPHeaderElement header element for the role and name. null if no matching header found
	 *
	 * @see SOAPHeaderElement
	 */
	public static SOAPHeaderElement getHeaderElement(SOAPHeader soapHeader, String role, QName headerName)
									throws SOAPException
	{
		// Wraps the single role so both overloads share one search.
		return getHeaderElement(soapHeader, new String[] { role }, headerName);
	}

	/**
	 * Returns a header element of the given soapHeader for comparison with matching
	 * headers specified in roles and headerName. null if no matching header found.
	 *
	 * @param soapHeader can be null
	 * @param roles can be null
	 * @param headerName the name of the header to find
	 *
	 * @return SOAPHeaderElement header element for the role and name. null if no matching header found
	 *
	 * @see SOAPHeaderElement
	 */
	public static SOAPHeaderElement getHeaderElement(SOAPHeader soapHeader, String[] roles, QName headerName)
											throws SOAPException
	{
		if (soapHeader == null) {
			return null;
		}
		if (roles == null) {
			// A null roles array becomes one search with the empty role string.
			roles = new String[] { "" };
		}

		SOAPHeaderElement soapHeaderElement = null;

		// Roles are searched in array order, and the first matching header of the earliest role
		// wins.
		for (int i=0; i < roles.length; i++) {
			Iterator it = soapHeader.examineHeaderElements(roles[i]); // get all of the SOAP headers for this role
			while (it.hasNext()) {
				soapHeaderElement = (SOAPHeaderElement)it.next();
				// Local names must be equal, and namespaces must be equal or both null or empty.
				if (XMLUtils.isNameMatch(headerName, soapHeaderElement.getElementName())) {
					return soapHeaderElement;
				}
			}
		}
		return null;
	}

	public static SOAPMessage invoke(String targetURL, String soapFileName) throws Exception {
		SOAPMessage requestMessage = SOAPUtils.getSOAPMessageFromFile(soapFileName);
		return invoke(targetURL, requestMessage);
	}

	public static SOAPMessage invoke(String targetURL, SOAPMessage requestMessage) throws Exception {
		SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
		SOAPConnection connection = soapConnectionFactory.createConnection();
		SOAPMessage responseMessage = connection.call(requestMessage, targetURL);
		connection.close();
		return responseMessage;
	}

	public static SOAPMessage getSOAPMessageFromFile(String soapFileName) throws Exception {
		return getSOAPMessageFromFile(new File(soapFileName));
	}

	public static SOAPMessage getSOAPMessageFromFile(File soapFile) throws Exception {
		try (InputStream in = new FileInputStream(soapFile)) {
			return MessageFactory.newInstance().createMessage(new MimeHeaders(), in);
		}
	}

	public static AttachmentPart getAttachmentPartFromFile(SOAPMessage soapMessage, String attachFileName) throws Exception {
		return getAttachmentPartFromFile(soapMessage, new File(attachFileName));
	}


	public static AttachmentPart getAttachmentPartFromFile(SOAPMessage soapMessage, File attachFile) throws Exception {
		// The buffer size is taken from the file length before reading. The size must fit in an
		// int, and readFully throws EOFException if fewer bytes arrive.
		byte[] attachByteArray = new byte[(int)attachFile.length()];
		try (InputStream in = new FileInputStream(attachFile)) {
			new DataInputStream(in).readFully(attachByteArray);
		}
		AttachmentPart attachmentPart = soapMessage.createAttachmentPart();
		// Bytes are decoded with the platform default charset and always typed as text/xml,
		// whatever the file holds.
		attachmentPart.setContent(new String(attachByteArray), "text/xml");
		return attachmentPart;
	}

	public static SOAPElement createElement(Name name) {
		SOAPElement element = null;
		try {
			// On SOAPException the error is printed and null is returned.
			element = _sf.createElement(name);
		}
		catch (SOAPException e) {
			System.err.println(CLASS_NAME + " " + e);
		}
		return element;
	}

	public static Name createName(String localName, String prefix, String nameSpace) {
		Name name = null;
		try {
			// On SOAPException the error is printed and null is returned.
			name = _sf.createName(localName, prefix, nameSpace);
		}
		catch (SOAPException e) {
			System.err.println(CLASS_NAME + " " + e);
		}
		return name;
	}
}
