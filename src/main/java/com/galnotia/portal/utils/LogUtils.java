package com.galnotia.portal.utils;

import com.galnotia.portal.utils.xml.XMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.Text;

/**
 * Debug helpers that render a servlet request or a SOAP element tree as text.
 */
public class LogUtils
{
    /**
     * Builds a text dump of the request headers, parameter map and query string.
     */
    @SuppressWarnings("unchecked")
    public static String stringValue(HttpServletRequest request) {
        StringBuffer result = new StringBuffer();
        // header
        java.util.Enumeration e = request.getHeaderNames();
        String headerName = null;
        String headerVal = null;
        while (e.hasMoreElements()) {
            headerName = (String) e.nextElement();
            headerVal = request.getHeader(headerName);
            // One CRLF-terminated line per header name; getHeader returns only the first value of
            // a repeated header.
            result.append("servletRequest.header." + headerName + "=" + headerVal + "\r\n");
        }
        // Arrays.toString shows every value of a repeated parameter, e.g. a=1&a=2 gives "a=[1,
        // 2]"; with no parameters the line reads "{}".
        result.append("servletRequest.getParameterMap=" + request.getParameterMap().entrySet().stream()
                .map(p -> p.getKey() + "=" + Arrays.toString(p.getValue())).collect(Collectors.joining(", ", "{", "}")) + "\r\n");
        // With no query string, getQueryString returns null and the line reads "=null".
        result.append("servletRequest.getQueryString=" + request.getQueryString() + "\r\n");
        return result.toString();
    }

    /**
     * Converts the SOAPElement into XML using a StringBuffer. This is sometimes useful for debugging.
     * Namespace prefixes must map to a Uniform Resource Identifier (URI) that identifies the namespace.
     * 
     * @param se
     *            SOAPElement
     * @param pretty
     *            indent with tabs and break lines
     * @return String that is XML
     */
    public static String stringValue(SOAPElement se, boolean pretty)
    {
        StringBuffer result = new StringBuffer();
        // Depth zero and no inherited prefix, so a prefixed root always writes its own xmlns
        // declaration.
        _dumpSOAPElement(se, 0, null, result, pretty);
        return result.toString();
    }

    /**
     * Dump the SOAP element to the output string
     * 
     * @param se
     *            element to dump
     * @param tabs
     *            number of tabs for indenting
     * @param currentPrefix
     *            prefix for namespaces
     * @param output
     *            node tree dumped to this output string buffer
     */
    private static void _dumpSOAPElement(SOAPElement se, int tabs, String currentPrefix, StringBuffer output, boolean pretty)
    {
        boolean hasChildren = false;
        for (int i = 0; i < tabs && pretty; i++)
        {
            output.append("\t");
        }
        output.append("<" + se.getElementName().getQualifiedName());
        // The namespace is declared only where the prefix differs from the parent's, so children
        // sharing the parent's prefix do not repeat it.
        if (se.getElementName().getPrefix() != null && !se.getElementName().getPrefix().equals(currentPrefix))
        {
            currentPrefix = se.getElementName().getPrefix();
            output.append(" xmlns:" + currentPrefix + "=\"" + se.getElementName().getURI() + "\"");
        }
        // Add all of the attributes
        Iterator attrIter = se.getAllAttributes();
        List nsDecls = new ArrayList();
        while (attrIter.hasNext())
        {
            Name attrName = (Name) attrIter.next();
            String value = XMLUtils.xmlEncode(se.getAttributeValue(attrName));
            if ("xmlns".equals(attrName.getPrefix()))
            {
                // Skips repeated declarations and the one for the element's own prefix, which is
                // already declared above or by an ancestor.
                if (!nsDecls.contains(attrName.getLocalName()) && !attrName.getLocalName().equals(se.getElementName().getPrefix()))
                {
                    nsDecls.add(attrName.getLocalName());
                    StringBuffer tempName = new StringBuffer();
                    // A local name of "xmlns" is the default namespace and is written bare as
                    // xmlns="..." rather than xmlns:xmlns.
                    if (!"xmlns".equals(attrName.getLocalName()))
                    {
                        tempName.append("xmlns:");
                    }
                    tempName.append(attrName.getLocalName());
                    output.append(" " + tempName + "=\"" + value + "\"");
                }
            }
            else
            {
                output.append(" " + attrName.getQualifiedName() + "=\"" + value + "\"");
            }
        }
        // Children indent one level deeper; the decrement below restores this element's level for
        // its closing tag.
        tabs++;
        Iterator iter = se.getChildElements();
        while (iter.hasNext())
        {
            // The start tag is closed on the first child, so an element without children ends as a
            // self-closing " />".
            if (!hasChildren)
            {
                output.append(pretty ? ">\n" : ">");
                hasChildren = true;
            }
            Object next = iter.next();
            if (next instanceof SOAPElement)
            {
                // The current prefix is passed down, so a child declares a namespace only if its
                // prefix differs.
                _dumpSOAPElement((SOAPElement) next, tabs, currentPrefix, output, pretty);
            }
            else if (next instanceof Text)
            {
                // Surrounding whitespace is trimmed only in pretty mode.
                output.append(XMLUtils.xmlEncode(pretty ? ((Text) next).getValue().trim() : ((Text) next).getValue()));
            }
        }
        tabs--;
        if (hasChildren)
        {
            for (int i = 0; i < tabs && pretty; i++)
            {
                output.append("\t");
            }
            output.append("</" + se.getElementName().getQualifiedName() + (pretty ? ">\n" : ">"));
        }
        else
        {
            output.append(pretty ? " />\n" : " />");
        }
    }
}
