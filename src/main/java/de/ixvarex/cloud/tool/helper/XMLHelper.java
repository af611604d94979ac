package de.ixvarex.cloud.tool.helper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Utility class to transform DOM structures to an XML string and some other convinience
 * functions. This was used here to add some specific functionality (for example 
 * makeXMLName())
 */
public class XMLHelper
{
  /**
   * Warnings go to the root logger, so they follow the global logging configuration.
   */
  private static Logger logger = Logger.getLogger("");
  
  public final static String      ALL                                            = "*";

  private static String FEATURE_DEFERED_NODE_EXPANSION = "http://apache.org/xml/features/dom/defer-node-expansion";
  
  private static String FEATURE_FAILURE_MESSAGE = "You may see race-conditions when documetns are traversed in parallel";
  
  private static SAXParserFactory m_saxParserFactory                             = null;

  /**
   * One map per thread, because a Transformer must not be used by two threads at once. It is keyed
   * by the output settings built in getTransformer.
   */
  private static ThreadLocal<Map<String, Transformer>> transformerMap = new ThreadLocal<Map<String, Transformer>>();
  
  public static int NoEscapes = 0;

  public static int StdEscapes = 1;

  public static int AttrEscapes = 2;

  public static int CharEscapes = 3;

  private static char[][] EscapeChars = { 
  };

  private static String surrogates[] = { "", "", "", "", "" };

  
  // allow the valid XML 1.0 characters including tab, line feed and carriage return
  public static boolean isValidXMLChar(int value) {
    // Surrogate code points D800-DFFF and FFFE/FFFF fall outside every range and are rejected. So
    // is every control character except tab, line feed and carriage return.
    if( value >= 32 && value <= 0xd7ff ) {
      return true;
    } else if (value == 0x09 || value == 0x0d || value == 0x0a) {
      return true;
    } else if ( value >= 0xe000 && value <= 0xfffd) {
      return true;
    } else if ( value >= 0x10000 && value <= 0x10ffff) {
      return true;
    } else {
      return false;
    }
    
  }
  
  /**
   * isXMLName checks whether a given name is a XML conform name. Such name must not have
   * white spaces and must begin with literal.
   */
  public static boolean isXMLName(String value)
  {
    // Works on single chars, not code points, so names with supplementary characters are rejected.
    // ':' is not a name char, so prefixed names such as a:b are rejected too. An empty string
    // gives false.
    int nameLen = value.length();

    if (nameLen < 1)
    {
      return (false);
    }

    char ch = value.charAt(0);

    if (isInitialNameChar(ch) == false)
    {
      return (false);
    }

    for (int i = 1; i < nameLen; i++)
    {
      ch = value.charAt(i);

      if (isNameChar(ch) == false)
      {
        return (false);
      }
    }

    return (true);
  }

  // replaces characters that are not valid in XML by blanks
  public static String getXMLString(String value)
  {
    int len = value.length();
    StringBuilder buffer = new StringBuilder(len);
    for (int i = 0; i < len; i++)
    {
      int ch = value.codePointAt(i);
      if( isValidXMLChar(ch) == false ) {
    	  ch = ' ';
      }
      
      buffer.appendCodePoint(ch);
      // Skips the low surrogate of a pair that was just appended. After a replacement ch is a
      // blank and the step is zero.
      i += Character.charCount(ch) - 1;
    }
    return (buffer.toString());
  }
  
  /**
   * Removes all invalid XML characters from the given string.
   * @return cleaned string
   */
  public static String cleanString(String value) {
	    int len = value.length();
	    StringBuilder buffer = new StringBuilder(len);
	    
	    for (int i = 0; i < len; i++)
	    {
	      int ch = value.codePointAt(i);
	      if( isValidXMLChar(ch) == true ) {
	    	  buffer.appendCodePoint(ch);
	      }
	      i += Character.charCount(ch) - 1;
	    }
	    
	    value = buffer.toString();
	    
	    return (value);
	  }

  private static boolean isNameChar(char ch)
  {
    return (isInitialNameChar(ch) || Character.isDigit(ch) || (ch == '-') || (ch == '.'));
  }

  /**
   * isInitial Char checks whethe the given char can begin a xml name
   */
  private static boolean isInitialNameChar(char ch)
  {
    // Only letters and '_' may start a name; digits, '-' and '.' may only follow. Tests a single
    // char.
    return ( Character.isLetter(ch) || (ch == '_') || (ch >= '\u00C0' && ch <= '\u00F6') );
  }

  /**
   * makeXMLName take a string as passed in and transforms the string into a xml conform name.
   * To do this it removes or replaces any character that is not conform to the xml name syntax.
   */
  public static String makeXMLName(String value)
  {
    // The result always passes isXMLName: the first char is an initial char and every other char a
    // name char. Examples: "" gives "_", "1abc" gives "_1abc", " ab" gives "_ab", "a b:c" gives
    // "a_b_c".
    int nameLen = value.length();
    StringBuilder validName = new StringBuilder(nameLen + 10);

    if (nameLen > 0)
    {
      char ch = value.charAt(0);

      if (!isInitialNameChar(ch))
      {
        // A digit, '-' or '.' is kept behind a '_' prefix rather than lost.
        if (isNameChar(ch))
        {
          validName.append('_');
        }
        else
        {
          ch = '_';
        }
      }

      validName.append(ch);

      for (int i = 1; i < nameLen; i++)
      {
        ch = value.charAt(i);

        if (!isNameChar(ch))
        {
          ch = '_';
        }

        validName.append(ch);
      }
    }
    else
    {
      validName.append('_');
    }

    return (validName.toString());
  }

  /**
   * searchForElement does search for an element in the given element
   * nodeList. The search starts at the node that is given with
   * currentNode. 
   * 
   * @return Element
   */
  public static Element searchForElement(Node currentNode)
  {
    // The start node itself is returned when it is an element, and a null start gives null. Only
    // following siblings are visited, never children.
    while (currentNode != null)
    {
      if (currentNode.getNodeType() == Node.ELEMENT_NODE)
      {
        // return type casted element node
        return ((Element) currentNode);
      }

      currentNode = currentNode.getNextSibling();
    }

    return (null);
  }

  public static String getLocalName(Node node) {
    // Nodes from a DOM built without namespace support have no local name. The node name, which
    // may include a prefix, is used instead.
    String ln = node.getLocalName(); 
    return ln == null ? node.getNodeName() : ln; 
  }

  /**
   * searchForElement does search for an element of a given name in the 
   * given element nodeList. The search starts at the node that is
   * given with nodeStart. 
   * 
   * @return Element
   */
  public static Element searchForElement(Node nodeStart, String localname)
  {
    // The wildcard returns the first element whatever its name.
    if( localname.equals(XMLHelper.ALL)) {
      return searchForElement(nodeStart);
    }
    while (nodeStart != null)
    {
      if (nodeStart.getNodeType() == Node.ELEMENT_NODE)
      {
        Element elemTag = ((Element) nodeStart);

        String ln = elemTag.getLocalName();
        // Same tag name fallback as getLocalName for nodes without namespace support.
        if( ln == null ) {
          ln = elemTag.getTagName(); 
        }
        if ( ln.equals( localname ) )
        {
          // return type casted element node
          return (elemTag);
        }
      }

      nodeStart = nodeStart.getNextSibling();
    }

    return (null);
  }
  
  public static boolean isEqualToQName (QName qName, Element element) {
    // first compare the local part, then the namespace
    String ln = element.getLocalName();
    if (ln == null) {
      ln = element.getTagName();
    }
    if (qName.getLocalPart().equals(ln)) {
      String elementURI = element.getNamespaceURI();
      // A null element namespace counts as "", so it matches a QName built without a namespace.
      return ( qName.getNamespaceURI().equals(elementURI == null ? "" : elementURI ) );
    }
    return false;
  }

  public static QName getQName (String elemURI, String localname, String qualifiedName) {
    // Without a namespace the qualified name, prefix included, becomes the whole local part.
    if (elemURI != null) {
      return new QName(elemURI, localname);
    } else {
      return new QName(qualifiedName);
    }
  }
  
  public static QName getQName (Node node) {
    // A prefix is kept only for namespaced nodes; otherwise the possibly prefixed node name
    // becomes the local part.
    String n = node.getNamespaceURI();
    if (n != null) {
      String lp = node.getLocalName();
      String pp = node.getPrefix();
      if (pp == null) {
        return new QName(n,lp);
      } else {
        return new QName(n,lp,pp);
      }
    } else {
      return new QName( node.getNodeName());
    }
  }
  
  
  
  public static boolean isComplexElement (Element root) {
    // True when at least one direct child is an element; text-only or empty elements give false.
    Node next = root.getFirstChild();
    while (next != null) {
      if (next instanceof Element) {
        return true;
      }
      next = next.getNextSibling();
    }
    return false;
  }
  
  /**
   * searchForElement does search for an element of a given QName in the 
   * given element nodeList. The search starts at the node that is
   * given with nodeStart. 
   * 
   * @param qname name of the element to search for
   * @return Element
   */
  public static Element searchForElement(Node nodeStart, QName qname)
  {
    // A null QName matches any element.
    if( qname == null) {
      return searchForElement(nodeStart);
    }
    while (nodeStart != null)
    {
      if (nodeStart.getNodeType() == Node.ELEMENT_NODE)
      {
        Element elemTag = ((Element) nodeStart);
        if ( isEqualToQName( qname, elemTag) )
        {
          // return type casted element node
          return (elemTag);
        }
      }

      nodeStart = nodeStart.getNextSibling();
    }

    return (null);
  }

  /**
   * returns the first element of the given name in the children of the
   * given parent.
   */
  public static Element getFirstChildElement(Element elemParent, String localname)
  {
    // Only direct children are searched, not deeper descendants.
    Node nodeChild = elemParent.getFirstChild();
    return (searchForElement(nodeChild, localname));
  }

  /**
   * returns the first element of the given name in the children of the
   * given parent.
   */
  public static Element getFirstChildElement(Element elemParent, QName child)
  {
    Node nodeChild = elemParent.getFirstChild();
    return (searchForElement(nodeChild, child));
  }

  /**
   * returns the first element of the given name in the siblings of the
   * given element
   */
  public static Element getNextSiblingElement(Element element, String localname)
  {
    if( element == null) return null;
    // Only siblings after the element are searched.
    Node nodeSibling = element.getNextSibling();
    return (searchForElement(nodeSibling, localname));
  }

  /**
   * returns the first element of the given name in the siblings of the
   * given element
   * @param element current element
   * @param child QName of the sibling to search for
   * @return the found sibling element or null
   */
  public static Element getNextSiblingElement(Element element, QName child)
  {
    if( element == null) return null;
    Node nodeSibling = element.getNextSibling();
    return (searchForElement(nodeSibling, child));
  }

  /**
   * getTextContent does return the concatenated text and CDATA content of the
   * direct children of the given element.
   */
  public static String getTextContent(Element elemParent)
  {
    // Only direct text and CDATA children count; text inside child elements is ignored. The latest
    // chunk waits in value, so a single chunk is returned as is. The builder is made only when a
    // second chunk appears.
    StringBuilder sb = null;
    String value = null;

    Node nodeChild = elemParent.getFirstChild();

    while (nodeChild != null)
    {
      short typ = nodeChild.getNodeType();

      if ((typ == Node.TEXT_NODE) || (typ == Node.CDATA_SECTION_NODE))
      {
        if (value != null)
        {
          if (sb == null)
          {
            // Capacity example: a first chunk of 100 chars gives 200, one of 2000 chars gives
            // 3024.
            int buflen = value.length();
            if (buflen < 1024)
            {
              buflen = buflen * 2;
            }
            else
            {
              buflen = buflen + 1024;
            }
            sb = new StringBuilder(buflen);
          }

          sb.append(value);
        }

        value = ((CharacterData) nodeChild).getData();
      }

      nodeChild = nodeChild.getNextSibling();
    }

    // An element without text children gives "" rather than null.
    if (value == null) {
      value = "";
    }
    
    if (sb != null)
    {
      sb.append(value);
      return (sb.toString());
    }
    else
    {
      return (value);
    }
  }

  /**
   * getDocumentBuilder does return a new document builder from the default
   * factory.
   */
  public static DocumentBuilder getDocumentBuilder()
  {
    return getDocumentBuilder(true);
  }

  /**
   * Creates a new DOM document from the default DOM factory.
   */
  public static Document newDocument() {
    Document result = XMLHelper.getDocumentBuilder().newDocument();
    result.setXmlStandalone(true);
    return result;
  }  

  /**
   * Separate per-thread factories for the two whitespace settings, since the setting is fixed on
   * the factory.
   */
  private static ThreadLocal<DocumentBuilderFactory> localDocumentBuilderFactoryIgnorWs = new ThreadLocal<DocumentBuilderFactory>();

  private static ThreadLocal<DocumentBuilderFactory> localDocumentBuilderFactory = new ThreadLocal<DocumentBuilderFactory>();

  @SuppressWarnings("unused")
  private static ThreadLocal<DocumentBuilderFactory> localDocumentBuilderWithErrorFactory = new ThreadLocal<DocumentBuilderFactory>();

  final static String SYNC_OBJECT = "SYNCINT";
 
  private static void setFeatureFailSafe (DocumentBuilderFactory factory, String name, boolean value, String failureMessage) {
    try {
      factory.setFeature (name, value );
    } catch (ParserConfigurationException e) {
      logger.log(Level.WARNING, "Failed to set feature for xml parser: [" + name + "]\n" + failureMessage, e);
    }    
  }
  
  /**
   * getDocumentBuilder does return a new document builder from the default
   * factory.
   */
  public static DocumentBuilder getDocumentBuilder(boolean ignoreWhitspace)
  {
    // first try to get the document builder factory from the local thread
    // context.
    ThreadLocal<DocumentBuilderFactory> threadLocal = ignoreWhitspace ? localDocumentBuilderFactoryIgnorWs
        : localDocumentBuilderFactory;

    DocumentBuilderFactory factory = threadLocal.get();

    try
    {
      // A factory is built once per thread and setting; each call still returns a new builder.
      if (factory == null)
      {
        factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setIgnoringElementContentWhitespace(ignoreWhitspace);
        
        // Documents with a DOCTYPE are refused and external entities are not loaded. A parser that
        // does not support a feature only logs a warning, so building never fails here.
        setFeatureFailSafe(factory,"http://apache.org/xml/features/disallow-doctype-decl", true, FEATURE_FAILURE_MESSAGE);
        setFeatureFailSafe(factory,"http://xml.org/sax/features/external-general-entities", false, FEATURE_FAILURE_MESSAGE);
        setFeatureFailSafe(factory,"http://xml.org/sax/features/external-parameter-entities", false, FEATURE_FAILURE_MESSAGE);
        // Deferred node expansion is switched off. If the parser refuses, the logged message warns
        // of races when documents are read in parallel.
        setFeatureFailSafe(factory,FEATURE_DEFERED_NODE_EXPANSION, false, FEATURE_FAILURE_MESSAGE);
        // put the document builder into the context of the current thread
        threadLocal.set(factory);
      }

      return (factory.newDocumentBuilder());
    }
    catch (ParserConfigurationException pce)
    {
      // Configuration errors surface unchecked, so callers need no throws clause.
      throw new RuntimeException(pce);
    }
  }

  public static void writeEscaped(Appendable writer, String data, int escapeType)
      throws IOException
  {
    // Find characters to replace, and do replacements
    char[] toEscape = EscapeChars[escapeType];

    for (int dataPos = 0; dataPos < data.length(); dataPos++)
    {
      char dataChar = data.charAt(dataPos);
      boolean wasEscaped = false;

      for (int escapePos = 0; escapePos < toEscape.length; escapePos++)
      {
        if (dataChar == toEscape[escapePos])
        {
          writer.append(surrogates[escapePos]);
          wasEscaped = true;
          break;
        }
      }

      if (!wasEscaped)
      {
        writer.append(dataChar);
      }
    }
  }
  
  public static Transformer getTransformer (String encoding, boolean writeXMLDeclaration, String version, String ident) {
    // transformers are cached per thread and per output configuration

    Map<String, Transformer> transformers = transformerMap.get();
    
    if (transformers == null) {
      transformers = new HashMap<String, Transformer>();
      transformerMap.set( transformers );
    }

    // Key example: encoding UTF-8, declaration on, version 1.0, indent yes gives "UTF-8,1.0,yes".
    // No encoding and no declaration gives "noHeader,". Equal keys share one cached Transformer,
    // so callers must not change its output properties.
    StringBuilder transformerKey = new StringBuilder(30);
    if (encoding != null) {
      transformerKey.append(encoding);
      transformerKey.append(',');
    }
    transformerKey.append(writeXMLDeclaration ? version : "noHeader" );
    transformerKey.append(',');
    transformerKey.append(ident);
    String key = transformerKey.toString();
    
    Transformer result = transformers.get(key);
    
    if (result == null) {
      try {
        // Factory lookup and transformer creation run under the SYNC_OBJECT lock; the rest works
        // on a thread-local object.
        synchronized(SYNC_OBJECT) {
          TransformerFactory tFactory = TransformerFactory.newInstance();
          result = tFactory.newTransformer();              
        }
        if (encoding != null) {
          result.setOutputProperty(OutputKeys.ENCODING, encoding);
        }
        result.setOutputProperty(OutputKeys.METHOD, "xml");
        if ( writeXMLDeclaration ) {
          result.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "");
          result.setOutputProperty(OutputKeys.VERSION, version);
        } else {
          result.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        }
        result.setOutputProperty(OutputKeys.INDENT, ident);
        // The indent amount is set only when indenting is on.
        if (ident.equals("yes")) {
          result.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        }
        transformers.put(key, result);
      } catch (TransformerFactoryConfigurationError tfce) {
        // Only the message is kept; the cause is not attached.
        throw new RuntimeException(tfce.toString());
      } catch (TransformerConfigurationException tce) {
        throw new RuntimeException(tce.toString());
      }
    } 
    return result;
  }
  
  /**
   * Writes te xml node to a Writer instance.
   * 
   * @param writer
   * @param node
   * @param encoding
   * @param writeXMLDeclaration
   * @throws TransformerException
   */
  public static void writeNode(Writer writer, Node node, String encoding,
      boolean writeXMLDeclaration) throws TransformerException {
    writeNode (writer, node, encoding, writeXMLDeclaration,false);
  }

  public static void writeNode(Writer writer, Node node, String encoding,
          boolean writeXMLDeclaration, boolean ident) throws TransformerException {
    if (node == null) {
      return;  // nothing to write
    }
    if (node instanceof Document) {
      Document doc = (Document) node;
      // An encoding declared in the Document overrides the argument. With a Writer this only
      // changes the declaration text; characters go to the writer unchanged.
      String nodeEncoding = doc.getXmlEncoding();
      if (nodeEncoding != null) {
        encoding = nodeEncoding;
      }
    }
    Transformer t = getTransformer(encoding, writeXMLDeclaration, "1.0", ident ? "yes" : "");
    DOMSource source = new DOMSource(node);
    StreamResult result = new StreamResult(writer);
    t.transform(source, result);
  }

  /**
   * Writes the node in utf-8 encoding with xml prolog to the given stream.
   */
  public static void writeNode(OutputStream out, Node node) throws IOException {
    if (node != null) {
      try {
        // A null node writes nothing; transform failures are rethrown as IOException with the
        // cause kept.
        writeNode(out, node, "UTF-8", true, "1.0", "");
      } catch (TransformerException te) {
        throw new IOException("failed to write xml stream", te);
      }
    }
  }
  
  public static void writeNode(OutputStream out, Node node, String encoding, boolean writeXMLDeclaration,
          String version, String ident) throws TransformerException {
    if (node instanceof Document) {
      Document doc = (Document) node;
      String nodeEncoding = doc.getXmlEncoding();
      if (nodeEncoding != null) {
        encoding = nodeEncoding;
      }
    }
    Transformer t = getTransformer(encoding, writeXMLDeclaration, version, ident);
    DOMSource source = new DOMSource(node);
    StreamResult result = new StreamResult(out);
    t.transform(source, result);
  }
  /**
   * Writes te xml node to a output stream.
   * 
   * @param out
   * @param node
   * @param encoding
   * @param writeXMLDeclaration
   * @throws TransformerException
   */
  public static void writeNode(OutputStream out, Node node, String encoding,
      boolean writeXMLDeclaration) throws TransformerException {
    writeNode (out, node, encoding, writeXMLDeclaration, "1.0", "");
  }
  
  
  /**
   * Copies a original DOM tree to another DOM tree.
   * 
   * @param sourceNode
   *          The original DOM tree
   * @return The translated DOM tree
   */
  public static Node copyDOMTree (Node sourceNode, Document document, String namespace) {
    // Builds a copy owned by document without attaching it; the caller appends the result.
    // Element, text, CDATA and comment nodes are copied. Other types give null and are left out of
    // the parent.
    Node tree = null;
    String namespaceAttribute;
    String attrUri;
    String attrName;
    String attrValue;
    String elemName;
    String uri;
    String nodeValue;
    Attr attr;
    Element elem;
    Element domNode;
    Node child;
    NamedNodeMap map;
    int attrCount;
    int childCount;
    short type;
    
    type = sourceNode.getNodeType();
    nodeValue = sourceNode.getNodeValue();

    switch (type)
    {
        case Node.ELEMENT_NODE:
          
          elem = (Element) sourceNode;
          
          namespaceAttribute = elem.getAttribute("");
          if ( namespaceAttribute.length() > 0 ) {
            namespace = namespaceAttribute; 
          }
          
          // An element without a namespace URI takes the namespace passed in, and that namespace
          // is passed on to its children.
          uri = elem.getNamespaceURI();
          if (uri == null)
          {
            // default uri for elements
            uri = namespace;
          }
          
          elemName = elem.getTagName();          
          tree = domNode = document.createElementNS(uri, elemName);
          
          // put the attributes of the original element
          map = elem.getAttributes();
          attrCount = map == null ? 0 : map.getLength();

          for (int i = 0; i < attrCount; ++i)
          {
            attr = (Attr) map.item(i);

            attrUri = attr.getNamespaceURI();
            attrName = attr.getName();
            attrValue = attr.getValue();
            // Attributes keep their namespace URI and qualified name.
            domNode.setAttributeNS(attrUri, attrName, attrValue);
          }
          
          // create a new node from the child of the previous
          NodeList nodeList = elem.getChildNodes();
          childCount = nodeList.getLength();
          
          for (int i = 0; i < childCount; i++)
          {
            child = nodeList.item(i);
            child = copyDOMTree(child, document, namespace);
            // Null marks a node type that is not copied.
            if ( child != null) {
              domNode.appendChild(child);
            }
          }

          break;
          
        case Node.CDATA_SECTION_NODE:
          tree = document.createCDATASection(nodeValue);
          break;
          
        case Node.TEXT_NODE:
          tree = document.createTextNode(nodeValue);
          break;
          
        case Node.COMMENT_NODE:
          tree = document.createComment(nodeValue);
          break;
        
        default:
          // other node types are not copied
          break;
    }
    
    return (tree);
  }
  
  
  public static String serialize (Node root, String encoding, boolean writeXMLDeclaration) {
    // A null root gives "". A TransformerException is dropped and whatever was written before it
    // is returned, possibly "".
    if ( root != null ) {
      StringWriter writer = new StringWriter();
      try {
        writeNode(writer, root, encoding, writeXMLDeclaration);
      } catch (TransformerException exception ) {
        // Ignore definitally
      }
      return writer.toString();
    } else {
      return "";
    }    
  }
  
  public static String serialize (Node root, String encoding, boolean writeXMLDeclaration, boolean indent) {
    // Same rules as the overload above, with optional indenting.
    if ( root != null ) {
      StringWriter writer = new StringWriter();
      try {
        writeNode(writer, root, encoding, writeXMLDeclaration, indent);
      } catch (TransformerException exception ) {
        // Ignore definitally
      }
      return writer.toString();
    } else {
      return "";
    }    
  }
  
  /**
   * createChildElementAndContent Creates a new sub element with the given name
   * and the given text for the given element and adds it with appendChild.
   * @param domFactory which is used for creating the element
   * @param elemParent parent element within the node strcuture
   * @param elemChild name of the child element
   * @param elemValue value of the child element
   */
  public static void createChildElementAndContent(Document domFactory,
      Element elemParent, String elemChild, String elemValue)
  {
    // The child is created without a namespace.
    Element valueElement = domFactory.createElementNS(null, elemChild);
    Text text = domFactory.createTextNode(elemValue);
    valueElement.appendChild(text);
    elemParent.appendChild(valueElement);
  }
  
  /**
   * createChildElementAndContentNS Creates a new sub element with the given name
   * and the given text and namespace for the given element and adds it 
   * with appendChild.
   * @param domFactory which is used for creating the element
   * @param elemParent parent element within the node structure
   * @param namespace namespace of the child element
   * @param elemChild name of the child element
   * @param elemValue value of the child element
   */
  public static void createChildElementAndContentNS(Document domFactory,
      Element elemParent, String namespace, String elemChild, String elemValue)
  {
    Element valueElement = domFactory.createElementNS(namespace, elemChild);
    Text text = domFactory.createTextNode(elemValue);
    valueElement.appendChild(text);
    elemParent.appendChild(valueElement);  
  }
  
  /**
   * Retrieves the text content of the child as a string.
   * @param elemParent parent element within the node strcuture
   * @param strChild local name of the child element
   * @return constant string value of child element, could be null if not found
   */
  public static String getChildAndContent(Element elemParent, String strChild)
  {
    // Null when no such child exists; "" when the child has no text.
    String result = null;
    Element elemChild = XMLHelper.getFirstChildElement(elemParent, strChild);

    if (elemChild != null)
    {
      // determine the string value of the child
      result = XMLHelper.getTextContent(elemChild);
    }

    return (result);
  }
  
  /**
   * Retrieves the text content of the child as a string.
   * @param elemParent parent element within the node strcuture
   * @param child QName of the child element
   * @return constant string value of child element, could be null if not found
   */
  public static String getChildAndContent(Element elemParent, QName child)
  {
    // Null when no such child exists; "" when the child has no text.
    String result = null;
    Element elemChild = XMLHelper.getFirstChildElement(elemParent, child);

    if (elemChild != null)
    {
      // determine the string value of the child
      result = XMLHelper.getTextContent(elemChild);
    }

    return (result);
  }
  
}
