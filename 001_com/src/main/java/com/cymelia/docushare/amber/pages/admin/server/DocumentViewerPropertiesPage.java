package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.XSLTMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page class for modifying document viewer properties.
 */
public abstract class DocumentViewerPropertiesPage extends ServicePage {

  private static final long serialVersionUID = 1L;

  /** Local properties of the object */
  static Properties documentViewerProps = new Properties();


  /** Flag to indicate is modifications have been written */
  static boolean storeSuccess = false;

  /** Flag to indicate whether values were invalid */
  static boolean hasErrors = false;

  /** Holds a list of errors correlated to property names */
  static HashMap<String, String> errors = new HashMap<String, String>();

  /**
   * Main process method for executing the page request.
   *
   * @param aRequest  the http request.
   * @param aResponse the http response.
   */
  protected void process (HttpServletRequest aRequest, HttpServletResponse aResponse)
      throws ServletException {
    // Reset to default values.
    storeSuccess = false;
    hasErrors = false;
    errors.clear();
    try {
			
	    if (mRequest.getParameter ("Submit") != null) {
        saveProperties (mRequest, mLocale);
	    } else {
	      loadProperties ();
	    }
	    mXML = toXML();
    } catch (Exception ex) {
      throw redirect (ex);
    }
  }

  protected void cleanup () {
    super.cleanup ();
  }

	private String toXML () {
		StringBuffer buf = new StringBuffer ();

		buf.append(generateHeader(mLocale));

		buf.append ("<Properties hasErrors='").append(hasErrors);
		if (storeSuccess && !hasErrors) {
		  buf.append ("' success='true' message='");
			buf.append (parseToEntity (getMessage ("dscommand.succeed"))).append ("'>\n");
		} else {
		  buf.append ("'>\n");
		}
    buf.append(createPropElement("prizm.client.scheme", documentViewerProps.getProperty("prizm.client.scheme"), "java.lang.String"));
    buf.append(createPropElement("prizm.client.host", documentViewerProps.getProperty("prizm.client.host"), "java.lang.String"));
    buf.append(createPropElement("prizm.client.port", documentViewerProps.getProperty("prizm.client.port"), "java.lang.Integer"));
    buf.append(createPropElement("prizm.client.secretKey", documentViewerProps.getProperty("prizm.client.secretKey"), "java.lang.String"));
    buf.append(createPropElement("prizm.install.folder", documentViewerProps.getProperty("prizm.install.folder"), "java.lang.String"));
    buf.append(createPropElement("prizm.server.host", documentViewerProps.getProperty("prizm.server.host"), "java.lang.String"));
    buf.append(createPropElement("prizm.server.port", documentViewerProps.getProperty("prizm.server.port"), "java.lang.Integer"));
    buf.append(createPropElement("prizm.server.scheme", documentViewerProps.getProperty("prizm.server.scheme"), "java.lang.String"));
    buf.append(createPropElement("burnin.preferred.version", documentViewerProps.getProperty("burnin.preferred.version"), "java.lang.Boolean"));
		buf.append("</Properties>\n");
    buf.append(generateFooter());
	
    return buf.toString();
	}

  
  public static void loadProperties () throws Exception {
    String path = System.getProperty ("com.cymelia.docushare.config");
    String fs = System.getProperty("file.separator");
    String propsFile = path+fs+"documentViewer.properties";
    try (FileInputStream fis = new FileInputStream(propsFile)) {
      documentViewerProps.load(fis);
    }
  }

  /**
   * Validates and stores the submitted properties, and updates the PAS
   * server's configuration file.
   */
  public static void saveProperties (HttpServletRequest mRequest, Locale mLocale)
      throws Exception {

    documentViewerProps.setProperty ("prizm.client.scheme", mRequest.getParameter ("prizm.client.scheme"));
    documentViewerProps.setProperty ("prizm.client.host", mRequest.getParameter ("prizm.client.host"));
    documentViewerProps.setProperty ("prizm.client.secretKey", mRequest.getParameter ("prizm.client.secretKey"));
    documentViewerProps.setProperty ("prizm.client.port", mRequest.getParameter ("prizm.client.port"));
    try {
      Integer.parseInt (mRequest.getParameter ("prizm.client.port"));
    } catch (NumberFormatException ne) {
      errors.put ("prizm.client.port", XSLTMessage.getMessage ("IntegerFieldError",
              new Object[] {mRequest.getParameter ("prizm.client.port")}, mLocale));
      hasErrors = true;
    }
    documentViewerProps.setProperty ("burnin.preferred.version", mRequest.getParameter ("burnin.preferred.version"));
    documentViewerProps.setProperty ("prizm.server.scheme", mRequest.getParameter ("prizm.server.scheme"));
    documentViewerProps.setProperty ("prizm.server.host", mRequest.getParameter ("prizm.server.host"));
    documentViewerProps.setProperty ("prizm.server.port", mRequest.getParameter ("prizm.server.port"));
    try {
      Integer.parseInt (mRequest.getParameter ("prizm.server.port"));
    } catch (NumberFormatException ne) {
      errors.put ("prizm.server.port", XSLTMessage.getMessage ("IntegerFieldError",
              new Object[] {mRequest.getParameter ("prizm.server.port")}, mLocale));
      hasErrors = true;
    }
    documentViewerProps.setProperty ("prizm.install.folder", mRequest.getParameter ("prizm.install.folder"));
		
		//Update the PAS server's pcc yml file
		String os = System.getProperty("os.name");
		String fs = System.getProperty("file.separator");
    String pasfile = "";
    if (os.startsWith("Windows")) {
      pasfile = documentViewerProps.getProperty("prizm.install.folder") + fs + "pas" + fs + "pcc.win.yml";
    } else {
      pasfile = documentViewerProps.getProperty("prizm.install.folder") + fs + "pas" + fs + "pcc.nix.yml";
    }
    Properties prizmClientProps = new Properties();
    prizmClientProps.setProperty ("pccServer.hostName", mRequest.getParameter ("prizm.server.host"));
    prizmClientProps.setProperty ("pccServer.port", mRequest.getParameter ("prizm.server.port"));
    prizmClientProps.setProperty ("pccServer.scheme", mRequest.getParameter ("prizm.server.scheme"));
    prizmClientProps.setProperty ("secretKey", mRequest.getParameter ("prizm.client.secretKey"));
    prizmClientProps.setProperty ("port", mRequest.getParameter ("prizm.client.port"));
    File f = new File(pasfile);
    if(!f.isFile()) {
        errors.put ("prizm.install.folder", XSLTMessage.getMessage ("info.detail.not_found_file",
              new Object[] {mRequest.getParameter ("prizm.install.folder")}, mLocale));
        hasErrors = true;
    }
    if (!hasErrors) {
      String path = System.getProperty ("com.cymelia.docushare.config");
      String propsFile = path+fs+"documentViewer.properties";
      modifyProperties (propsFile, documentViewerProps);
			modifyProperties(pasfile, prizmClientProps);
      storeSuccess = true;
    }
  }
  
  private String createPropElement (String name, Object value, String type) {
    String className = "java.lang.String";
    try {
			className = type == null ? "java.lang.String" : Class.forName (type).getName ();
		} catch (ClassNotFoundException ex) {
			className = "java.lang.String";
		}
    
    StringBuffer buf = new StringBuffer();
    buf.append("<Prop name='");
    buf.append(name);
    buf.append("' type='");
    buf.append(className);
    buf.append("' requiredProp='false' html_type='");
    String htmlType = (className.equals ("boolean") || className.equals ("java.lang.Boolean")) ? "radio" : "text";
    buf.append(htmlType);
    buf.append("' help='");
    String theHelpLabel = name + ".help";
    buf.append(theHelpLabel);
    buf.append("' label='");
    String label = name;
    buf.append(label);
    buf.append("' text='");
    buf.append (mCharToEntity.parse (XSLTMessage.getMessage (label, mLocale)));
    buf.append("' editable='true' value='");
    buf.append(mCharToEntity.parse (String.valueOf (value)));
    if (errors.containsKey(name)) {
      buf.append("' error='");
      buf.append(mCharToEntity.parse (String.valueOf (errors.get(name))));
    }
    buf.append("'/>\n");
    
    return buf.toString();
  }
  
  private static String generateHeader (Locale locale) {
    String configDir = System.getProperty ("com.cymelia.docushare.config") + "services" +
                       File.separator;
    String orderingFile = "file:///" + configDir + "DocumentViewerPage.xml";
    StringBuffer buf = new StringBuffer ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    buf.append ("<Configurable locale=\"");
    buf.append (locale);
    buf.append ("\" ordering=\"");
    buf.append (orderingFile);
    buf.append ("\" name='DocumentViewerPage' action='DocumentViewerPropertiesPage.jsp'>\n");
    buf.append ("<Body>\n");
    return buf.toString();
  }
  
  private static String generateFooter () {
    return ("</Body>\n</Configurable>\n");
  }
 
  /**
   * 
   * This method updates the lines in the
   * properties file which match the keys present in "props". 
   * The new value for each key is the value present in "props".
   *         - Read every line of the input file.
   *         - Load the line in a new properties object.
   *         - For the first key of "props" found in the line, get the old value
   *          from the newly loaded properties.
   *         - Do a string replace on the line read from the original file,
   *          replacing the old value with the new value from "props".
   *         - Write all lines back to the original file.
   * 
   * @param file : The full path to the file to update.
   * 
   * @param props : The properties containing the new keys/values that you want to store
   * in the file pointed by file.
   * 
   * @throws Exception
   */
  private static void modifyProperties (String file, Properties props)
  throws Exception {
      try {
          ArrayList<String> newLines = new ArrayList<String>();
          FileReader fileReader = new FileReader(file);
          BufferedReader bufferedReader = new BufferedReader(fileReader);
          String line = null;
          while ((line = bufferedReader.readLine()) != null) {
              Properties p = load(line);
              // Line not in correct format
              if (p.isEmpty()) {
                  newLines.add(line);
                  continue;
              }
              for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
                  String key = (String) e.nextElement();
                  String value = p.getProperty(key);
                  if (value != null) {
                      line = value.isEmpty() ? line + (line.endsWith(":") ? " " : "") + props.getProperty(key).replace("\\", "\\\\")
                          : line.replace(value.replace("\\", "\\\\"), props.getProperty(key).replace("\\", "\\\\"));
                      break;
                  }
              }
            // Updated line added
              newLines.add(line);
          }

          bufferedReader.close();
          fileReader.close();

          // Write the updated lines back to the file
          Files.write(Paths.get(file), newLines, Charset.forName("UTF-8"));
      } catch (Exception e) {
          throw new Exception(e);
      }
  }
  
  private static Properties load(String propertiesString) throws IOException {
      Properties properties = new Properties();
      properties.load(new StringReader(propertiesString));
      return properties;
  }
  
}
