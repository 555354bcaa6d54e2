package com.galnotia.portal.utils;

import com.galnotia.portal.utils.client.HTTPClient;
import com.galnotia.portal.utils.xml.XMLUtils;

import java.util.logging.Level;

import org.w3c.dom.Document;

/**
 * Fetches an XML document over HTTP and prints it back.
 * See README.md for the command that runs it.
 */
public class Example
{
    private static final LoggerAdapter logger = LoggerAdapter.getLogger(Example.class.getName());

    public static void main(String[] args) throws Exception
    {
        // args[0] is the URL to fetch. Running without an argument throws
        // ArrayIndexOutOfBoundsException.
        HTTPClient client = new HTTPClient(args[0]);
        String body = client.doGet();
        logger.log(Level.INFO, "GET " + args[0] + " answered " + client.getResponseCode() + " " + client.getReason());

        // The reply body must be well-formed XML, or parsing fails.
        Document document = XMLUtils.fromString(body);
        System.out.println(XMLUtils.convertDocumentToString(document));
    }
}
