package oracle.tip.mediator.utils;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/** Stand-in for the SOA engine's XML utilities: serialises a DOM node with the JAXP transformer. */
public class XmlUtils {

    public static String convertDomNodeToString(Node node) throws TransformerException {
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }
}
