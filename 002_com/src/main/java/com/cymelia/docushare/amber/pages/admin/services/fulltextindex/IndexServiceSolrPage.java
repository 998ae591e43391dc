/*
 * Runs the full-text index service admin form: it loads the FulltextIndexConfig, describes to
 * generateXML which properties to hide, which are read-only and which show as radio buttons, and
 * then follows one of three paths. On Submit, six numeric fields are validated and, only if all
 * pass, every editable setting is copied from the request into the bean and saved. On pingServer,
 * the session pings the search engine and the outcome is reported as a message before the stored
 * configuration is rendered again. Otherwise the current configuration is rendered as a fresh
 * form. Validation errors are returned with the submitted fields so the form can redisplay them.
 */
package com.cymelia.docushare.amber.pages.admin.services.fulltextindex;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.fulltextindex.server.FulltextIndexConfig;
import com.cymelia.docushare.impl.server.Attribute;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class IndexServiceSolrPage extends ServicePage 
{
    
	private static final long serialVersionUID = 1L;
	
	public IndexServiceSolrPage() {
    }


    protected void process(HttpServletRequest mRequest,
                           HttpServletResponse aResponse) throws ServletException 
    {
    	// The configuration is read and later saved under key "123", the same key used for every
    	// read and write on this page.
    	IConfigurable configurable = getIConfigurable("FulltextIndexServer", 2);
    	FulltextIndexConfig bean = null;
    	try {
			bean =(FulltextIndexConfig) configurable.getConfig("123");
		} catch (Exception e1) {
			throw redirect(e1);
		}	

        HashMap args = new HashMap();
        args.put("prependLabel", "service.fullindex.");
        args.put("actionPage", "IndexServiceSolrPage.jsp");
        
        // Only the keys of this map are used; each is mapped to null and the map is passed to
        // generateXML under "ignore".
        HashMap ignoreMethods = new HashMap();
        ignoreMethods.put("classname", null);
        ignoreMethods.put("Instance", null);
        ignoreMethods.put("LogLevel", null);
        ignoreMethods.put("Property", null);
        ignoreMethods.put("ChunkSize", null);
        ignoreMethods.put("EventQSize", null);
        ignoreMethods.put("CorePoolSize", null);
        ignoreMethods.put("MaxPoolSize", null);
        ignoreMethods.put("EventWait", null);
        ignoreMethods.put("Timing", null);
        ignoreMethods.put("HttpLogLevel", null);
        ignoreMethods.put("ZkLogLevel", null);
        ignoreMethods.put("SolrLogLevel", null);
        ignoreMethods.put("Locale", null);
        ignoreMethods.put("SummaryDelays", null);
        ignoreMethods.put("ServerProperties", null);
        ignoreMethods.put("SummaryMaxRetries", null);
        ignoreMethods.put("SortableProperties", null);
        ignoreMethods.put("MaxSummaryLength", null);
        ignoreMethods.put("ContentIndexMaxFileSize", null);
        
        args.put("ignore", ignoreMethods);
        
        HashMap readOnlyMethods = new HashMap();
        // The readonly map follows the same convention as the ignore map: names as keys, null
        // values.
        readOnlyMethods.put("searchProvider", null); // read-only methods with 'null' as the value
        args.put("readonly", readOnlyMethods);
        
        // These four boolean-style settings are drawn as radio buttons instead of the default
        // input type.
        HashMap htmlType = new HashMap();
        htmlType.put("verbose", "radio");
        htmlType.put("timing", "radio");
        htmlType.put("enableContentIndexing", "radio"); 
        htmlType.put("generateSummary", "radio"); 
        args.put("htmlType", htmlType);     
        
        Attribute[] tokenization = null;


        // If this is an update
        if ((mRequest.getParameter("Submit") != null))
        {
            try
            {
                ArrayList fieldValidators = new ArrayList();
                ArrayList validationField = new ArrayList();
                ErrorMessage[] errors;



                // Setup field validation for positive integers, 1-500
                FieldValidator allowedChunkSize[] = {new BlankFieldValidator(mLocale), 
                		new IntegerRangeFieldValidator(1, 500)};
                
                // Setup field validation for positive integers
                FieldValidator allowedQSizeValues[] = {new BlankFieldValidator(mLocale), 
                		new IntegerRangeFieldValidator(1, Integer.MAX_VALUE)};
                
                // Setup field validation for positive integers including zero.
                FieldValidator allowedFileSizeLimit[] = {new BlankFieldValidator(mLocale), 
                		new IntegerRangeFieldValidator(0, Integer.MAX_VALUE)};
           

                // Check the chunk size value
                ValidationField chunkSize = new ValidationField("chunkSize", mRequest.getParameter("chunkSize"));
                // Fields and validator arrays are added in step, so each field sits at the same
                // index as its validators. Reordering one list without the other would check a
                // field against the wrong rules. chunkSize must be non-blank and between 1 and
                // 500, so "0" and "501" both fail.
                validationField.add(chunkSize);
                fieldValidators.add(allowedChunkSize);
       
                // Check the event queue size 
                ValidationField eventQSize = new ValidationField("eventQSize", mRequest.getParameter("eventQSize"));
                validationField.add(eventQSize);
                // The event queue size, both thread pool sizes and the timeout share one rule:
                // non-blank and from 1 to Integer.MAX_VALUE, so "0" is rejected.
                fieldValidators.add(allowedQSizeValues);


                // Check the core thread pool size 
                ValidationField coreThreadPoolSize = new ValidationField("coreThreadPoolSize", mRequest.getParameter("coreThreadPoolSize"));
                validationField.add(coreThreadPoolSize);
                fieldValidators.add(allowedQSizeValues);


                // Check the max thread pool size 
                ValidationField maxThreadPoolSize = new ValidationField("maxThreadPoolSize", mRequest.getParameter("maxThreadPoolSize"));
                validationField.add(maxThreadPoolSize);
                fieldValidators.add(allowedQSizeValues);


                // Check the wait timeout unit 
                ValidationField timeout = new ValidationField("timeout", mRequest.getParameter("timeout"));
                validationField.add(timeout);
                fieldValidators.add(allowedQSizeValues);
                
                // Validate the content indexing file size limit
                // having the value 0 means no limit.
                ValidationField contentIndexMaxFileSize = new ValidationField("contentIndexMaxFileSize", mRequest.getParameter("contentIndexMaxFileSize"));
                validationField.add(contentIndexMaxFileSize);
                // This field alone allows 0; negative values such as "-1" still fail.
                fieldValidators.add(allowedFileSizeLimit);


                // Validation runs before any setter, so a rejected submit leaves the stored
                // configuration untouched.
                errors = ValidationEngine.verifyMultiple(validationField, fieldValidators);

                if (errors == null)
                {
                	// Values are passed as raw request strings. Only the six numeric fields were
                	// checked; the radio settings, ZooKeeper hosts, Solr URL and search provider
                	// are stored as sent, including null when a parameter is absent.
                	bean.setchunkSize(mRequest.getParameter("chunkSize"));
                	bean.setenableContentIndexing(mRequest.getParameter("enableContentIndexing"));
                	bean.setgenerateSummary(mRequest.getParameter("generateSummary"));                	                	
                	bean.seteventQSize(mRequest.getParameter("eventQSize"));
                	bean.setcoreThreadPoolSize(mRequest.getParameter("coreThreadPoolSize"));
                	bean.setmaxThreadPoolSize(mRequest.getParameter("maxThreadPoolSize"));
                	bean.settimeout(mRequest.getParameter("timeout"));
            		bean.setverbose(mRequest.getParameter("verbose"));
                	bean.settiming(mRequest.getParameter("timing"));
                	bean.setzkHosts(mRequest.getParameter("zkHosts"));
                	bean.setsolrURL(mRequest.getParameter("solrURL"));
                	bean.setsearchProvider(mRequest.getParameter("searchProvider"));
                	bean.setcontentIndexMaxFileSize(mRequest.getParameter("contentIndexMaxFileSize"));                	

                	// One save covers all thirteen settings set above.
                	configurable.setConfig(bean, "123");           	

                   	args.put("success", parseToEntity(this.getMessage("dscommand.succeed")));   	
                }
                else
                {
                    // Errors are written to the log only when debug logging is on; the user sees
                    // them through the args below either way.
                    if (mLogger.isDebugEnabled())
                    {
                        printErrors(errors);
                    }

                    // Only show errors if an error occured
                    args.put("fields", validationField);
                    args.put("errors", errors);
                }

                generateXML(bean, args);
            }
            catch (Exception ex)
            {
                throw redirect(ex);
            }
        }
        else if ((mRequest.getParameter("pingServer") != null))
        {
        	// Ping the search engine; an exception means
        	// the server is not running.
            try
            { 
            	// let's find out if the server is responding
            	boolean ping = mDSSession.pingSearchEngine();
            	
            	// Let's tell the user if the Solr server is running.
            	if (ping) {
                	// Both ping outcomes use the "success" key with a different message, so the
                	// page shows the result in the same place.
                	args.put("success", parseToEntity(this.getMessage("solrServerRunning")));    
            	}
            	
            	// Let's tell the user if the Solr server is not running.
            	if (!ping) {
                	args.put("success", parseToEntity(this.getMessage("solrServerError")));    
            	}           	
            	
            }
            catch (Exception e)
            {
            	// Let's tell the user if the Solr server is not running.
            	args.put("success", parseToEntity(this.getMessage("solrServerError")));
            }    
            
            // generate our xml and we are done.
            try
            {
            	// The configuration is fetched again before rendering, so the form shows the
            	// stored values after the ping.
            	bean = (FulltextIndexConfig) configurable.getConfig("123");
                generateXML(bean, args);
            }
            catch (Exception ex)
            {
                throw redirect(ex);
            }
        }
        else
        { 
            // While this the first time in, just generate the form.
            try
            {
                // A plain visit renders the configuration loaded at the top without changing it.
                generateXML(bean, args);
            }
            catch (Exception ex)
            {
                throw redirect(ex);
            }
        }   
    }

    
    /**
     * No page-specific state to release; cleanup only delegates to ServicePage.
     */
    protected void cleanup()
    {
        super.cleanup();
    }
    
}
