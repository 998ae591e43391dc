/*
 * Reads and writes the "mimetypes" category of an XML configuration file. getMimeTypesBean parses
 * the file with JDOM through the Xerces adapter, turns each child of the first category named
 * "mimetypes" into a MimeType and wraps the array in a MimeTypesBean. setMimeTypesBean parses the
 * same file again and matches that category's children to the bean's attributes by type: it
 * updates matching elements, adds new ones and removes those the bean lacks. It then rewrites the
 * whole file. The two methods share no state, and each call reads the file afresh.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.util.XMLBaseDatastore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This is an XML implementation of IMimeTypesPropertyDatastore.
 */
public
class XMLMimeTypesPropertyDatastoreImpl
        extends XMLBaseDatastore
        implements IMimeTypesPropertyDatastore
{
  /**
   * Creates a MimeTypesBean object based on the mimetypes category of an
   * XML configuration file.
   *
   * @param args the name of the configuration file
   *
   * @throws Exception if the file cannot be read or parsed
   */
  @Override
  public MimeTypesBean
  getMimeTypesBean(Object args)
          throws Exception
  {
    String filename = (String)args;
    // Stays null when no category is named "mimetypes", so the bean is then built from null rather
    // than from an empty array.
    MimeType[] mimes = null;

    DOMBuilder builder = new DOMBuilder(
            "org.jdom.adapters.XercesDOMAdapter");
    XercesDOMAdapter xerces = new XercesDOMAdapter();
    Document document = builder.build(
            xerces.getDocument(new FileInputStream(filename), false));
    Element root = document.getRootElement();

    List categories = root.getChildren();
    for (Iterator iter = categories.iterator(); iter.hasNext(); )
    {
      Element category = (Element)iter.next();

      // Every child of the root needs a name attribute, because a missing one yields null here and
      // the equals call throws.
      if (!category.getAttributeValue("name").equals("mimetypes"))
      {
        continue;
      }

      List mimeTypes = category.getChildren();
      // The array is sized by all child elements of the category, so every child is read as a mime
      // type, and num fills it in document order.
      mimes = new MimeType[mimeTypes.size()];
      int num = 0;
      for (Iterator it = mimeTypes.iterator(); it.hasNext(); )
      {
        Element mimeType = (Element)it.next();
        String type = mimeType.getAttributeValue("type");
        // Boolean.valueOf(String) is true only for "true" in any letter case, so a missing
        // attribute or text such as "yes" gives false.
        Boolean index = Boolean.valueOf(mimeType.getAttributeValue("index"));
        Boolean abstracted = Boolean.valueOf(mimeType.getAttributeValue(
                "abstract"));
        Boolean html = Boolean.valueOf(mimeType.getAttributeValue("html"));
        Boolean canHTML = Boolean.valueOf(mimeType.getAttributeValue("canHtml"));
        Boolean system = Boolean.valueOf(mimeType.getAttributeValue("system"));
        String icon = mimeType.getAttributeValue("icon");
        String bigicon = mimeType.getAttributeValue("bigicon");
        String product = mimeType.getAttributeValue("product");
        // Stays null, not an empty array, when the element has no children.
        String[] extensions = null;

        // getChildren returns child elements of any name, so each child's trimmed text becomes an
        // extension.
        List fileExtensions = mimeType.getChildren();
        if ((fileExtensions != null) && !fileExtensions.isEmpty())
        {
          extensions = new String[fileExtensions.size()];
          int count = 0;

          for (Iterator fexti = fileExtensions.iterator();
               fexti.hasNext(); )
          {
            Element fileExt = (Element)fexti.next();
            extensions[count++] = fileExt.getTextTrim();
          }
        }

        // A missing product attribute becomes "", while a missing icon or bigicon is passed on as
        // null.
        mimes[num++] =
                new MimeType(
                        type, index.booleanValue(), abstracted.booleanValue(),
                        html.booleanValue(),
                        canHTML.booleanValue(),
                        system.booleanValue(),
                        icon, bigicon, (product == null)
                        ?""
                        :product,
                        extensions);
      }

      // only the first mimetypes category is read
      break;
    }

    return new MimeTypesBean(mimes);
  }


  /**
   * Writes the MimeType elements into the XML configuration file.
   *
   * @param args HashMap of arguments: "configFile", "mimeTypesBean"
   *
   * @throws Exception if the file cannot be read, parsed or written
   */
  @Override
  public void
  setMimeTypesBean(Object args)
          throws Exception
  {
    // The map must hold the file name under "configFile" and the bean under "mimeTypesBean".
    HashMap map = (HashMap)args;
    String filename = (String)map.get("configFile");
    MimeTypesBean instance = (MimeTypesBean)map.get("mimeTypesBean");
    DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
    XercesDOMAdapter xerces = new XercesDOMAdapter();
    Document document = builder.build(
            xerces.getDocument(new FileInputStream(filename), false));
    Element root = document.getRootElement();

    List categories = root.getChildren();
    for (Iterator iter = categories.iterator(); iter.hasNext(); )
    {
      Element category = (Element)iter.next();

      if (!category.getAttributeValue("name").equals("mimetypes"))
      {
        continue;
      }

      // Each attribute's name is the key matched against the elements' type attribute, and its
      // value is the MimeType to write.
      Attribute[] attrs = instance.getAttributes();

      HashMap attrsMap = new HashMap();
      // Indexes the existing elements by type. When two elements share a type, the later one
      // replaces the earlier here, so the earlier element is neither updated nor removed.
      HashMap mimeMap = new HashMap();
      for (Iterator it = category.getChildren().iterator(); it.hasNext(); )
      {
        Element mimeType = (Element)it.next();

        String type = mimeType.getAttributeValue("type");
        mimeMap.put(type, mimeType);
      }

      for (int attrIndex = 0; attrIndex < attrs.length; attrIndex++)
      {
        String type = attrs[attrIndex].getName();
        // attrsMap serves only as the set of types present in the bean, which the removal pass
        // below checks.
        attrsMap.put(type, null);

        MimeType mime = (MimeType)attrs[attrIndex].getValue();
        if (mimeMap.containsKey(type))
        {
          Element param = (Element)mimeMap.get(type);

          // Existing elements must already carry type, index, abstract, html, canHtml, system and
          // icon attributes, since getAttribute returns null for a missing one. The type is
          // rewritten from the MimeType, which may differ from the key.
          param.getAttribute("type").setValue(mime.getType());
          param.getAttribute("index").setValue(mime.isIndex() + "");
          param.getAttribute("abstract").setValue(mime.isAbstract() + "");
          param.getAttribute("html").setValue(mime.isHtmlEnabled() + "");
          param.getAttribute("canHtml").setValue(mime.isHtmlConvertable() + "");
          param.getAttribute("system").setValue(mime.isSystem() + "");
          param.getAttribute("icon").setValue(mime.getImage());

          // Only bigicon is created when it is absent.
          if (param.getAttribute("bigicon") != null)
          {
            param.getAttribute("bigicon").setValue(mime.getBigImage());
          }
          else
          {
            param.setAttribute(
                    new org.jdom.Attribute("bigicon", mime.getBigImage()));
          }

          // An element that has no product attribute keeps having none.
          if (param.getAttribute("product") != null)
          {
            param.getAttribute("product").setValue(mime.getProduct());
          }

          // get ready to update file extensions
          if (param.getChildren() != null)
          {
            // first clear out the existing file extensions
            param.removeChildren("file-extension");

            // then add each updated one
            String[] extensions = mime.getExtensions();

            // removeChildren cleared only "file-extension" children just before this. With a null
            // extension array the element ends up with no extensions.
            if (extensions != null)
            {
              for (int i = 0; i < extensions.length; i++)
              {
                Element fileExtension = new Element("file-extension");
                fileExtension.setText(extensions[i]);
                param.addContent(fileExtension);
              }
            }
          }
        }
        else
        {
          // New elements are appended after the existing children of the category and always get a
          // product attribute.
          Element newParam = new Element("mime-type");

          newParam.setAttribute(new org.jdom.Attribute("type", mime.getType()));
          newParam.setAttribute(
                  new org.jdom.Attribute("index", mime.isIndex() + ""));
          newParam.setAttribute(
                  new org.jdom.Attribute("abstract", mime.isAbstract() + ""));
          newParam.setAttribute(
                  new org.jdom.Attribute("html", mime.isHtmlEnabled() + ""));
          newParam.setAttribute(
                  new org.jdom.Attribute("canHtml", mime.isHtmlConvertable() +
                          ""));
          newParam.setAttribute(
                  new org.jdom.Attribute("system", mime.isSystem() + ""));
          newParam.setAttribute(
                  new org.jdom.Attribute("icon", mime.getImage()));
          newParam.setAttribute(
                  new org.jdom.Attribute("bigicon", mime.getBigImage()));
          newParam.setAttribute(
                  new org.jdom.Attribute("product", mime.getProduct()));

          String[] extensions = mime.getExtensions();

          if (extensions != null)
          {
            for (int i = 0; i < extensions.length; i++)
            {
              Element fileExtension = new Element("file-extension");
              fileExtension.addContent(extensions[i]);
              newParam.addContent(fileExtension);
            }
          }

          category.addContent(newParam);
        }
      }

      // remove mimetypes that are no longer in the bean
      Iterator keySetIterator = mimeMap.keySet().iterator();
      // This walks mimeMap's keys, not the category's child list, so removing content from the
      // category does not disturb the iteration.
      while (keySetIterator.hasNext())
      {
        String key = (String)keySetIterator.next();
        if (!attrsMap.containsKey(key))
        {
          Element removeElement = (Element)mimeMap.get(key);
          category.removeContent(removeElement);
        }
      }

      // only the first mimetypes category is updated
      break;
    }

    // The file is rewritten even when no mimetypes category was found. In that case only its
    // formatting changes.
    File originalFile = new File(filename);

    XMLOutputter xmloutput = new XMLOutputter();
    Format format = Format.getPrettyFormat();
    // The "\n" separator and expanded empty elements, written as <a></a>, give the same layout on
    // every platform.
    format.setLineSeparator("\n");
    format.setExpandEmptyElements(true);
    xmloutput.setFormat(format);

    OutputStreamWriter writer =
            new OutputStreamWriter(
                    new FileOutputStream(originalFile),
                    "UTF-8");
    xmloutput.output(document, writer);
    writer.flush();
    writer.close();
  }
}
