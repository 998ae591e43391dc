/*
 * Serves the admin page for full-text search server settings by loading a FulltextSearchConfig
 * from the configurable and handing it to generateXML together with a map of rendering hints. The
 * hints name a label prefix, the action page, bean properties to hide, one read-only property and
 * two radio inputs. A request with Submit copies form fields into the config, stores it and
 * reports success. One with pingServer reports whether the search engine answers and then shows
 * the stored config. Any other request just shows the stored config.
 */
package com.cymelia.docushare.amber.pages.admin.services.fulltextsearch;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.fulltextsearch.server.FulltextSearchConfig;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class SearchServiceSolrPage extends ServicePage
{
  // //////////////////////////////////////////////////////////////////////////////
  //
  // Implementation of ServicePage
  //
  // //////////////////////////////////////////////////////////////////////////////
  @Override
  protected void process( HttpServletRequest mRequest, HttpServletResponse aResponse )
    throws ServletException
  {
    IConfigurable configurable = getIConfigurable( "FulltextSearchServer", 2 );
    FulltextSearchConfig bean = null;

    // Rendering hints for generateXML, keyed by name; the branches below add success to it, and on
    // the error path fields and errors.
    HashMap args = new HashMap();
    args.put( "prependLabel", "service.search." );
    args.put( "actionPage", "SearchServiceSolrPage.jsp" );

    // /////////////////////////////////////////////////////////////////////////////////
    // DataDeriveRule 1:
    // A method will be ignored if its name exists in the hashMap "ignore"
    //
    HashMap ignoreMethods = new HashMap();

    // Only the keys matter here, so each value is null and the map works as a set of names.
    ignoreMethods.put( "Instance", null );
    ignoreMethods.put( "LogLevel", null );
    ignoreMethods.put( "Property", null );
    ignoreMethods.put( "Locale", null );

    ignoreMethods.put( "TimeOut", null );

    ignoreMethods.put( "MaxSummaryLength", null );
    ignoreMethods.put( "SearchLimit", null );

    ignoreMethods.put( "HttpLogLevel", null );
    ignoreMethods.put( "ZkLogLevel", null );
    ignoreMethods.put( "SolrLogLevel", null );
    ignoreMethods.put( "SolrSearchEngineRunning", null );

    args.put( "ignore", ignoreMethods );

    HashMap readOnlyMethods = new HashMap();

    readOnlyMethods.put( "searchProvider", null );

    args.put( "readonly", readOnlyMethods );

    //
    // HTML input types for bean attributes
    //
    HashMap htmlType = new HashMap();
    htmlType.put( "verbose", "radio" );
    htmlType.put( "timing", "radio" );

    args.put( "htmlType", htmlType );

    ArrayList validationField = new ArrayList();

    // Checked by presence, not by value, and before pingServer, so a request carrying both is
    // treated as a save.
    if ( null != mRequest.getParameter( "Submit" ) )
    {
      try
      {
        // The stored config is read first so settings without a form field here keep their saved
        // values.
        bean = (FulltextSearchConfig) configurable.getConfig( "123" );
        ErrorMessage[] errors = null;

        if ( null == errors )
        {
          // Raw parameter strings go straight to the setters; a field missing from the request
          // passes null.
          bean.setverbose( mRequest.getParameter( "verbose" ) );
          bean.settiming( mRequest.getParameter( "timing" ) );
          bean.setzkHosts( mRequest.getParameter( "zkHosts" ) );
          bean.setsolrURL( mRequest.getParameter( "solrURL" ) );
          bean.settiming( mRequest.getParameter( "timing" ) );
          bean.setverbose( mRequest.getParameter( "verbose" ) );
          bean.setsearchProvider( mRequest.getParameter( "searchProvider" ) );
          bean.setContentSearchLocales( mRequest.getParameter( "ContentSearchLocales" ) );
          bean.setPropertySearchLocales( mRequest.getParameter( "PropertySearchLocales" ) );

          // Saved before the success message is added; if setConfig throws, the catch redirects
          // and no success is shown.
          configurable.setConfig( bean, "123" );
          args.put( "success", parseToEntity( getMessage( "dscommand.succeed" ) ) );
        }
        else
        {

          if ( mLogger.isDebugEnabled() )
          {
            printErrors( errors );
          }

          args.put( "fields", validationField );
          args.put( "errors", errors );
        }

        generateXML( bean, args );
      }
      catch ( Exception ex )
      { throw redirect( ex ); }
    }
    else if ( null != mRequest.getParameter( "pingServer" ) )
    {
      try
      {
        // An exception from the ping is reported the same way as a false result, so the page still
        // renders instead of redirecting.
        boolean ping = mDSSession.pingSearchEngine();
        if (ping)
          args.put( "success", parseToEntity( getMessage( "solrServerRunning" ) ) );
        if (!ping)
          args.put( "success", parseToEntity( getMessage( "solrServerError" ) ) );
      }
      catch (Exception e)
      {
        args.put( "success", parseToEntity( getMessage( "solrServerError" ) ) );
        
      }
      try
      {
        // Loaded after the ping so the page shows the current settings beside the ping message.
        bean = (FulltextSearchConfig) configurable.getConfig( "123" );    
        generateXML( bean, args );
      }
      catch ( Exception ex )
      { throw redirect( ex ); }
    }
    else
    {
      try
      {
        bean = (FulltextSearchConfig) configurable.getConfig( "123" );
        generateXML( bean, args );
      }
      catch ( Exception ex )
      { throw redirect( ex ); }
    }

  }

  @Override
  protected void cleanup()
  {
    super.cleanup();
  }

}
