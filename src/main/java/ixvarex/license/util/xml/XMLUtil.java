/*
 * Small DOM helpers that look only at the direct children of an element and match names whether or
 * not the document was parsed namespace-aware.
 */
package ixvarex.license.util.xml;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtil {
    public static Element getFirstElement (Element parent, String localName) {
        for (Node child = parent.getFirstChild (); child != null; child = child.getNextSibling ()) {
            if (child instanceof Element) {
                Element entry = (Element) child;
                if (localName.equals (getLocalName (entry))) {
                    return entry;
                }
            }

        }
        return null;
    }

    public static String getLocalName (Element element) {
        String ln = element.getLocalName ();
        // Nodes created without namespace support have a null local name, so the full tag name,
        // prefix included, is used instead.
        if (ln == null) return element.getTagName();
        return ln;
    }

    public static String getTextContent (Element elemParent) {
        // Stays null until a text or CDATA child is found, so <a/> gives null while
        // <a><![CDATA[]]></a> gives an empty string; text inside nested elements is not collected.
        StringBuilder content = null;
        Node nodeChild = elemParent.getFirstChild ();
        while (nodeChild != null) {
            switch (nodeChild.getNodeType ()) {
                case Node.CDATA_SECTION_NODE:
                case Node.TEXT_NODE:
                    if (content == null) {
                        content = new StringBuilder ();
                    }
                    content.append (((CharacterData) nodeChild).getData ());

            }
            nodeChild = nodeChild.getNextSibling ();
        }
        return content != null ? content.toString() : null;
    }
}
