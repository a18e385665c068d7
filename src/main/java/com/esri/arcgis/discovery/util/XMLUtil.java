/*
 * DOM helpers for reading child elements' text, running XPath and building elements. Child lookups
 * match only direct element children whose node name, prefix included, equals the given name, so
 * "item" misses "ns:item".
 */
package com.esri.arcgis.discovery.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtil {
    public static String getTextContentOfChildElement(Node parent, String name, boolean required) {
        // Takes the first match. With none, required gives IllegalArgumentException and otherwise
        // null, and a null parent counts as having no children.
        List<String> texts = childTexts(parent, name);
        if (texts.isEmpty() && required)
            throw new IllegalArgumentException("Missing element '" + name + "'.");
        return texts.isEmpty() ? null : texts.get(0);
    }

    public static String[] getTextContentOfChildElements(Element parent, String name) {
        // A null parent gives null, but a parent with no matches gives an empty array.
        return parent == null ? null : childTexts(parent, name).toArray(new String[0]);
    }

    private static List<String> childTexts(Node parent, String name) {
        List<String> texts = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
                texts.add(n.getTextContent());
        }
        return texts;
    }

    public static Object runXPathQuery(String xpath, Element elem, QName returnType) throws XPathExpressionException {
        // A new XPath object is made on each call, and the result has the QName type asked for,
        // such as XPathConstants.NODESET.
        return XPathFactory.newInstance().newXPath().evaluate(xpath, elem, returnType);
    }

    public static Element createElement(Document doc, String name, String text) {
        // The element is created in doc but not attached, so the caller must append it; null text
        // leaves it empty.
        Element elem = doc.createElement(name);
        if (text != null)
            elem.setTextContent(text);
        return elem;
    }
}
