/*
 * Serves the admin page for the Interact service settings held by the Sparrow configurable,
 * rendering an InteractPropertyBean through generateXML with hints that show XmlRendition as a
 * no/yes select and hide some properties. On Submit it reads the bean and sets the web app's real
 * root path and three form fields. It then derives the sparrow URL and path properties from them,
 * saves the bean and renders it with a success message. Other requests render the stored bean. As
 * a LicenseCheckPage it also reports a fixed license code.
 */
package com.cymelia.docushare.amber.pages.admin.services.interact;

import com.parc.sparrow.Config;
import com.parc.sparrow.config.InteractPropertyBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;

import java.io.File;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interact service page.
 */
public abstract class InteractServicePage extends ServicePage implements LicenseCheckPage
{
  //////////////////////////////////////////////////////////////////////////////
  //
  //	Implementation of ServicePage
  //
  //////////////////////////////////////////////////////////////////////////////
  
  @Override
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) 
    throws ServletException
  {
    IConfigurable configurable = getIConfigurable("Sparrow", 2);
    InteractPropertyBean bean = null;
    
    HashMap args = new HashMap();  
    args.put("prependLabel", "service.interact.");
    args.put("actionPage", "InteractServicePage.jsp");
 
    
    //
    //   XmlRendition is shown as a yes/no select
    //
    HashMap htmlType = new HashMap();
    htmlType.put("XmlRendition", "select");
    args.put("htmlType", htmlType);
    
    // The select's options, in order no then yes.
    Attribute[] yesNo = new Attribute[2]; 
    yesNo[0] = new Attribute("no", "no");
    yesNo[1] = new Attribute("yes", "yes");
    HashMap htmlValue = new HashMap();
    htmlValue.put("XmlRendition", yesNo);
    args.put("htmlValues", htmlValue);
    
    // A method will be ignored if its name contains one of the keys in the map ignoreMethods
    HashMap ignoreMethods = new HashMap();

    // Values are null because only the keys are checked.
    ignoreMethods.put("LogLevel", null);
    ignoreMethods.put("getSpiFactory", null);
    ignoreMethods.put("getProperty", null);
    ignoreMethods.put("getProperties", null);
    ignoreMethods.put("getServletBasePath", null);
    args.put("ignore", ignoreMethods);

    
    if (null != mRequest.getParameter("Submit"))
    {
      try
      {
        bean = (InteractPropertyBean) configurable.getConfig("123");
        
        
            
        // The paths below append straight onto this value, so they rely on it ending in a
        // separator: a base of B gives B + home dir name + separator for sparrow.path.home.
        String servletBasePath = getServletContext().getRealPath("/");
        bean.setServletBasePath(servletBasePath);
         
        // If DSServletUrl, MaxVersions or XmlRendition is absent, toString on null throws and the
        // catch redirects before setConfig, so nothing is saved.
        String DSServletUrl = mRequest.getParameter("DSServletUrl").toString();
        bean.setDSServletUrl(DSServletUrl);
        
        String MaxVersion = mRequest.getParameter("MaxVersions").toString();
        bean.setMaxVersions(MaxVersion);
        
        String XmlRendition = mRequest.getParameter("XmlRendition").toString();
        bean.setXmlRendition(XmlRendition);

        // With DSServletUrl S and home directory name H, home becomes S/H/ and images S/H/img/; S
        // is used as given, so a trailing slash in it yields a double slash.
        String homeUrl = DSServletUrl + "/" + Config.getHomeDirName() + "/";
        bean.setProperty("sparrow.url.home", homeUrl);
        
        bean.setProperty("sparrow.url.images", homeUrl + "img/");
        
        bean.setProperty(
                "sparrow.url.servlet", 
                DSServletUrl + "/dsweb/" + Config.getServletName());

        bean.setProperty("sparrow.path.home", 
            servletBasePath + Config.getHomeDirName() + File.separator);

        bean.setProperty("sparrow.path.servermap", 
            servletBasePath + "WEB-INF"       + File.separator + "servermap.xml");

        
        // The only write back of the bean, done after every property above is set.
        configurable.setConfig(bean, "123");
        args.put("success", parseToEntity(getMessage("dscommand.succeed")));
 
        generateXML( bean, args);
        
      }
      catch(Exception ex)
      {  throw redirect(ex);  }
    }
    else
    {
      try
      {
        bean = (InteractPropertyBean) configurable.getConfig("123");
        generateXML( bean, args);
      }
      catch(Exception ex)
      {  throw redirect(ex);  }
    }
  }
  
  /**
   * Returns the DS server license feature code this page requires.
   */
  @Override
  public long getDSLicenseCode()
  {
    return 32L;
  }
  
  
  @Override
  protected void cleanup()
  {
    super.cleanup();
  }
}
