// Stands in for ArcObjects' Message: a SOAP message kept as XML (the JDK's DOM), as text or as bytes.
package com.esri.arcgis.system;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Message implements IMessage, IPersistStream {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private String name;
    private String namespaceURI;
    private Element parameters;

    public Message() {
        try {
            this.parameters = newDocument().createElementNS(null, "Parameters");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamespaceURI() {
        return this.namespaceURI;
    }

    public void setNamespaceURI(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    public IXMLSerializeData getParameters() {
        return new Data(this.parameters);
    }

    public void readXML(IStream stream) throws Exception {
        // The cast takes only an XMLStream here, while ArcObjects' Message reads XML from any
        // IStream.
        read(((XMLStream) stream).saveToString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writing also needs an XMLStream in this stub, where ArcObjects' Message writes to any
     * IStream.
     */
    public void writeXML(IStream stream) throws Exception {
        ((XMLStream) stream).loadFromString(write());
    }

    public void load(IStream stream) throws Exception {
        // The cast makes loading work only from a MemoryBlobStream, unlike ArcObjects' Message,
        // which loads from any IStream.
        MemoryBlobStream blob = (MemoryBlobStream) stream;
        byte[] bytes = new byte[blob.getSize()];
        blob.getMemory(bytes, new int[1]);
        read(bytes);
    }

    /**
     * The clear-dirty flag is ignored, as this stub keeps no dirty state, unlike IPersistStream,
     * where it resets that state.
     */
    public void save(IStream stream, int clearDirty) throws Exception {
        byte[] bytes = write().getBytes(StandardCharsets.UTF_8);
        ((MemoryBlobStream) stream).importFromMemory(bytes, bytes.length);
    }

    private static Document newDocument() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().newDocument();
    }

    private void read(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element element = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        while (SOAP_NS.equals(element.getNamespaceURI())) {
            List<Element> children = Data.children(element);
            element = children.get(children.size() - 1);
        }
        this.name = element.getLocalName();
        this.namespaceURI = element.getNamespaceURI();
        this.parameters = element;
    }

    private String write() throws Exception {
        Document doc = newDocument();
        Element envelope = doc.createElementNS(SOAP_NS, "soap:Envelope");
        Element body = doc.createElementNS(SOAP_NS, "soap:Body");
        Element message = doc.createElementNS(this.namespaceURI, this.namespaceURI == null ? this.name : "tns:" + this.name);
        doc.appendChild(envelope).appendChild(body).appendChild(message);
        for (Element child : Data.children(this.parameters)) {
            message.appendChild(doc.importNode(child, true));
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    private static class Data implements IXMLSerializeData {
        private final Element element;

        Data(Element element) {
            this.element = element;
        }

        static List<Element> children(Element element) {
            List<Element> children = new ArrayList<Element>();
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    children.add((Element) node);
                }
            }
            return children;
        }

        public int find(String name) {
            List<Element> children = children(this.element);
            for (int i = 0; i < children.size(); i++) {
                if (name.equals(children.get(i).getLocalName())) {
                    return i;
                }
            }
            return -1;
        }

        public String getString(int index) {
            return children(this.element).get(index).getTextContent();
        }

        public void addString(String name, String value) {
            add(name).setTextContent(value);
        }

        public void addBoolean(String name, boolean value) {
            addString(name, String.valueOf(value));
        }

        public void addObject(String name, Object value) {
            ((IXMLSerialize) value).serialize(new Data(add(name)));
        }

        private Element add(String name) {
            return (Element) this.element.appendChild(this.element.getOwnerDocument().createElementNS(null, name));
        }
    }
}
