package com.galnotia.portal.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLUtilsTest {

    @Test
    public void findsChangesAndPrintsNamespacedElement() throws Exception {
        Document doc = XMLUtils.fromString("<r:root xmlns:r=\"urn:r\"><item/><r:item Lang=\"en\">old</r:item></r:root>");

        Node item = XMLUtils.findNode(doc, "item", "urn:r");
        assertEquals("old", XMLUtils.getNodeValue(doc, "item", "urn:r"));
        assertNull(XMLUtils.findNode(doc, "item", "urn:other"));
        assertEquals("en", XMLUtils.getAttributeIgnoreCase(item, "LANG").getNodeValue());

        assertTrue(XMLUtils.changeTextInNode("new", item, doc));
        assertFalse(XMLUtils.changeTextInNode("added", XMLUtils.findNode(doc, "item", null), doc));
        XMLUtils.addChildElement(item, doc.createElement("note"), "hi");
        assertTrue(XMLUtils.convertDocumentToString(doc).endsWith("<item>added</item><r:item Lang=\"en\">new<note>hi</note></r:item></r:root>"));
    }

    @Test
    public void stripsNulCharacters() throws Exception {
        Document doc = XMLUtils.fromString("<a>x\u0000y</a>");
        assertEquals("xy", XMLUtils.getElementValue(doc.getDocumentElement()));
    }

    @Test
    public void encodesMarkupCharacters() {
        assertEquals("&amp;&lt;&gt;&quot;&apos;", XMLUtils.xmlEncode("&<>\"'"));
    }

    @Test
    public void matchesNamesWithAndWithoutNamespace() {
        assertTrue(XMLUtils.isNameMatch("a", "urn:x", "a", "urn:x"));
        assertFalse(XMLUtils.isNameMatch("a", "urn:x", "a", "urn:y"));
        assertTrue(XMLUtils.isNameMatch("a", "", "a", null));
        assertFalse(XMLUtils.isNameMatch("a", null, "b", null));
    }
}
