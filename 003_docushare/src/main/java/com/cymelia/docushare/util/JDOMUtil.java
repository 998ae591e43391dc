package com.cymelia.docushare.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Utility methods to assist DocuShare engineers in performing common operations when using JDOM.
 */
public abstract class JDOMUtil {
	/**
	 * Every builder below is created with this parser class. It must accept the apache.org feature
	 * names that disableExternalEntities and preventjDomXXE set on the builder.
	 */
	private static final String SAX_PARSER_CLASSNAME = "com.sun.org.apache.xerces.internal.parsers.SAXParser";

    /**
     * Parse the XML content in the given String using JDOM.
     * This method will parse and convert the given XML string in to a JDOM
     * document.
     * Entities are expanded; external entities and external DTDs are not loaded. Call the variant
     * that takes a boolean parameter with "false" to disable entity expansion,
     * disallow DTD's in your xml and prevent the retrieval of external entities.
     * This does not prevent the version of the DTD specification that is baked in
     * to JDOM, which processes XHTML entities like &nbsp;, nor does it prevent document
     * transformations via XSLT from injecting artifacts into your DOM by processing entities.
     * 
     * @param xmlString A string representing an XML document.
     * @return A JDOM document object, or null if the string is null or empty.
     */    
     public static Document jdomParse(String xmlString)
                  throws JDOMException, IOException 
     {
           // Delegates with expansion on, so a DOCTYPE is accepted and its internal entities
           // expand. Only outside fetches stay blocked.
           return jdomParse(xmlString, true);
     }
    
      /**
     * Parse the XML content in the given String using JDOM.
     * When expandEntities is false, the JDOM SaxBuilder is configured to
     * disallow the processing of DTD's in the supplied XML input and to
     * disable external entities (see preventjDomXXE). Disabling expand entities
     * stops the JDOM parser from expanding entities explicitly defined in your xml.
     * This does not prevent the version of the DTD specification that is baked in
     * to JDOM, which processes XHTML entities like &nbsp;, nor does it prevent document
     * transformations via XSLT from injecting artifacts into your DOM by processing entities.
     *  @param xmlString A string representing an XML document.
     *  @param expandEntities whether entities are expanded
     *  @return A JDOM document object, or null if the string is null or empty.
     */       
     public static Document jdomParse(String xmlString, boolean expandEntities)
                  throws JDOMException, IOException 
     {
             // Null and "" return null without parsing. A string of only whitespace is not caught
             // here and fails in build with a JDOMException.
             if (xmlString != null && !xmlString.equals("")) {
                SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);
                // Both the external-entity and external-DTD switches are set before the
                // expandEntities branch, so every variant blocks outside fetches. Passing false
                // additionally rejects any DOCTYPE: preventjDomXXE turns on disallow-doctype-decl,
                // so the build fails with a JDOMException.
                disableExternalEntities(builder);
                builder.setExpandEntities(expandEntities);
               if(!expandEntities){
                     preventjDomXXE(builder);
               } 
                // The input is already characters, so an encoding named in the XML declaration is
                // not used to decode it.
                Document document = builder.build(new StringReader(xmlString));
                return document;
            }
            return null;
      }
	
	/**
     * Parse the given XML file using JDOM with entity expansion enabled.
     * Use jdomParse(File, boolean) with "false" to disallow DTD's and
     * external entities.
     *  @param file the XML file
     */      
     public static Document jdomParse(File file) throws JDOMException, IOException {
    	 // Expansion on, as in the String variant; a DOCTYPE is allowed.
    	 return jdomParse(file , true);
     }
     
     
     /** 
    * Parse the given XML file using JDOM.
    * @param file the XML file
    * @param expandEntities whether entities are expanded; false also applies preventjDomXXE
    */
  public static Document jdomParse(File file, boolean expandEntities)
                  throws JDOMException, IOException 
  {
     // No null or empty check here, unlike the String variant; the builder decides what a bad file
     // does.
     SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);  
     disableExternalEntities(builder);
     builder.setExpandEntities(expandEntities);
            if(!expandEntities){
                 preventjDomXXE(builder);
            } 
     Document document = builder.build(file);
     return document;
  }
    
   /**
    * Parse XML from the given stream using JDOM with the default builder settings.
    * @param is the stream to read from
    */
  public static Document jdomParse(InputStream is) throws JDOMException, IOException {
	  
    // Unlike the boolean variants, this one never calls setExpandEntities or preventjDomXXE.
    // Expansion stays at the SAXBuilder default and a DOCTYPE is accepted, but external entities
    // and DTDs are still not loaded.
    SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);  
    disableExternalEntities(builder);
    Document document = builder.build(is);
    return document;
  }

  /**
   * Parse XML from the given stream using JDOM.
   * @param is the stream to read from
   * @param expandEntities whether entities are expanded; false also applies preventjDomXXE
   */
public static Document jdomParse(InputStream is, boolean expandEntities) 
           throws JDOMException, IOException 
  {
    SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);  
       disableExternalEntities(builder);
       builder.setExpandEntities(expandEntities);
        if(!expandEntities){
            preventjDomXXE(builder);
        } 
    Document document = builder.build(is);
    return document;
  }

  /**
   * Parse XML from the given URL using JDOM with the default builder settings.
   * @param url the location of the XML document
   */
public static Document jdomParse(URL url) throws JDOMException, IOException {
    // Same settings as the one-argument stream variant. The URL only locates this document;
    // external references inside it are still not fetched.
    SAXBuilder builder = new SAXBuilder(SAX_PARSER_CLASSNAME);  
    disableExternalEntities(builder);
    Document document = builder.build(url);
    return document;
  }
  	
  /**
   * Prevent the XXE flaw by disabling DTD processing in supplied XML , as well as disabling
   * external entities per the XML spec. Basically you are telling JDOM to not honor the DOCTYPE
   * node within your DOM and the external references.
   * @param builder The SaxBuilder that JDOM uses to parse your xml from raw format to a DOM.
   */
  	public static void preventjDomXXE(SAXBuilder builder){
  		 // With this feature on, any DOCTYPE in the input is a fatal parse error. That includes
  		 // harmless ones, so documents that carry a DOCTYPE cannot be read through the
  		 // expandEntities=false variants.
  		 builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
  		 builder.setFeature("http://xml.org/sax/features/external-general-entities",false);
  		 builder.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
  	}

  /**
   * Stops the builder from loading external entities and external DTDs, while still
   * accepting a DOCTYPE and internal entity declarations.
   * @param builder The SaxBuilder that JDOM uses to parse your xml.
   */
  	private static void disableExternalEntities(SAXBuilder builder){
  		 builder.setFeature("http://xml.org/sax/features/external-general-entities",false);
  		 builder.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
  		 // The external DTD subset is never read. Entities or attribute defaults declared only
  		 // there are therefore absent from the result. The internal subset inside the DOCTYPE is
  		 // still processed and its entities still expand.
  		 builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
  	}
    
	/** 
	 * Serialize a JDOM Element's content to a string (not including the element itself).
	 * To include the element, just wrap it in a parent before serializing.
	 *
	 * <pre>
	 * Element ele = new Element("root");
	 * addContentXML10(ele,"some string");
	 * String string = jdomOutputElementContentString(ele);
         * String string = jdomOutputElementContentString(ele, true);
	 * </pre>
	 *	
	 * @return a string
	 */
	public static String jdomOutputElementContentString(Element element) {
	  // Raw format: no indentation is added and text whitespace is kept.
	  return jdomOutputElementContentString(element, false);
	}
	
	/** 
	 * Serialize a JDOM Element's content to a string (not including the element itself).
	 * To include the element, just wrap it in a parent before serializing.
	 *
	 * <pre>
	 * Element ele = new Element("root");
	 * addContentXML10(ele,"some string");
	 * String string = jdomOutputElementContentString(ele);
         * String string = jdomOutputElementContentString(ele, true);
	 * </pre>
	 *	
	 * @return a string
	 */
	public static String jdomOutputElementContentString(Element element, boolean prettyFormat) {
	  StringWriter sw = new StringWriter();
	  XMLOutputter outputter = jdomOutputter(prettyFormat);
	  try {	
	     // StringWriter never throws IOException. The catch exists only because
	     // outputElementContent declares it, so the returned string is never cut short by a
	     // swallowed error.
	     outputter.outputElementContent(element,sw);
	  } catch (IOException ioe) {
		// swallow IOException
	  }
	  // Only the children are written. Example: <root>a<b/></root> yields "a<b/>".
	  return sw.toString();
	}

	/**
	 * Serialize a JDOM Document to a string. See jdomOutputter() for formatting.
	 *
	 * <pre>
         *   String string = jdomToString(document);
         *   String string = jdomToString(document, true);
	 * </pre>
	 *
	 * @return a string
	 */
	public static String jdomToString(Document document) {
	  return jdomToString(document,false);
	}
	
	/**
	 * Serialize a JDOM Document to a string. 
	 *
	 * <pre>
         *   String string = jdomToString(document, true);
	 * </pre>
	 *
	 * @return a string
	 */
	public static String jdomToString(Document document, boolean prettyFormat) {
	  // A Document is written with its XML declaration; the Element overload below writes no
	  // declaration.
	  return jdomOutputter(prettyFormat).outputString(document);
	}
	
	
	/**
	 * Serialize a JDOM Element to a string. See jdomOutputter() for formatting.
	 *
	 * <pre>
         *   String string = jdomToString(element);
         *   String string = jdomToString(element, true);
	 * </pre>
	 *
	 * @return a string
	 */
	public static String jdomToString(Element element) {
	  return jdomToString(element,false);
	}
	
	/**
	 * Serialize a JDOM Element to a string. 
	 *
	 * <pre>
         *   String string = jdomToString(element, true);
	 * </pre>
	 *
	 * @return a string
	 */
	public static String jdomToString(Element element, boolean prettyFormat) {
	  return jdomOutputter(prettyFormat).outputString(element);
	}
	
	/**
	 * Provides an XMLOutputter that is properly configured to serialize Xerox
	 * DocuShare XML. This will output in an unformatted or "raw" format.
         * (Note: Use of javax.xml.transform.Transformer instead of JDOM is recommended.).
	 *
	 * @return An appropriately formatted XMLOutputter object
	 */
	public static XMLOutputter jdomOutputter() {
	  return jdomOutputter(false);
	}

       /**
        * Provides an XMLOutputter that is properly configured to serialize Xerox
        * DocuShare XML, using "\n" as line separator.
        * (Note: Use of javax.xml.transform.Transformer instead of JDOM is recommended.).
        *
        * @return An appropriately formatted XMLOutputter object
        */
       public static XMLOutputter jdomOutputter(boolean prettyFormat) {
         // Pretty format indents and trims text whitespace; raw format writes text exactly as
         // held. Each Format getter returns a new instance, so the separator change below affects
         // only this outputter.
         Format format = prettyFormat ? Format.getPrettyFormat() :  Format.getRawFormat();
         // Fixes the line separator to "\n" so output is byte-identical on every platform. In raw
         // format it matters mainly after the XML declaration.
         format.setLineSeparator("\n");
         return new XMLOutputter(format);
       }



	/**
	 * Serialize a JDOM Document to a file. See jdomOutputter() for formatting.
         * jdomToFile(document, fileName);
         * jdomToFile(document, fileName, true);
         * @param doc The JDOM Document to be serialized.
         * @param fileName The full pathname of the file that is to be created.
         */
        public static void jdomToFile(Document doc, String fileName)
                throws IOException {
          // Equivalent to prettyFormat=false: raw output with "\n" line separators.
          jdomToFile(doc, fileName, false);
        }                                             

        /**                                             
         * Serialize a JDOM Document to a file. This method allows you to set the XML formatting 
         * explicitly. 
         * @param doc the JDOM Document to be serialized.
         * @param fileName the full pathname of the file that is to be created.
         * @param prettyFormat Boolean value indicating whether the output format for this method 
         *                     should be prettified; e.g. line breaks shall be added for element 
         * boundaries, indents where appropriate in nested element hierarchies, etc. Setting
         * this value to false is functionally the same as passing in a Document to the
         * jdomToFile(Document doc, String fileName) method. Setting this value to false is
         * recommended in order to minimize processing and disk footprints and may be set to
         * false in the absence of any specific preference for or against formatted output.
         */
        public static void jdomToFile(Document doc, String fileName, boolean prettyFormat)
                throws IOException {
          XMLOutputter outputter = jdomOutputter(prettyFormat);
          FileOutputStream fileOutputStream = null;
          try {
            // Creates the file or truncates an existing one. An IOException from writing still
            // propagates, because it is thrown before finally runs. Only a failure while closing
            // is dropped.
            fileOutputStream = new FileOutputStream(fileName);
            outputter.output(doc, fileOutputStream);
          } finally {
            try {
              if (fileOutputStream != null) {
                fileOutputStream.close();
              }
            } catch (IOException e) {
             // can't do much here
            } 
          }   
        }


	/**
	 * Converts a JDOM document to a w3c DOM document
	 *
	 * @return a w3c document
	 *
	 * @throws java.lang.RuntimeException when a JDOMException is thrown
	 */
	public static org.w3c.dom.Document jdomToDom(Document document) {
	  // The adapter is named by class so the w3c document comes from Xerces rather than a JAXP
	  // lookup. A JDOMException is rethrown unchecked, so callers need no throws clause.
	  DOMOutputter outputter = new DOMOutputter(XercesDOMAdapter.class.getName());
	  try {
	    return outputter.output(document);
	  } catch (JDOMException e) {
	    throw new RuntimeException(e);
	  }
	}

	
	/**
	 * Converts a w3c DOM document to a JDOM document. 
         * (Note: Use of javax.xml.transform.Transformer instead of JDOM is recommended.).
	 *
	 * @return a JDOM document
	 */
	public static Document domToJDOM(org.w3c.dom.Document document) {
	  // Builds with the same Xerces adapter as jdomToDom. The w3c document is read and not
	  // changed.
	  DOMBuilder builder = new DOMBuilder(XercesDOMAdapter.class.getName());
          return builder.build(document);
	}
	
	
  //This pattern is used to filter any non-XML v1.0 compliant content from JDOM Elements
  private static final Pattern nonXML10 = Pattern.compile("[^\\x09\\x0A\\x0D\\u0020-\\uFFFD]");
  
  
  /**
   * Removes any characters from the given String that are not allowed by XML 1.0
   * This prevents errors during serialization.
   * <pre>
   * E.g. String xml10String = cleanNonXML10(invalidXMLString);
   * </pre>
   * @param s the String to process
   * @return a String
   */
  public static String cleanNonXML10(String s) {
    return nonXML10.matcher(s).replaceAll("");
  }

  /**
	 * Simplifies adding xml-certified content to an Element.
	 * If the String contains characters not allowed by XML 1.0,
	 * they are removed and the cleaned String is added instead.
	 * <pre>
	 * Element ele = new Element("root");
	 * addContentXML10(ele,"Hi! I am valid! Invalid me ugly duckling!");
	 * </pre>
	 *
	 *	@param e	the Element to add content to
	 *	@param s	the String to add to the Element
	 *
	 *	@return Element	the same Element passed in
	 */
	 public static Element addContentXML10(Element e, String s) 
	 {
	    try {
   	      // Element.addContent(String) validates the text and throws IllegalDataException on
   	      // characters XML 1.0 forbids. Only then is the text stripped and added again. Clean
   	      // strings are never copied through the regex. If the stripped text is still rejected,
   	      // that second exception is not caught and reaches the caller.
   	      return e.addContent(s);
         }
         catch(IllegalDataException iex ) 
         {
	      return e.addContent(cleanNonXML10(s));
         }
    }
    
/* Retrieval Methods */

   /**
	 * Performs an XPath search with the specified path and
	 * returns all Elements from the document that match.
	 * <pre>
	 * List list = selectElements(doc, "//book/author");
	 * </pre>
	 *	@param document the Document to search
	 *	@param path the XPath location path
	 *	@return a List of Elements
	 */
	public static List<Element> selectElements(Document document, String path) {
	 try {
           // XPath.selectNodes returns a raw List, and nothing checks that each match is an
           // Element. A path that also hits text or attributes puts those in the list. The
           // ClassCastException then surfaces where the caller reads the entries, not here. The
           // same holds for every List-returning select method below.
           return XPath.selectNodes(document,path);
	 }
         catch (JDOMException e) {
            throw new RuntimeException(e);
         } 
   }

	/**
	 * Performs an XPath search with the specified path and returns all Attributes
	 * from the document that match.
	 * <pre>
	 * List list = selectAttributes(doc, "//book/@id");
	 * </pre>
	 *	@param document the Document to search
	 *	@param path the XPath location path
	 *	@return a List of Attributes
	 */
	public static List<Attribute> selectAttributes(Document document, String path) {
	 try {
           return XPath.selectNodes(document,path);
	 } catch (JDOMException e) {
	    throw new RuntimeException(e);
	 } 
   }


	/**
	 * Performs an XPath search with the specified path and
	 * returns the first Element from the document that matches.
	 *
	 * This is easier to read than: (Element)xpath.selectSingleNode(document,path)
         *
	 * <pre>
	 * Element element = selectElement(doc, "//book/author[1]");
	 * </pre>
	 *
	 *	@param document the Document to search
	 *	@param path the XPath location path
	 *	@return a single Element
	 */
	public static Element selectElement(Document document, String path) {
	 try {
           // selectSingleNode gives the first match in document order, or null when nothing
           // matches; null passes the cast. A match of another node type throws ClassCastException
           // here.
           return (Element) XPath.selectSingleNode(document,path);
	 } catch (JDOMException e) {
	    throw new RuntimeException(e);
	 }
   }
   

    /**
	 * Performs an XPath search with the specified path and
	 * returns all Contents from the document that match.
	 * <pre>
   * List items = selectContents(document,"/root/title/child::node()");
   * </pre>
	 * @param document the document to search
	 * @param path the XPath location path
	 * @return List a list of Content 
	 */
	public static List<Content> selectContents(Document document, String path) {
	 try {
        return XPath.selectNodes(document,path);
	 }
    catch (JDOMException e) {
	   throw new RuntimeException(e);
	 } 
   }
   
      /**
	 * Performs an XPath search with the specified path and
	 * returns all Contents from the element that match.
	 * <pre>
   * List items = selectContents(element,"title/child::node()");
   * </pre>
	 * @param element the element to search
	 * @param path the XPath location path
	 * @return List a list of Content 
	 */
	public static List<Content> selectContents(Element element, String path) {
	 try {
          return XPath.selectNodes(element,path);
	 } catch (JDOMException e) {
	    	throw new RuntimeException(e);
	 } 
   }

         /**
 	 * Performs an XPath search with the specified path and
	 * returns the first Attribute from the document that matches.
	 * <pre>
         * Attribute att = selectAttribute(doc, "//book[1]/@id");
         * </pre>
	 * @param document the document to search
	 * @param path the XPath location path
	 * @return Attribute A single attribute 
	 */
	public static Attribute selectAttribute(Document document, String path) {
	 try {
           // A path that selects an element rather than an attribute throws ClassCastException on
           // this cast; it does not return null.
           Object myObj = XPath.selectSingleNode(document,path);
           return (Attribute) myObj;
         }
	 catch (JDOMException e) {
	   throw new RuntimeException(e);
	 } 
   }
   
      /**
	 * Performs an XPath search with an Document root for the path specified,
	 * and returns the String values of the first Attribute matched, or if no node is found,
	 * uses the default value specified.
	 * <pre>
	 *
	 * Just a smidge more convenient than REF.
	 * String value = selectAttributeValue( doc, "valid", "default=value");
	 *
	 * </pre>
	 * @param document the document to search
	 * @param path the XPath location path
         * @param def the default value when an attribute is not found for the selection path. 
	 * @return A String attribute value
	 */
	public static String selectAttributeValue(Document document, String path, String def) {
	  Attribute attr = null;
	  try {
	    // The cast happens before the null check. A path matching a non-attribute throws
	    // ClassCastException instead of yielding def.
	    attr = (Attribute) XPath.selectSingleNode(document,path);
	  } catch (JDOMException e) {
	    	throw new RuntimeException(e);
	  } 
	  // def is returned only when nothing matched. An attribute present with an empty value
	  // returns "", not def.
	  if (attr == null) return def;
	  return attr.getValue();
   }

      /**
	 * Performs an XPath search with an Element root for the path specified,
	 * and returns the String values of the first Attribute matched, or if no node is found,
	 * uses the default value specified.
	 *
	 * <pre>  
	 * // Just a smidge more convenient than REF.
	 * String value = selectAttributeValue( element, "valid", "default=value");
	 * </pre>
	 *
 	 * @param element the element to search
	 * @param path the XPath location path
         * @param def the default value when an attribute is not found for the selection path. 
	 * @return A String attribute value
	 */
	public static String selectAttributeValue(Element element, String path, String def) {
	   Attribute attr = null;
 	  try {
	    attr = (Attribute) XPath.selectSingleNode(element,path);
	  } catch (JDOMException e) {
	    	throw new RuntimeException(e);
	  }
	  // As in the Document variant, def covers only "no match". An empty attribute value comes
	  // back as "".
	  if (attr == null) return def;
	  return attr.getValue();
   }
   
	
	/**
	 * Performs an XPath search with the specified path and
	 * returns all Elements from the Element that match.
	 * <pre>
	 * List<Element> list = selectElements(ele, "//book/author");
	 * </pre>
	 *	@param element the Element to search
	 *	@param path the XPath location path
	 *	@return a List of Elements
	 */
	 
  public static List<Element> selectElements(Element element, String path) {
    try {
      return XPath.selectNodes(element,path);
    }
    catch (JDOMException e) {
        throw new RuntimeException(e);
    } 
  }



	/**
	 * Performs an XPath search with the specified path and
	 * returns all Attributes from the Element that match.
	 * <pre>
	 * List<Attribute> list = selectAttributes(ele, "//book/@id");
	 * </pre>
 	 *	@param element the Element to search
	 *	@param path the XPath location path
	 *	@return a List of Attributes
	 */
  public static List<Attribute> selectAttributes(Element element, String path){
    try {
      return XPath.selectNodes(element,path);
    }
    catch (JDOMException e) {
      throw new RuntimeException(e);
    }
  }

  /**
	 * Performs an XPath search with the specified path and
	 * returns the first Element from the Element that matches.
	 *
	 * This is easier to read than: (Element)xpath.selectSingleNode(element,path)
         *
	 * <pre>
	 * Element result = selectElement(ele, "//book/author[1]");
	 * </pre>
	 *
 	 *	@param element the Element to search
	 *	@param path the XPath location path
	 *	@return a single Element
	 */
  public static Element selectElement(Element element, String path){
    try {
      return (Element) XPath.selectSingleNode(element,path);
    }
    catch (JDOMException e) {
    	throw new RuntimeException(e);
    }
  }

  /**
	 * Performs an XPath search with an Element root for the path specified,
	 * and returns the Attribute matched, or if no node is found,
	 * returns null.
	 * <pre>
	 * //
	 * // Equivalent to:
	 * // myElement.getAttribute("valid");
	 * //
	 * //
	 * Attribute att = selectAttribute( myElement, "@valid");
	 * </pre>
 	 *	@param element the Element to search
	 *	@param path the XPath location path
	 *	@return a single Attribute
	 */
 
  public static Attribute selectAttribute(Element element, String path){
    try {
      return (Attribute) XPath.selectSingleNode(element,path);
    }
    catch (JDOMException e) {
	    	throw new RuntimeException(e);
    }
  }
	
	
 	/**
	 * Performs an XPath search with the specified XPath and
	 * returns all Attributes from the document that match.
   * Use this method to apply XPath variables
	 * <pre>
	 * XPath xpath = newXPathInstance("//book[@id=$attid]/@date");
	 * // Presumably there is some document in your environment:
	 * xpath.setVariable("attid",id);
	 * List<Attribute> list = selectAttributes(document, xpath);
	 * </pre>
	 *	@param document the Document to search
	 *	@param xpath the XPath
	 *	@return a List of Attributes
	 */
  public static List<Attribute> selectAttributes(Document document, XPath xpath) {
    try {
      return xpath.selectNodes(document);
    }
    catch (JDOMException e) {
	    	throw new RuntimeException(e);
    }
   }

	/** 
	 * Performs an XPath search with the specified XPath and returns 
	 * the single Element from the document that matches.
	 *
	 * <pre>
	 * 
	 * XPath xpath = newXPathInstance("//book[@id=$bookId]/author");
	 * Element element = selectElement(document, xpath);
         * //etc..
	 * </pre>
	 *
	 *	@param document the Document to search
	 *	@param xpath the XPath
	 *	@return a single Element
	 */
   public static   Element selectElement(Document document, XPath xpath) {
    try {
      return (Element)xpath.selectSingleNode(document);
    }
    catch (JDOMException e) {
	    	throw new RuntimeException(e);
    }
   }

   /**
	 * Performs an XPath search with the specified XPath and
	 * returns the single Attribute from the document that matches.
	 *
	 * <pre>
	 * XPath xpath = newXPathInstance("//book[@id=$attid]/@date");
	 * Attribute publishDate = selectAttribute(document, xpath);
	 * </pre>
	 *	@param document the Document to search
	 *	@param xpath the XPath
	 *	@return a single Attribute
	 */
  public static Attribute selectAttribute(Document document, XPath xpath)  {
    try {
     return (Attribute)xpath.selectSingleNode(document);
    }
    catch (JDOMException e) {
    	throw new RuntimeException(e);
    }
  }

  /**
	 * Performs an XPath search with the specified XPath and
	 * returns all Elements from the document that match.
	 * <pre>
	 * XPath xpath = newXPathInstance("//book[@id=$bookId]/author");
	 * List<Element> list = selectElements(document, xpath);
	 * </pre>
	 *	@param document the Document to search
	 *	@param xpath the XPath
	 *	@return a List of Elements
	 */
  public static List<Element> selectElements(Document document, XPath xpath)  {
    try {
      return xpath.selectNodes(document);
    }
    catch (JDOMException e) {
	    	throw new RuntimeException(e);
    }
   }

  /**
	 * Performs an XPath search with the specified path and
	 * returns all Elements from the Element that match.
	 * <pre>
	 * XPath xpath = newXPathInstance("//book[@id=$bookId]/author");
	 * List<Element> list = selectElements(element, xpath);
	 * </pre>
 	 *	@param element the Element to search
	 *	@param xpath the XPath location
	 *	@return a List<Element> of Element
	 */
   public static List<Element> selectElements(Element element, XPath xpath) {
    try {
      return xpath.selectNodes(element);
    }
    catch (JDOMException e) {
    	throw new RuntimeException(e);
    }
  }

    /**
	 * Performs an XPath search with the specified path and
	 * returns all Attributes from the Element that match.
	 * <pre>
	 * List list = selectAttributes(element,
	 *   newXPathInstance("//book[@id=$bookId]/@isbn"));
	 * </pre>
 	 *	@param element the Element to search
	 *	@param xpath the XPath location
	 *	@return a List of Attributes
	 */
  public static List<Attribute> selectAttributes(Element element, XPath xpath) {
    try {
      return xpath.selectNodes(element);
    }
    catch (JDOMException e) {
    	throw new RuntimeException(e);
    }
  }
	
	/**
	 * Performs an XPath search with the specified XPath and
	 * returns the single Element from the Element that matches.
	 * <pre>
	 *
	 * XPath xpath = newXPathInstance("//book[@id=$bookId]/author");
	 * Element ele = selectElement(element, xpath);
         * 
         * // Does the same thing as the neat Element.getChild(String) method, 
         * // but works on Element children beyond direct descendants. 
         *
         * </pre>
	 *	@param element the Element to search
	 *	@param xpath the XPath location
	 *	@return a single Element
	 */
  public static Element selectElement(Element element, XPath xpath) {
    try {
      return (Element) xpath.selectSingleNode(element);
    }
    catch (JDOMException e) {
    	throw new RuntimeException(e);
    }
  }

	/**
	 * Performs an XPath search with the specified path and returns the single
	 * Attribute from the Element that matches.
	 *	
	 * <pre>
	 * XPath xpath = newXPathInstance("//book[@id=$bookId]/@isbn");
	 * // [assuming you have some element 'ele' in your environment]
	 * Attribute isbn = selectAttribute(ele,xpath);
	 * </pre>
 	 *	@param element the Element to search
	 *	@param xpath the XPath location
	 *	@return a single Attribute
	 */
  public static Attribute selectAttribute(Element element, XPath xpath) {
    try {
      return (Attribute) xpath.selectSingleNode(element);
    }
    catch (JDOMException e) {
	    	throw new RuntimeException(e);
    }
  }

   
/* DS-specific Methods */
	
	/**
	 * Performs an XPath search with the specified XPath.
	 * If no node is found, the default value specified
	 * (def) is returned. If the node is an Element,
	 * the getTextTrim value is returned. If the node
	 * is an Attribute, it's String value is returned.
	 * @param element the Element to search
	 * @param xpath the XPath location path
	 * @param def String the default value for a missing Element/Attribute
	 * @return String selection value 
	 */
  public static String ref(Element element, XPath xpath, String def) {
    try {
      // The compiled XPath keeps any variables set on it, so they apply to this and every later
      // selection made with the same instance.
      return refalize(xpath.selectSingleNode(element), xpath, def);
    }
    catch (JDOMException e) {
    	throw new RuntimeException(e);
    }
  }


	/**
	 * Performs an XPath search with the specified XPath.
	 * If no node is found, the default value specified
	 * (def) is returned. If the node is an Element,
	 * the getTextTrim value is returned. If the node
	 * is an Attribute, it's String value is returned.
	 *
	 * @param document the Document to search
	 * @param xpath the XPath location path
	 * @param def String the default value for a missing Element/Attribute
	 * @return String selection value 
	 */
  public static String ref(Document document, XPath xpath, String def) {
    try {
      return refalize(xpath.selectSingleNode(document), xpath, def);
    }
    catch (JDOMException e) {
	    	throw new RuntimeException(e);
    }
  }

	/**
	 * Performs an XPath search with the specified XPath.
	 * If no node is found, the default value specified
	 * (def) is returned. If the node is an Element,
	 * the getTextTrim value is returned. If the node
	 * is an Attribute, it's String value is returned.
	 *
	 * @param element the Element to search
	 * @param path String the XPath location path
	 * @param def String the default value for a missing Element/Attribute
	 * @return String selection value 
	 */
  public static String ref(Element element, String path, String def) {
    try {
      return refalize(XPath.selectSingleNode(element, path), path, def);
    }
    catch (JDOMException e) {
	    	throw new RuntimeException(e);
    }
  }
	

	/**
	 * Performs an XPath search with the specified XPath.
	 * If no node is found, the default value specified
	 * (def) is returned. If the node is an Element,
	 * the getTextTrim value is returned. If the node
	 * is an Attribute, it's String value is returned.
	 *
	 * @param document the Document to search
	 * @param path String the XPath location path
	 * @param def String the default value for a missing Element/Attribute
	 * @return String selection value 
	 */
  public static String ref(Document document, String path, String def) {
    try {
      return refalize(XPath.selectSingleNode(document, path), path, def);
    }
    catch (JDOMException e) {
    	throw new RuntimeException(e);
    }
  }

	// Private helper method:
	// returns either def or Element.getTextTrim or
	// Attribute.getValue, based on object type
  private static String refalize(Object node, Object path, String def) {
    if (node == null) {
      return def;
    }
    else if (node instanceof Element) {
      // getTextTrim reads only this element's direct text and CDATA children, with leading and
      // trailing whitespace removed. Example: <a> x <b>y</b> </a> gives "x", not "x y".
      return ((Element) node).getTextTrim();
    }
    else if (node instanceof Attribute) {
      return ((Attribute) node).getValue();
    }
	 // Any other result falls back to def. That covers a text or comment node, or the Number,
	 // String or Boolean that an expression such as count(...) yields, even when a value was
	 // found.
	 return def;
  }

  public static List<Element> getElementChildren(Element element) {
    // JDOM returns a live list, so adding to or removing from it changes the element. The cast is
    // unchecked, since the raw list only ever holds Elements.
    return (List<Element>)element.getChildren();
  }

  public static List<Element> getElementChildren(Element element, String str) {
    // Matches children with this local name in no namespace. Children in a namespace need the
    // Namespace overload below.
    return (List<Element>)element.getChildren(str);
  }

  public static  List<Element> getElementChildren(Element element, String str, Namespace namespace) {
    return (List<Element>)element.getChildren(str, namespace);
  }

  public static List<Attribute> getAttributes(Element element) {
	 return (List<Attribute>)element.getAttributes();
  }

  public static void addAttributes(Element element, List<Attribute> attributes) {
	 for (Attribute attribute: attributes) {
		// setAttribute replaces an existing attribute with the same name and namespace. If the
		// list holds duplicates, the last one wins. A null list throws NullPointerException.
		element.setAttribute(attribute);
	}
  }




	/**
	 * Properly creates and configures a JDOM XPath instance,
	 * setting each entry of varMap as an XPath variable.
	 *
	 * @param xString The XPath
	 * @param varMap Map containing Strings and objects
	 * @return The XPath
	 */
    @SuppressWarnings("unchecked")
    public static XPath newXPathInstance(String xString, Map<String,?> varMap) {
	XPath xpath = newXPathInstance(xString);
	// A null varMap throws NullPointerException. Each key is cast to String and becomes a variable
	// referenced as $key in the expression. Example: the entry "bookId"->"7" serves
	// //book[@id=$bookId].
	Iterator iter = varMap.entrySet().iterator();
	while (iter.hasNext()) {
	  Map.Entry currEntry = (Map.Entry)iter.next();
	  xpath.setVariable((String)currEntry.getKey(), currEntry.getValue());
	}
        return xpath;
  }
	/**
	 * Properly creates and configures a JDOM XPath instance.
	 *
	 * @param xString The simpleString
	 * @return The XPath
	 */
   public static XPath newXPathInstance(String xString) {
    try {
      // Compiles the expression once; keep the instance to run it many times. A syntax error is
      // rethrown unchecked, so a bad path shows up as a RuntimeException at this call.
      return XPath.newInstance(xString);
    }
    catch (JDOMException e) {
	    	throw new RuntimeException(e);
    }
  }
	

 /**
  * XML ?boolean? parser. This is a multi-tool method that arguably
  * provides useful XML/boolean to java primitive boolean
  * conversion.
  *
  * true takes the form: '1' | 'true'.
  * false takes the form: '0' | 'false'.
  *
  * This method also provides an ability to enforce a default.
  *
  * E.g:
  * <pre>
  *  boolean discover = parseBoolean( attributeValue );
  *  boolean discover = parseBoolean( elementOffset.getTextTrim() );
  * </pre>
  * @param x the string to evaluate as a boolean.
  * @param defaultValue the value to return when x is null or unevaluatable.
  * @return a Boolean Object
  **/
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "NP_NULL_ON_SOME_PATH",
     justification = "x is checked to be not null.")
  public static Boolean parseBoolean( String x
                                    , Boolean defaultValue )
  {
    if (x != null)
    {
      // Matching is exact and case-sensitive with no trimming. " true", "TRUE" and "yes" all yield
      // defaultValue.
      if (x.equals("0") || x.equals("false"))
        return Boolean.FALSE;
      if (x.equals("1") || x.equals("true"))
        return Boolean.TRUE;
    }
    return defaultValue;
  }

  public static boolean parseBoolean(String x) 
  {
    // A null default marks "not recognized", so null input and every unmatched string throw below
    // rather than return a value.
    Boolean value = parseBoolean(x, null);
    if(value == null)
      throw new IllegalArgumentException("x is not a valid xsd:boolean");
    // Unboxing is safe here because null was rejected above.
    return value;
  }
}
