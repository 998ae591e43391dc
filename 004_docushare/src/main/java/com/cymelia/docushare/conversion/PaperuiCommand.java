/*
 * Command-line driver that reaches a DocuShare server over RMI, opens a session from a service
 * credential, and uses its admin session to look up user credentials so each mode works in that
 * user's own session. The first argument picks the mode: "form", "formxml" and "printxml" build or
 * print a cover sheet through PaperuiServer, while "process" converts scanned files and decodes
 * each result's GUID fields into a destination handle, user and validation token. For decoded
 * results carrying content, createDocument checks the token and files the content as a new version
 * or a new document.
 */
package com.cymelia.docushare.conversion;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.util.DSFormData;
import com.cymelia.docushare.conversion.util.DSFormInfo;
import com.cymelia.docushare.conversion.util.DSGuidGenerator;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.util.Locale;

import org.apache.log4j.BasicConfigurator;
import org.jdom.Document;

public class PaperuiCommand {
  private static DSLogger cLogger = (DSLogger) DSLogger.getInstance(PaperuiCommand.class);

  public static void main(String args[]) {
    BasicConfigurator.configure();
    try {
      // Exiting here ends the JVM before any connection is attempted, so a missing or "help" mode
      // costs no server round trip.
      if (args.length < 1 || args[0].equalsIgnoreCase("help")) {
        printHelp();
        System.exit(-1);
      }

      String rmiName=DSConnect.lookup("DSServer",0);

      DSFactorySpiImpl factory = new DSFactorySpiImpl();
      DSServer server = factory.createServer(rmiName);

      DSService svc=(DSService) DSConnect.connect("DSServer",1);
      DSCredential cred=svc.getCredential("123");
      // This session is used only to reach getAdminSession() for credential lookups; no mode
      // writes anything through it directly.
      DSSession session= server.createSession(cred);

      // generate form pages for test
      if (args[0].equalsIgnoreCase("form") && args.length == 6) {
        // call with DSFormInfo object
        Locale locale=new Locale("en");

        // Per the usage text, args[1] to args[4] are the server URL, destination handle, user
        // handle and user name; the form mode requires exactly six arguments.
        DSFormInfo info = new DSFormInfo(args[1], args[2], args[3], args[4], locale, false);
        info.setTitle("DocuShare");

        // The subtitle takes the text before the first hyphen of the destination handle, e.g.
        // "Document-100" gives "Scan to Document"; with no hyphen, indexOf returns -1, substring
        // throws, and the catch below exits with -2.
        String dest=args[2].substring(0,args[2].indexOf("-"));
        info.setSubTitle("Scan to "+dest);

        // Boolean(String) is true only for "true" in any case; any other text gives false.
        Boolean fir = new Boolean(args[5]);
        info.setAsFirstPage(fir.booleanValue());

        // migrate to the user's session
        DSCredential usercred=session.getAdminSession().getCredential(new DSHandle(info.getUserID()));
        DSSession usersession = server.createSession(usercred);

        PaperuiServer ser=new PaperuiServer();
        DSContentElement form=ser.createCoverSheet(usersession, info);
        cLogger.info("Generated: "+form.getLocalFileName());
      } else if (args[0].equalsIgnoreCase("formxml") && args.length == 3) {
        // call with JDOM form document
        Document formDoc=JDOMUtil.jdomParse(new File(args[1]));
        DSCredential usercred=session.getAdminSession().getCredential(new DSHandle(args[2]));
        DSSession usersession = server.createSession(usercred);

        PaperuiServer ser=new PaperuiServer();
        DSContentElement form=ser.createCoverSheet(usersession, formDoc);
        cLogger.info("Generated: "+form.getLocalFileName());
      } else if (args[0].equalsIgnoreCase("printxml") && args.length == 3) {
        // call with JDOM form document
        Document formDoc=JDOMUtil.jdomParse(new File(args[1]));
        DSCredential usercred=session.getAdminSession().getCredential(new DSHandle(args[2]));
        DSSession usersession = server.createSession(usercred);

        PaperuiServer ser=new PaperuiServer();
        DSContentElement form=ser.printCoverSheet(usersession, formDoc);
        cLogger.info("Generated: "+form.getLocalFileName());
      } else if (args[0].equalsIgnoreCase("process") && args.length >= 4) {
        // process
        DSGuidGenerator generator = new DSGuidGenerator();

        // Input files start at args[3], so the array holds args.length - 3 entries, e.g. five
        // arguments give two files.
        DSContentElement[] eles = new DSContentElement[args.length - 3];
        for (int i = 3; i < args.length; i++) {
          eles[i-3] = new FileContentElement(args[i], false);
        }

        // The no-argument constructor skips the source and target checks, so only the target type
        // and optional sub-type are set.
        ConversionRequest request = new ConversionRequest();
        request.setTargetRenditionType(args[1]);
        // The word "no" in any case leaves the target sub-type null.
        if (!args[2].toLowerCase().equals("no")) {
          request.setTargetSubRebditionType(args[2]);
        }

        PaperuiServer ps = new PaperuiServer();
        DSFormData[] results = ps.convert(eles, request);

        for (int i = 0; i < results.length; i++) {
          if (results[i].getHasError())
            cLogger.info(results[i].getErrorMessages());

          if (results[i].noForm())
            cLogger.info("Without form!");
          else if (results[i].getIsBadForm())
            cLogger.info(results[i].getErrorMessages());
          else {
            String url = results[i].getURL();
            String handle = generator.decodeHandle(results[i].getGUID1());
            // A null decoded handle is only logged with the forwarding URL; nothing is created for
            // that result.
            if(handle == null)
              cLogger.info("IP address matching failed. Forward to " + url);
            else {
              String user = generator.decodeUser(results[i].getGUID2());
              DSContentElement[] docs = results[i].getContent();
              // The validation token and both flags come from GUID1; the flags are only logged,
              // since createDocument decides versioning from the destination class instead.
              String validation=generator.decodeStringHashcode(results[i].getGUID1());

              boolean addVersion=generator.decodeCreateVersion(results[i].getGUID1());
              boolean isDraft=generator.decodeIsDraft(results[i].getGUID1());

              cLogger.info(" url = " + url);
              cLogger.info(" handle = " + handle);
              cLogger.info(" user = " + user);
              // Only the first returned element's file name is logged.
              if (docs != null)
                cLogger.info(" document =" + docs[0].getLocalFileName());
              else cLogger.info(" Without document ! ");
              cLogger.info(" validation string " + validation);
              cLogger.info(" add version = " + String.valueOf(addVersion));
              cLogger.info(" is draft = " + String.valueOf(isDraft));

              // The document is filed with the admin-side session and the decoded user; a result
              // without content creates nothing.
              if(docs!=null)
                createDocument(session, server, docs, request.getTargetRenditionType(), handle, user, validation);
            }
          }

        }
      } else {
        printHelp();
        System.exit(-1);
      }
    } catch (Exception e) {
      // Any exception in any mode ends the process with exit code -2.
      cLogger.error(e.getMessage());
      System.exit(-2);
    }

    // Reached after every mode that completes, giving exit code 0.
    System.exit(0);
  }

  /**
   * Every exception here is logged and swallowed, so main goes on with the next result.
   */
  private static void createDocument(DSSession session, DSServer server, DSContentElement[] docs, String mimeType, String handle, String usr, String validation) {
    try {
      DSCredential usercred=session.getAdminSession().getCredential(new DSHandle(usr));
      DSSession usersession = server.createSession(usercred);

      DSClass docclass=usersession.getDSClass("Document");
      DSClass verclass=usersession.getDSClass("Version");
      DSClass renclass=usersession.getDSClass("Rendition");
      DSProperties docProto = docclass.createPrototype();
      DSProperties verProto = verclass.createPrototype();
      DSProperties renProto = renclass.createPrototype();

      // title the new objects after the first file
      docProto.setPropValue("title", docs[0].getPreferredFileName());
      verProto.setPropValue("title", docs[0].getPreferredFileName());
      renProto.setPropValue("title", docs[0].getPreferredFileName());

      DSHandle dest=new DSHandle(handle);
      String vid=GlyphScanUtil.getScanCoversheetValidationToken(usersession,dest);
      cLogger.info(" user validation string " + vid);
      // The stored token for the destination must equal the decoded one, otherwise nothing is
      // created.
      if(!validation.equals(vid)) {
        cLogger.error("Validation failed!");
        return;
      }

      String cname=dest.getClassName();
      boolean addVersion=false;
      // A User destination is redirected to that user's associated collection; a Document type
      // switches to adding a version; any other class is used as the parent container.
      if(cname.equals("User")) {
        DSCollection pcl=usersession.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
        dest=pcl.getHandle();
      } else if(usersession.isTypeOf(cname, "Document")) {
        addVersion=true;
      }

      // Built after the possible redirect, so the parent reflects the final destination.
      DSObject parent=usersession.makeEmptyObject(dest);
      String linkType=null;
      String[] containerTypes=usersession.getContainerSourceLinkTypes(new DSHandle[] {dest});
      // The first source link type reported for the container is used; if none is reported,
      // linkType stays null.
      if(containerTypes.length>0) linkType=containerTypes[0];

      if(addVersion) {
        DSDocument pdoc=(DSDocument) usersession.getObject(dest, DSSelectSet.NO_PROPERTIES);
        // On the version path only the version and rendition prototypes are used; docProto and
        // mimeType are not.
        pdoc.addVersion(verProto, renProto, docs);
      } else {
        DSHandle docHandle =
        usersession.createDocument(
          docProto,
          verProto,
          renProto,
          docs,
          mimeType,
          linkType,
          parent,
          null,
          null);

        cLogger.info("New document "+docHandle.toString()+" created at "+dest.toString());
      }
    } catch (Exception e) {
      cLogger.info("createDocument Error "+e.getMessage());
    }
  }

  /**
   * Only logs the usage lines; each caller exits with -1 afterwards.
   */
  private static void printHelp() {
    cLogger.info("Usage: form DocuShare_URL Document-handle User-handle User-name asFirstPage");
    cLogger.info("Exmaple: form http://docushare.example/docushare Document-100 User-10 admin false");
    cLogger.info("Usage: formxml xmlfile User-handle");
    cLogger.info("Exmaple: formxml c:\\temp\\form.xml User-10");
    cLogger.info("Usage: printxml xmlfile User-handle");
    cLogger.info("Exmaple: printxml c:\\temp\\form.xml User-10");
    cLogger.info("Usage: process rendition-type rention-detail input1 [input2] [input3] [..]");
    cLogger.info("Example: process application/pdf normal form1.tif data1.tif");
  }
}
