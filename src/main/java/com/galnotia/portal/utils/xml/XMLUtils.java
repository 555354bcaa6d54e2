package com.galnotia.portal.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.Name;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLUtils {
    
	private XMLUtils(){}
    /**
     * Converts the given input to a document.
     * @param xmlStream xml in a stream
     * @return the input stream converted to a Document
     * @throws ParserConfigurationException if cannot parse document
     * @throws IOException if can't write output stream
     * @throws SAXException if cannot parse document
     */
    public static Document fromInputStream(InputStream xmlStream)
        throws ParserConfigurationException, IOException, SAXException  {
        return getDocumentBuilder().parse(xmlStream);
    }

    /**
     * Converts the given input string to a document.
     *
     * @param xmlString xmlstring to convert to a document object
     * @return the String converted to a Document
     * @throws ParserConfigurationException if cannot parse document
     * @throws IOException if can't write output stream
     * @throws SAXException if cannot parse document
     */
    public static Document fromString(String xmlString)
        throws ParserConfigurationException, IOException, SAXException {
       
	   try {
	          return getDocumentBuilder().parse(new InputSource(new StringReader(xmlString)));
	       }
	       catch (SAXParseException e) {
	          if (e.toString().indexOf("An invalid XML character (Unicode: 0x0)") > -1) {
	             return fixInvalidXML(xmlString);
	          }
	          else {
	             throw e;
	          }
	       }
    }

    /**
     * Convenience method to get around Xerces failing on null characters (0x0)
     *
     * If there are null characters (0x0) in the xml stream, this method will strip them and parse the result.
     */
    private static Document fixInvalidXML(String s) throws ParserConfigurationException, IOException, SAXException {
       int i;
       while ((i = s.indexOf('\u0000')) > -1) {
          s = s.substring(0, i) + s.substring(i+1);
       }
       // return the "fixed" xml string
       return fromString(s);
    }
    
    /**
     * Checks to see if the given qname matches the given name.
     * compares the local names first and then the namespace URIs
     *
     * @param qname must not be null
     * @param targetName must not be null
     * @return true if the qname & targetName matches, otherwise false.
     *
     */
    public static boolean isNameMatch(QName qname, Name targetName) {
        return isNameMatch(qname.getLocalPart(), qname.getNamespaceURI(), targetName);
    }

    /**
     * Checks to see if the given node matches the given name.
     * Please see {@link #isNameMatch(Node, String, String)} for more details.
     *
     * @param node must not be null
     * @param targetName must not be null
     * @return true if the node & targetName matches, otherwise false.
     *
     * @see #isNameMatch(String, String, String, String)
     *
     */
    public static boolean isNameMatch(Node node, Name targetName) {
        return isNameMatch(node, targetName.getLocalName(), targetName.getURI());
    }

    /**
     * Checks to see if the given node matches the given targetLocalName and targetNameSpaceURI.
     * compares the local names first and then the namespace URIs
     *
     * @param node This node's local-name & namespace-uri will be checked with the targetLocalName & targetNameSpaceURI.
     * @param targetLocalName compared with the local name of the node
     * @param targetNameSpaceURI compared with the namespace-uri of the node
     * @return true if the node & targetLocalName & targetNameSpaceURI matches, otherwise false.
     *
     */
    public static boolean isNameMatch(Node node, String targetLocalName, String targetNameSpaceURI) {
        String localName = node.getLocalName();
        String nameSpaceURI = node.getNamespaceURI();
        
        if (localName == null) {  // use the full name because DOM level 1 doesn't support namespaces.
            localName = node.getNodeName();
            nameSpaceURI = null;
        }
        
        return isNameMatch(localName, nameSpaceURI, targetLocalName, targetNameSpaceURI);
    }

    /**
     * Checks to see if the given localName & nsURI matches the name.
     * compares the local names first and then the namespace URIs
     *
     * @param localName compared with targetName.getLocalName() for name match
     * @param nsURI compared with targetName.getURI() for name match
     * @param targetName must not be null
     * @return true if the localName, nsURI & targetName matches, otherwise false.
     *
     */
    public static boolean isNameMatch(String localName, String nsURI, Name targetName) {
        return isNameMatch(localName, nsURI, targetName.getLocalName(), targetName.getURI());
    }

    /**
     * Checks to see if the given localName & nsURI matches the targetLocalName & targetNameSpaceURI.
     * compares the local names first and then the namespace URIs
     *
     * @param localName compared with targetLocalName for a match
     * @param nsURI compared with targetNameSpaceURI for a match
     * @param targetLocalName compared with localName for a match
     * @param targetNameSpaceURI compared with nsURI for a match
     * @return true if the localName & nsURI & targetLocalName & targetNameSpaceURI matches, otherwise false.
     *
     */
    public static boolean isNameMatch(String localName, String nsURI, String targetLocalName, String targetNameSpaceURI) {
        if ((localName != null) && localName.equals(targetLocalName)) {
            // for the given namespaceURI, they should be the same 
            if ((nsURI != null) && nsURI.equals(targetNameSpaceURI)) {
                return true;
            }
            
            // if there is no target namespaceURI and the namespaceURI == null or ''
            if (((targetNameSpaceURI == null) || (targetNameSpaceURI.length() == 0))
            &&  ((  nsURI == null) || (  nsURI.length() == 0))) {
                return true;
            }
        }
        
        return false;
    }

	/**
	 * extracts the element value. assumes the first node will be a TEXT_NODE and does no checking.
	 */
	public static String getElementValue(Element element) {
        Text t = (Text) (element.getFirstChild());
		return t.getData();
	}


   /**
    * Gets the text node of the aNodeToSearch.
    *
    * @return the value of the first TEXT_NODE or null if there is no TEXT_NODE or
    *             the value is null for the first TEXT_NODE
    */
   public static String getTextFromNode(Node aNodeToSearch) {
      Node aNode = aNodeToSearch.getFirstChild();
      String returnValue = null;

      // Go find the text...
      while (aNode != null) {
         if (aNode.getNodeType() == Node.TEXT_NODE) {
            returnValue = aNode.getNodeValue();
            break;
         }
         aNode = aNode.getNextSibling();
      }

      return returnValue;
   }

   /**
    * Extract the value of the first child of the first element found by
    * {@link #findNode(Node, String, String)}.
    * @param startNode the node where the search starts
    * @param targetLocalName the local name of the element to retrieve
    * @param targetNameSpace the namespace URI of the element to retrieve
    * @return the value of the first child of the found element or null
    */
   public static String getNodeValue(Node startNode, String targetLocalName, String targetNameSpace) {
      // get the element node
      Node node = findNode(startNode, targetLocalName, targetNameSpace);

      // Now get the 1st child node (should be an text node for the value).
      if (node != null) {
         Node childNode = node.getFirstChild();
         if (childNode != null) {
            return childNode.getNodeValue();
         }
         else { // do not continue the search
            return null;
         }
      } else{
         return null;
      }
   }

   /**
    * Find the first element node below aNodeToSearch whose node name equals the specified name.
    *
    * @param aNodeName to find (i.e. could use "root" for <root>....</root>)
    * @param aNodeToSearch the node whose descendants are searched
    * @return the matching node or null
    */
   public static Node getChildNodeNamed(String aNodeName, Node aNodeToSearch) {
      return findNode(aNodeToSearch.getFirstChild(), aNodeName, null);
   }
   
    /**
     * Find the first element node whose isNameMatch with the given targetLocalName and targetNameSpaceURI.
     * This method starts with startNode itself and proceeds in a depth-first manner through its
     * descendants and following siblings, without going above the parent of startNode.
     *
     * @param startNode the node where the search starts
     * @param targetLocalName the local name of the element to retrieve
     * @param targetNameSpaceURI the namespace URI
     * @return a node with the targetLocalName and targetNameSpaceURI if found, otherwise null.
     *
     * @see #isNameMatch(Node, String, String)
     */
     public static Node findNode(Node startNode, String targetLocalName, String targetNameSpaceURI) {
        // There are no child nodes for this one.
        if (startNode == null) {
            return null;
        }
        
        // the next node to check is a slibling of the parent, we just need to make sure we don't check beyond the parent...
        Node startParent = startNode.getParentNode();
        Node processedNode = null;

        // check through all of the child nodes of the given startNode
        while(startNode != null) {
            if ((startNode.getNodeType() == Node.ELEMENT_NODE)
            &&  isNameMatch(startNode, targetLocalName, targetNameSpaceURI)) {
                return startNode;
            }
            
            // advance to the first childnode
            processedNode = startNode;
            startNode = startNode.getFirstChild();
            
            // If there are no child nodes, advance to the next slibling
            if (startNode == null) {
                startNode = processedNode.getNextSibling();
            }
            
            // If there are no more slibling nodes, advance to the parent node and get the next slibling
            while(startNode == null) {
                processedNode = processedNode.getParentNode();
                
                // If we are beyond the parent's node then we're done! (Only included slibling nodes of the parent).
                if (processedNode == startParent) {
                    return null;
                }
                startNode = processedNode.getNextSibling();
            }
        }
        return null;
    }

	/**
	 * sets the value of the child node and appends it to the parent
	 */
	public static void addChildElement(Node parent, Node child, String value) {
		child.setTextContent(value);
		parent.appendChild(child);
	}


	/**
	 * return document builder
	 */
	public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory aFactory = DocumentBuilderFactory.newInstance();
		aFactory.setValidating(false);
		aFactory.setNamespaceAware(true);
		// do not resolve external entities or DTDs
		aFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		aFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		aFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return aFactory.newDocumentBuilder();
	}

	/** 
	 * converts a Document into an XML string using {@link #convertNodeToString(Node)}.
	 *
	 * @param aDocument object to be printed
	 * @return String of the converted document
	 */
	public static String convertDocumentToString(Document aDocument) throws TransformerConfigurationException, TransformerException {
		return convertNodeToString(aDocument);
	}

	/** 
	 * converts a Node into an XML string.
	 *
	 * @param aNode object to be printed
	 * @return String of the converted node
	 */
	public static String convertNodeToString(Node aNode) throws TransformerConfigurationException, TransformerException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance(); 
		Transformer transformer = transformerFactory.newTransformer(); 
		DOMSource source = new DOMSource(aNode); 
		
		ByteArrayOutputStream anOutputStream = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(anOutputStream); 
		transformer.transform(source, result);

		return new String(anOutputStream.toByteArray(), StandardCharsets.UTF_8); // the transformer writes UTF-8
	}

	public static InputStream convertDocumentToStream(Document aDocument) throws TransformerConfigurationException, TransformerException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance(); 
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(aDocument);

		ByteArrayOutputStream anOutputStream = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(anOutputStream);
		transformer.transform(source, result);
	   
      return new ByteArrayInputStream(anOutputStream.toByteArray());
	}

   public static boolean hasAttributeIgnoreCase(Node aNode, String anAttributeName) {
      String attributeName = anAttributeName.toUpperCase();

      NamedNodeMap attributes = aNode.getAttributes();
      if (attributes != null) {
         int attributeCount = attributes.getLength();
         for (int index = 0; index < attributeCount; index++) {
            Node attrNode = attributes.item(index);
            String nodeName = attrNode.getNodeName().toUpperCase();

            if (attributeName.equals(nodeName)) {
               return true;
            }
         }
      }
      return false;
   }

   public static Node getAttributeIgnoreCase(Node aNode, String anAttributeName) {
      String attributeName = anAttributeName.toUpperCase();

      NamedNodeMap attributes = aNode.getAttributes();
      if (attributes != null) {
         int attributeCount = attributes.getLength();
         for (int index = 0; index < attributeCount; index++) {
            Node attrNode = attributes.item(index);
            String nodeName = attrNode.getNodeName().toUpperCase();

            if (attributeName.equals(nodeName)) {
               return attrNode;
            }
         }
      }
      return null;
   }

   /**
    * Fixes a string so it can be used in an xml tag. Specifically the following characters will be replaced with the xml equivalents
    *  & --> &amp;
    *  " --> &quot;
    *  < --> &lt;
    *  > --> &gt;
    *  ' --> &apos;
    *
    *
    * @param aStringToEncode this String will be encoded for xml usage
    * @return the encoded string
    */
   public static String xmlEncode(String aStringToEncode) {
       if (aStringToEncode == null) {
           return null;
       }

       String aStringToReturn = aStringToEncode;

       // Use the local replace routine.
       // Order is important, & must be replaced first so the & of the other entities is not encoded again.
       aStringToReturn = XMLUtils.replace(aStringToReturn, "&", "&amp;");
       aStringToReturn = XMLUtils.replace(aStringToReturn, "\"", "&quot;");
       aStringToReturn = XMLUtils.replace(aStringToReturn, "<", "&lt;");
       aStringToReturn = XMLUtils.replace(aStringToReturn, ">", "&gt;");
       aStringToReturn = XMLUtils.replace(aStringToReturn, "'", "&apos;");

       return aStringToReturn;
   }

   /**
    * A convenience routine to replace text within a string.
    * @param initialLine this is the string that will be checked for oldString
    * @param oldString the string to replace in initialLine
    * @param newString the string to replace oldString with in initialLine
    * @return  the new string
    */
   public static String replace(String initialLine, String oldString, String newString) {
      int index = 0;
      while ((index = initialLine.indexOf(oldString, index)) >= 0) {
         initialLine = initialLine.substring(0, index) + newString + initialLine.substring(index + oldString.length());
         index += newString.length();
      }
      return initialLine;
   }

   /**
    * Change a text element within a node(XML tag).
    *
    * @param textToChangeTo a String object to change the text within a node. textToChangeTo can be null.
    * @param aNodeToChange a node that could contain text.
    * @param theDocument is used to create the text node that is appended if the text does not exist in the child nodes
    * @return true if the text was changed, false if the text node was appended to the aNodeToChange tag because the text didn't exist yet
    */
   public static boolean changeTextInNode(String textToChangeTo, Node aNodeToChange, Document theDocument) {
      if (textToChangeTo == null) {
         textToChangeTo = "";
      }

      Node aNode = aNodeToChange.getFirstChild();

      // Go find the text.
      while (aNode != null) {
         if (aNode.getNodeType() == Node.TEXT_NODE) {
            aNode.setNodeValue(textToChangeTo);
            return true;
         }
         aNode = aNode.getNextSibling();
      }

      // If we get here we don't have a text node so lets create one.
      aNode = theDocument.createTextNode(textToChangeTo);
      aNodeToChange.appendChild(aNode);

      return false;
   }
}
