/*
 * Tests LogUtils.stringValue on two kinds of input: a live servlet request reached through an
 * embedded Jetty server and HTTPClient, and a small SOAPElement tree built with SOAPUtils. The
 * first test expects headers, the parameter map and the query string as CRLF-terminated key=value
 * lines in the dump. The second compares the exact plain and pretty-printed markup.
 */
package com.galnotia.portal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnotia.portal.utils.client.HTTPClient;
import com.galnotia.portal.utils.soap.SOAPUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.SOAPElement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

public class LogUtilsTest
{
    @Test
    public void dumpsServletRequest() throws Exception
    {
        // Port 0 lets the system choose a free port, so the test never clashes with another
        // listener. The real port is read back from the first connector after start.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet()
        {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
            {
                // The servlet answers with the dump of its own request, so the reply body the
                // client gets is exactly what stringValue produced on the server side.
                response.getWriter().print(LogUtils.stringValue(request));
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        try
        {
            HTTPClient client = new HTTPClient("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/dump");
            // This custom header and the query "a=1" passed to doGet are the values the assertions
            // look for in the dump.
            client.setHeaders(Collections.singletonMap("X-Trace", "t1"));
            String dump = client.doGet("a=1");
            assertTrue(dump, dump.contains("servletRequest.header.X-Trace=t1\r\n"));
            assertTrue(dump, dump.contains("servletRequest.getParameterMap={a=[1]}\r\n"));
            assertTrue(dump, dump.contains("servletRequest.getQueryString=a=1\r\n"));
        }
        finally
        {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void dumpsSOAPElementPrettyAndPlain() throws Exception
    {
        SOAPElement order = SOAPUtils.createElement(SOAPUtils.createName("order", "o", "urn:o"));
        // An empty prefix and namespace give a plain unprefixed attribute, printed as id="7".
        order.addAttribute(SOAPUtils.createName("id", "", ""), "7");
        order.addChildElement(SOAPUtils.createName("item", "o", "urn:o")).addTextNode(" pen ");
        order.addChildElement(SOAPUtils.createName("empty", "o", "urn:o"));

        assertEquals("<o:order xmlns:o=\"urn:o\" id=\"7\"><o:item> pen </o:item><o:empty /></o:order>", LogUtils.stringValue(order, false));
        // The pretty form puts each child on its own tab-indented line. The item text " pen " is
        // expected as a newline, "pen" and a tab, so this string pins the exact whitespace. The
        // childless element is self-closing in both forms.
        assertEquals("<o:order xmlns:o=\"urn:o\" id=\"7\">\n\t<o:item>\npen\t</o:item>\n\t<o:empty />\n</o:order>\n", LogUtils.stringValue(order, true));
    }
}
