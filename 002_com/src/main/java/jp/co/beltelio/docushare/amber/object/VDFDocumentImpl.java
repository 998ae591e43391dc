/*
 * Wraps one repository document so the presentation layer can ask for its display name, URLs,
 * icons, lock state, versions, conversions, workflow routing and office-integration links. Most
 * methods cast the inherited dsobject to DSDocument and delegate to it. Several methods store
 * their result in instance fields (lock owner, draft flag, preferred version, version list,
 * config, origin, user agent), so a repeated query on the same wrapper does not go back to the
 * server. versions() replaces dsobject with a copy fetched together with its linked version data,
 * and every later method on the wrapper then reads that copy. Content URLs join the session
 * command base, the handle and a name taken from the title or the original file name. Office URLs
 * put a configured WebDAV prefix in front of origin, WebDAV base, handle and encoded file name.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectLinkCountInfo;
import com.cymelia.docushare.DSSelectLinkInfo;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.routing.DSRouting;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.PropertyFileFactory;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This class implements the VDFDocument interface on top of a DSDocument.
 *
 * @see VDFDocument
 * @see DSDocument
 */
public class VDFDocumentImpl extends VDFRestfulObjectImpl implements VDFDocument
{
  /**
   * Version list kept after the first versions() call; once set, it is returned for any later
   * args, including a different select_set.
   */
  VDFArrayList versionList = null;

	// Cached lock status
  private VDFObject cachedLockedBy = null;
  /**
   * Becomes true once the lock owner has been read from the server or supplied through
   * setCachedLockedBy; after that, a null cachedLockedBy means the document is not locked.
   */
  private boolean lockedByIsKnown = false;

  /**
   * Cached draft flag; it is meaningful only while isSet_CachedIsDraft is true.
   */
  private boolean cachedIsDraft = false;
  private boolean isSet_CachedIsDraft = false;

  /**
   * Created lazily by whichever method first needs configuration; the office URL methods keep
   * loginUser, origin and userAgent here so each is computed once per wrapper.
   */
  protected VDFConfig vdfConfig = null;
  protected VDFUser loginUser = null;
  protected String origin = null;
  private String userAgent = null;

  public static final String LOCK        = "lock";
  public static final String UNLOCK      = "unlock";
  public static final String ADD_VERSION = "add_version";

  /**
   * The constant indicating that this document is to be checked in.
   */
  public static final String CHECKIN     = "checkin";

  /**
   * The constant indicating that this document is to be checked out.
   */
  public static final String CHECKOUT    = "checkout";

  public VDFDocumentImpl( DSDocument _doc, VDFSession _dsession ) throws DSException, DSWebException
    {
        super( _doc, _dsession );
    }

    // Adds the similarDocuments resource.
    @Override
    public Document get(String resource) throws DSWebException, DSException
    /* Update method to expose additional Document.resources */
    {
        // Only an exact match on "/similarDocuments" is answered here (so "/similarDocuments/"
        // goes to the superclass); getDuplicates receives an empty args map.
        if(resource.equals("/similarDocuments")) {
            return getDuplicates(new HashMap());
        }
        else {
            return super.get(resource);
        }
    }

    /*
     * Returns user's title/filename prefence setting
     * 
     * @return String
     */
    private String getDisplayPreference() throws DSException
    {
        // Created on first use and reused afterwards; callers compare the returned setting with
        // "title" and use the original file name for any other value.
        if (vdfConfig == null) {
            vdfConfig = new VDFConfigImpl(session);
        }
        return vdfConfig.getDownloadFilenameTitle();
    }

    /**
     * get file extension
     * @param name - input, file name
     * @return String
     */
    public String getExtension( String name )
    {
        // Returns the text after the last dot. For example "report.v2.PDF" gives "PDF", while
        // "README" and "file." give null; an empty name also gives null, because lastIndexOf
        // returns -1.
        if ( name == null ) return null;

        int ix = name.lastIndexOf( "." );
        if ( ix == -1 || ix == name.length() -1 ) return null;

        String ext = name.substring( ix + 1 );
        System.out.println( "DSFileUtil.getExtension: ext = " + ext );
        return ext;
    }

    @Override
    public String display_pref() throws DSWebException, DSException
    {
       // The title is shown with the file's extension. With file "a.docx", title "Plan" becomes
       // "Plan.docx", and title "Plan.DOCX" stays as it is because the comparison ignores case.
       String filename = getFileName();
       String extension = getExtension( filename );
       String title1 = getTitle();
       String title = null;

       if( extension != null && title1 != null )
       {
           String extensionFromTitle = getExtension( title1 );
           if (extensionFromTitle != null && extensionFromTitle.equalsIgnoreCase(extension)) {
             title = getTitle();
           } else {
             title = getTitle() + "." + extension;
          }
       }
       else
       {
           // With no file extension or no title, the raw title is used, which may itself be null.
           title = getTitle();
       }

        String displayName = getDisplayPreference().equals("title") ? title : filename;
        // The result is never null; a missing name becomes an empty string.
        return displayName != null ? displayName : "";
    }

    @Override
    public String get_url() throws DSWebException, DSException
    {
        // A remote handle is turned into a remote URL unless the object was loaded from an
        // external server, which takes the dsarchive path further down instead.
        if (!isFromExternalServer() && handleIsRemote()) {
            return make_remote_url();
        }
        String handle = dsobject.getHandle().toString();
        String filename = getFileName();
        String extension = getExtension( filename );
        String title1 = getTitle();
        String title = null;

        // Builds the same title-with-extension name as display_pref.
        if( extension != null && title1 != null )
        {
            String extensionFromTitle = getExtension( title1 );

            if (extensionFromTitle != null && extensionFromTitle.equalsIgnoreCase(extension)) {
              title = getTitle();
            } else {
              title = getTitle() + "." + extension;
             }
        }
        else
        {
            title = getTitle();
        }

        DSDocument doc = (DSDocument)dsobject;
        String displayName = null;
        // A placeholder whose size is zero always uses the original file name, whatever the user's
        // title/filename preference.
        if (doc.getIsPlaceholder() && doc.getSize() == 0) {
          displayName = filename;
        } else {
          // The title is chosen only when the preference is "title" and a title exists; otherwise
          // the file name is used.
          displayName = getDisplayPreference().equals("title") && title != null ? title : filename;
        }

        displayName = fixSlashInFileName(displayName);

        // Interact documents use the View command
        String command = is_interact() ? "View/" : "Get/";
        // For an external server the command becomes, for example, "dsarchive/Get/" or
        // "dsarchive/View/".
        if (isFromExternalServer()) { command = "dsarchive/" + command; }
        
        // With no display name the URL ends at the handle, with no trailing slash; otherwise it is
        // command base + command + handle + "/" + name.
        if (displayName == null || displayName.length() == 0)
        {
            return session.getCommandBase(dsobject) + command + handle;
        }
        else
        {
            String result = session.getCommandBase(dsobject) + command + handle +
               "/" + removePoisonChars(displayName);
            return result;
        }
    }

    @Override
    public String get_url( Map args ) throws DSWebException, DSException
     {
        // Unlike get_url(), this checks the remote handle without the external-server condition.
        if (handleIsRemote()) return make_remote_url(args);

        // Any non-null "record" argument asks for the successor URL, but only when the object is
        // itself a record.
        String record = (String)args.get("record");
        if ( record != null )
        {
           // Any failure while checking the record status is ignored, and the ordinary content URL
           // is returned instead.
           try{
            String handle = dsobject.getHandle().toString();
            if (dsobject.getIsRecord())
            {
               String command = "GetSuccessor/";
               return session.getCommandBase(dsobject)
                    + command + handle;
            }
           }catch(Exception _ex)
           {
           }
        }
        return get_url();
     }

    private String encode(String s, String enc)
            throws UnsupportedEncodingException {

        StringBuffer out = new StringBuffer();
        int i = 0;
        int start = 0;
        int length = s.length();

        // replace the configured file escape chars with '_'
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        String escapeChars = dsconfig.getFileEscapeChars();
        for (int a = 0; a < escapeChars.length(); a++)
        {
          s = s.replace(escapeChars.charAt(a), '_');
        }

        // encode chars
        while (i < length) {
            char c;
            while (i < length && isSafe(s.charAt(i)))
                i++;
            out.append(s.substring(start, i));

            if (i < length) {
                if ((c = s.charAt(i)) == ' ') {
                    out.append('+');
                    i++;
                } else {
                    start = i;
                    while (i < length && (c = s.charAt(i)) != ' ' &&
                        !isSafe(c))
                        i++;
                    String temp = s.substring(start, i);
                    byte[] bytes = temp.getBytes(enc);
                    for (int j = 0; j < bytes.length; j++) {
                        out.append('%');
                        out.append(Integer.toHexString(bytes[j] & 0xFF));
                    }
                }
            }
            start = i;
        }

        return out.toString();
    }

    private Document getDuplicates(Map args) throws DSWebException, DSException
    {
        // Produces a root "similarDocuments" element with one "object" child per duplicate,
        // carrying its class name and handle, with newline text nodes between children.
        Element root = new Element("similarDocuments");
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        addNamespaceDeclarations(root);
        Document document = new Document(root);
        root.addContent("\n");

        // Duplicates are fetched with no properties, because only the class and the handle of each
        // are read.
        DSObjectIterator iter = ((DSDocument)dsobject).getDuplicates(DSSelectSet.NO_PROPERTIES);
        // A null iterator gives an empty root element rather than an error.
        if (iter != null)
        {
            while (iter.hasNext())
            {
                DSObject o = iter.nextObject();
                Element el = new Element("object");
                el.setAttribute(new Attribute("classname",o.getDSClass().getName()));
                el.setAttribute(new Attribute("handle",o.getHandle().toString()));
                root.addContent(el);
                root.addContent("\n");
            }
        }

        return document;
    }

    /**
     * Tests whether a character can be left unencoded in a URL.
     *
     * @param c Test Character
     * @return boolean
     */
    private static boolean isSafe(char c) {
        return (c >= 'a' && c <= 'z') ||
            (c >= 'A' && c <= 'Z') ||
            (c >= '0' && c <= '9') ||
            c == '-' || c == '_' || c == '.' || c == '*';
    }

    /**
     * Returns the path to the icon image for this object.
     *
     * @return The file's icon is returned. If is_interact() is true, then the interact
     * icon is returned.
     * @exception DSException
     * @exception DSWebException
     */
    @Override
    public String icon() throws DSWebException, DSException
    {
       // Interact documents always get the class icon; other documents get an icon chosen by their
       // content MIME type.
       if (is_interact())
           return config.getClassIconPath("Interact");

       String type = ((DSDocument)dsobject).getContentType();
       return config.getMimeTypeIcon(type);
    }

    @Override
    public String large_icon() throws DSWebException, DSException
    {
    	// Same choice as icon(), using the large icon paths.
    	if (is_interact())
    		return config.getLargeClassIconPath("Interact");
   	    
    	String type = ((DSDocument)dsobject).getContentType();
   	    return config.getLargeMimeTypeIcon(type);
    }
    
    /**
     * @return The size of the document in bytes.
     */
    @Override
    public long size() throws DSException
    {
        return ((DSDocument)dsobject).getSize();
    }

    /**
     * Returns the name of the file associated with this object.
     * @throws DSWebInfoException if the file is not found.
     */
    @Override
    public String document() throws DSException, DSWebException
      {
          return getFileName();
      }

    /**
     * Returns the VDFObject that has this document checked out. If no user
     * has it checked out, an exception is thrown.
     *
     * @return VDFObject for the user who has checked out the document.
     * @exception VDFEvaluateException not_locked if no user has it checked out.
     */
    @Override
    public VDFObject locked_by() throws DSWebException, DSException
    {
	// Once the lock state is known, both answers come from the cache: the stored owner, or the
	// "not_locked" error.
	if (lockedByIsKnown)
        {
	    if (cachedLockedBy == null)
		throw new VDFEvaluateException( "not_locked");
            else
	        return cachedLockedBy;
        }
	DSLoginPrincipal lockedBy = ((DSDocument)dsobject).getLockedBy(null);
        // The state is marked known before the null check, so an unlocked document is remembered
        // and a second call throws without another server lookup.
        lockedByIsKnown = true;
        if ( lockedBy == null )
        {
	    throw new VDFEvaluateException( "not_locked");
        }
        cachedLockedBy = session.getVDFObject( lockedBy );
        return cachedLockedBy;
    }

    /**
     * Caches the result of the lockedBy call.
     *
     * The object passed in is the user that has the item locked, or null.
     */
    @Override
    public void setCachedLockedBy(DSObject dsUser) throws DSWebException, DSException
    {
	// Marks the lock state as known; a non-null user is wrapped through the session and stored as
	// the owner.
	lockedByIsKnown = true;
	if (dsUser != null)
	{
	    cachedLockedBy = session.getVDFObject(dsUser);
	}
    }

    /**
     * Indicates whether or not a document is checked out.
     *
     * @return Boolean indicating if a document has been checked out to a user.
     * @exception DSException
     */
    @Override
    public boolean is_locked() throws DSException
    {
        // Uses the cached answer when there is one; otherwise locked_by() fills the cache, and its
        // "not_locked" error (or any DSWebException) is reported as false.
        if (lockedByIsKnown)
            return cachedLockedBy != null;

        try
        {
 	    VDFObject lockedBy = locked_by();
            return ((lockedBy != null ));
        }
        catch (VDFEvaluateException e)
        {
           return false;
        }
        catch (DSWebException e)
        {
          return false;
        }
    }

    /**
     * The 'lock' verb.
     *
     * @exception DSException Thrown if unable to lock the document.
     */
    @Override
    public void lock()  throws DSException
    {
       // Locks only when the user may write the object and it is not already locked; in every
       // other case the call does nothing and reports nothing.
       if ( dsobject.canWriteLinked() && !((DSDocument)dsobject).isLocked() )
       {
          ((DSDocument)dsobject).lock();
       }
    }

    /**
     * Indicates whether or not this file is viewable in the client. This is only
     * applicable for files, not other types of objects.
     *
     * @return boolean indicating if the file can be viewed in the client.
     * @exception DSException An error occurred determining the mime type.
     */
    @Override
    public boolean is_viewable() throws DSException
    {

	// The first server MIME-type entry whose type equals the document's content type decides the
	// answer: viewable only if it both can and wants to produce HTML. A type not in the table
	// gives false.
	DSMimeType mimeTypes[] = (DSMimeType[])dssession.getServerProperty("mimeTypes");
	String mimeType = (( DSDocument )dsobject).getContentType();
	for (int iType = 0; iType < mimeTypes.length; ++iType)
	{
	    if (mimeTypes[iType].getType().equals(mimeType))
	    {
		return mimeTypes[iType].canMakeHtml() && mimeTypes[iType].wantHtml();
	    }
	}
	return false;
    }

    @Override
    public boolean mimetype_shows_in(Map args) throws DSException
    {
	String officeProduct = (String) args.get("product");
	return mimetype_shows_in(officeProduct);
    }

    /**
     * A null product gives false. Unlike is_viewable, the scan continues past matching types with
     * a different product, so the answer is true if any entry for this content type names exactly
     * this product (case-sensitive).
     */
    private boolean mimetype_shows_in(String officeProduct) throws DSException
    {
	if( officeProduct == null) return false;

	DSMimeType mimeTypes[] =
	    (DSMimeType[])dssession.getServerProperty("mimeTypes");
	String mimeType = (( DSDocument )dsobject).getContentType();
	for (int iType = 0; iType < mimeTypes.length; ++iType)
	{
	    if (mimeTypes[iType].getType().equals(mimeType))
	    {
		String products = mimeTypes[iType].getProduct();
		if ( products.equals(officeProduct ) )
		  return true;
	    }
	}
	return false;
    }

    /**
     * Indicates whether or not the document can be converted to the target type.
     */
    @Override
    public boolean is_convertable( Map args ) throws DSException
    {
        // The target comes from the "target" argument; a missing one gives false in the overload
        // below.
        String targetType = (String)args.get( "target" );
        return is_convertable( targetType );
    }

    /**
     * Indicates whether or not the document can be converted to the target type.
     */
    @Override
    public boolean is_convertable( String targetType ) throws DSException
    {
        try
        {
	        if( targetType == null ) return false;

            // Short aliases are accepted without regard to case: "html" means "text/html" and
            // "thumb" means "docushare/thumbnail"; any other value is passed to the server
            // unchanged.
            if( targetType.equalsIgnoreCase( "html" ) )
            {
                targetType = "text/html";
            }
            else if( targetType.equalsIgnoreCase( "thumb" ) )
            {
                targetType = "docushare/thumbnail";
            }

            return dssession.canConvert( ((DSDocument)dsobject).getContentType(), targetType );
        }
        catch( Exception _ex )
        {
          System.out.println("Document.is_convertable error message: " + _ex.getMessage() + "; in class: " + _ex.getClass().getName());
            return false;
        }
    }

    /**
     * Indicates whether or not the document is interact.
     */
    @Override
    public boolean is_interact() throws DSException
    {
        try
        {
            // A failure while reading the flag is treated as not interact.
            return (( DSDocument )dsobject).getIsInteract();
        }
        catch( Exception _ex )
        {
            return false;
        }
    }

    /**
     * Returns a boolean value indicating whether the document is a reducible
     * type. Used to determine whether to display a link to the "Attached Pages"
     * attribute.
     */
    @Override
    public boolean is_reducible()
    {
	return true;  // assume is reducible
    }

    /**
     * Preferred version shared by is_readable_preferred_version and preferred_version, fetched
     * without a select set; the title and published lookups below do not use it.
     */
    DSVersion version = null;

    @Override
    public boolean is_readable_preferred_version()
    {
        // Failures are swallowed, so false means either that there is no preferred version or that
        // it could not be read; the field stays null, so the next call tries again.
        try
        {
            if (version == null)
                version = ((DSDocument)dsobject).getPreferredVersion(null);
        }
        catch (Exception e) {}

        if (version != null)
            return true;
        else
            return false;
    }

    @Override
    public VDFObject preferred_version() throws DSWebException, DSException
    {
        // Reuses the cached version when present; with no preferred version, the error
        // "no_version" is raised.
        if (version == null)
            version = ((DSDocument)dsobject).getPreferredVersion(null);

        if ( version == null )
        {
          throw new VDFEvaluateException( "no_version");
        }

        VDFObject vdfobject = session.getVDFObject(version);
        // The external-server flag is copied onto the version wrapper so that its URLs also use
        // the archive path.
        if (isFromExternalServer()) vdfobject.setFromExternalServer(true);
        return vdfobject;
    }

    @Override
    public String preferred_version_title() throws DSWebException, DSException
    {
        try
        {
            // Only the title property is fetched; this local variable hides the cached field and
            // leaves it unchanged.
            DSVersion version = ((DSDocument)dsobject).getPreferredVersion(
                new DSSelectSet(new String[] { "title" }));

            if ( version == null )
            {
              throw new VDFEvaluateException( "no_published_version");
            }

            return version.getTitle();
        }
        catch ( DSException _ex )
        {
            // Error code 3 yields an empty string; any other error code is thrown again.
            if(_ex.errorCode == 3) {
                // Return empty string as <p:text> should not produce a text element if
                // the data is empty.
                return "";
            } else  {
                throw _ex;
            }
        }
    }

    @Override
    public VDFObject published_version() throws DSWebException, DSException
    {
        // Same lookup as the preferred version, but it is not cached and the error is
        // "no_published_version".
        DSVersion version = ((DSDocument)dsobject).getPreferredVersion(null);

        if ( version == null )
        {
          throw new VDFEvaluateException( "no_published_version");
        }

        return session.getVDFObject(version);
    }

    @Override
    public boolean has_published_version() throws DSException
    {
        // An empty select set is enough here, because only whether a version exists is checked.
        DSVersion version = ((DSDocument)dsobject).getPreferredVersion(new DSSelectSet());
        return ( version != null );
    }

    @Override
    public VDFArrayList versions() throws DSWebException, DSException
    {
        return versions(new HashMap());
    }

    @Override
    public VDFArrayList versions(Map args) throws DSWebException, DSException
    {
        // Return the list if it's already been retrieved.
        if (versionList != null)
            return versionList;

        // If the document is a draft, the version list is constructed from the
        // draftVersion link.  Else, it's constructed from the version link.

        // First, we construct the required SelectSet to send to the ds object:
        String linkTypeNeeded = ((DSDocument)dsobject).isDraft() ?
            "draftVersion" : "version";

		// select_set support for the version list
        String[] fallbackSelectProperties = {
            "title",
                "isInteract",
                "username",
                "first_name",
                "last_name",
                "rendition_type",
                "size",
                "create_date",
                "version_number",
                          "revision_comments",
                              "autoMovePreferredVersion",
                              };

		// A "select_set" argument names a property file whose property names replace the built-in
		// list below.
		String[] useTheseProperties = null;
		if ( args.get("select_set") != null ) {
			String selectSetFileName = (String)args.get("select_set");
			useTheseProperties = PropertyFileFactory.getInstance().getPropNames(selectSetFileName);
		}
		else //fall back to default
		{
			useTheseProperties = fallbackSelectProperties;
		}

        // The same property names are requested for the parent document, the rendition and the
        // owner of every version.
        DSSelectSet docPropsForVersionParent = new DSSelectSet( useTheseProperties );
        DSCompoundSelectSet docCSS = new DSCompoundSelectSet(  docPropsForVersionParent, false, false,false,null, null);
        DSCompoundSelectSet userCSS = new DSCompoundSelectSet( new DSSelectSet(useTheseProperties), false, false,false,null, null);
        DSCompoundSelectSet renditionCSS = new DSCompoundSelectSet( new DSSelectSet(useTheseProperties), false, false,false,null, null);

        // From each version, both the version and draftVersion links back to the parent are
        // followed.
        DSSelectLinkInfo versionsParentInfo = new DSSelectLinkInfo ( new String[] { "version", "draftVersion" }, false, docCSS );
        DSSelectLinkInfo versionsRenditionInfo =   new DSSelectLinkInfo( new String[] {"preferredRendition", "rendition"}, 1, renditionCSS);
        DSSelectLinkInfo versionsOwnerInfo = new DSSelectLinkInfo(new String[]{"owner"}, 1,  userCSS);
        // Counts of preferredVersion and draftVersion source links are requested for each version.
        DSSelectLinkCountInfo preferredSourceLinkCount = new DSSelectLinkCountInfo("preferredVersion", true, false);
        DSSelectLinkCountInfo draftSourceLinkCount = new DSSelectLinkCountInfo("draftVersion", true, false);
        // The version set and the preferred-version set are built the same way, so both kinds of
        // link bring back the same data.
        DSCompoundSelectSet versionCSS = new DSCompoundSelectSet( useTheseProperties, true, true,  false,
            new DSSelectLinkInfo[] {versionsRenditionInfo, versionsOwnerInfo, versionsParentInfo}, new DSSelectLinkCountInfo[] {preferredSourceLinkCount, draftSourceLinkCount} );
        DSCompoundSelectSet preferredVersionCSS = new DSCompoundSelectSet(  useTheseProperties, true, true,  false,
            new DSSelectLinkInfo[] {versionsRenditionInfo, versionsOwnerInfo,  versionsParentInfo}, new DSSelectLinkCountInfo[] {preferredSourceLinkCount, draftSourceLinkCount} );
        DSSelectLinkInfo linkInfoPreferredInfo = new DSSelectLinkInfo( new String[] { "preferredVersion" }, 1, preferredVersionCSS );
        DSSelectLinkInfo linkDestInfo = new DSSelectLinkInfo( new String[] { linkTypeNeeded }, 1, versionCSS );
        // The top-level set follows the version link type chosen above plus the preferredVersion
        // link.
        DSCompoundSelectSet css = new DSCompoundSelectSet(  useTheseProperties, false, false,  false, new DSSelectLinkInfo[] {linkDestInfo, linkInfoPreferredInfo}, null );
        // Replaces the wrapped object with a copy fetched with all this link data; getVersions
        // below then reads it, and every later method on this wrapper uses the new copy.
        dsobject = (DSDocument)dssession.getObject( dsobject.getHandle(), css );

        DSObjectIterator iterator = ((DSDocument)dsobject).getVersions(null);
        // The versions are ordered with a create_date comparator, and the list is stored for later
        // calls.
        versionList = createList(iterator, new VDFObjectImpl.PropComparator("create_date",1));

        return versionList;
    }

    @Override
    public int num_versions() throws DSException
    {
        // Asks the server for the count each time, independent of the cached version list.
        return ((DSDocument)dsobject).getVersionCount();
    }

    @Override
    public boolean has_size()
    {
        return true;
    }

    private String getFileName() throws DSException, DSWebException
    {
        // Error code 3 becomes a "not_found_file" info error carrying the handle; any other
        // DSException is turned into an empty name, which getExtension then treats as having no
        // extension.
        try {
            return ( ( DSDocument )dsobject ).getOriginalFileName();
        } catch(DSException dse) {
            if(dse.getErrorCode() == 3) {
                throw new DSWebInfoException("not_found_file", dsobject.getHandle().toString());
            } else {
                // Return empty rather than throw an exception
                return "";
            }
        }
    }

    /*
     * Returns the document abstract, or an empty string if it is not set
     * or cannot be read.
     */
    @Override
    public String abstract_string() throws DSException
           {
        try {
            String str = ((DSDocument)dsobject).getAbstract();
                if(str == null) return "";
                return str;
            }
            catch ( DSException _ex) {
                return "";
            }
        }

    /*
     * Returns the routing info HTML for all workflow jobs of this document.
     */
    @Override
    public String routing_info(Map args) throws DSException
    {
        // Loads every workflow job of this document by handle string and session locale, then
        // renders them with the overload below.
        Locale locale = session.getLocale();
        DSRouting routingSlipProcessor =  new DSRouting();
        if (routingSlipProcessor == null)
        {
            return (String)args.get("if_none");
        }

        try
        {
            ArrayList allWFInfoForDocument = routingSlipProcessor.getWorkFlowAllJobsForDocument(dsobject.getHandle().toString(), locale);
            String htmlstr = routing_info(args, allWFInfoForDocument);
            return htmlstr;
        }
        catch(RemoteException r)
        {
            throw new DSException(28, r);
        }
    }

    /*
     * Builds the routing info HTML table from the given workflow job infos.
     */
    @Override
    public String routing_info(Map args, ArrayList allWFInfoForDocument) throws DSException
    {
        Locale locale = session.getLocale();
        StringBuffer buf = new StringBuffer();
        // With no jobs, the "if_none" argument is returned, which is null if the caller did not
        // supply it.
        if (allWFInfoForDocument.size() == 0)
        {
          return  (String)args.get("if_none");
        }
        // The base URL is put in front of image paths and passed to openTaskWindow.
        String base = ConfigManager.getInstance().getDSConfig().getUrlAmberBase();

        buf.append("<table class='colltable_props' cellspacing='0'>\n");

        // Header row: a blank 16x16 spacer for the icon column, then description, owner, status
        // and date labels taken from args.
        buf.append("<tr>");
        buf.append("<th class='nospace'><img src='");
        buf.append(base);
        buf.append("images/spacer.gif' border='0' width='16' height='16' alt='' /></th>\n");

        buf.append("<th class='name'>");
        buf.append((String)args.get("description"));
        buf.append("</th>\n");

        buf.append("<th>");
        buf.append((String)args.get("owner"));
        buf.append("</th>\n");

        buf.append("<th>");
        buf.append((String)args.get("status"));
        buf.append("</th>\n");

        buf.append("<th>");
        buf.append((String)args.get("date"));
        buf.append("</th>\n");
        buf.append("</tr>\n");

        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        String route = dsconfig.getMessage("routing_route", locale);
        // Attributes for the routing icon rendered by session.img; the localized "routing_route"
        // message is used as both alt and title.
        Map imgMap = new HashMap();
        imgMap.put("border", "0");
        imgMap.put("alt", route);
        imgMap.put("title", route);
        imgMap.put("width","30");
        imgMap.put("height","30");
        imgMap.put("src","images/action_routing.svg");
        
        DateFormat dateFormat = null;
            String format = session.getDateTimeStringFormat("date_short_2");
        // A null or empty pattern, or one starting with "date", falls back to the locale's short
        // date format; any other value is used as a SimpleDateFormat pattern.
        if (format == null || format.startsWith("date") || format.length() == 0) {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        }
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(format, locale);
        }

        boolean isFirst = true;

        for (Iterator it = allWFInfoForDocument.iterator(); it.hasNext(); )
        {
            // Each job is a map with subject, routingStatus, creationDate, ownerName, reportUrlStr
            // and an optional overDue.
            HashMap infoMap  = (HashMap)it.next();
            String subject = (String)infoMap.get("subject");
            String routingStatus = (String)infoMap.get("routingStatus");
            Date creationDate = (Date)infoMap.get("creationDate");
            String dateStr = dateFormat.format(creationDate);
            String ownerName = (String)infoMap.get("ownerName");
            String reportUrlStr = (String)infoMap.get("reportUrlStr");

            buf.append("<tr>");

            buf.append("<td class='icon'>");
            // Both the icon and the subject link open the job report through openTaskWindow(base,
            // escaped report URL).
            buf.append("<a href=\"");
            buf.append( "javascript:openTaskWindow('");
            buf.append(base);
            buf.append("','");
            buf.append(AmberUtility.escapeValue(reportUrlStr));
            buf.append("');\"");
            buf.append(" class='VariableWidth9URL'>");
            // If rendering the configured icon fails, a plain img tag pointing to the same routing
            // image is written instead.
            try
            {
                buf.append(session.img(imgMap));
            }
            catch (Exception e)
            {
                buf.append("<img src='");
                buf.append(base);
                buf.append("images/action_routing.svg' alt='Route' border='0'>");
            }
            buf.append("</a>");
            buf.append("</td>\n");

            buf.append("<td class='name'>");
            buf.append("<a href=\"");
            buf.append( "javascript:openTaskWindow('");
            buf.append(base);
            buf.append("','");
            buf.append(AmberUtility.escapeValue(reportUrlStr));
            buf.append("');\"");
            buf.append(" class='taskWindowReport'>");
            // The subject is passed through xss_safe_value, and an empty result is shown as "-".
            subject  = AmberUtility.xss_safe_value(subject);
            subject  = subject.length() == 0 ? "-" : subject;
            buf.append(subject);
            buf.append("</a>");
            String overDue = (String)infoMap.get("overDue");
            // The overdue note, when present, follows the subject in parentheses after a
            // non-breaking space.
            if (overDue != null)
            {
                buf.append("<span class='overdueRoutingSlip'>&#160;(");
                buf.append(AmberUtility.xss_safe_value(overDue));
                buf.append(")</span>");
            }
            buf.append("</td>\n");

            // Owner and date cells wrap their text in non-breaking spaces and disable wrapping.
            buf.append("<td>");
            buf.append("<span style='white-space:nowrap'>&#160;");
            buf.append(AmberUtility.xss_safe_value(ownerName));
            buf.append("&#160;</span>");
            buf.append("</td>\n");

            buf.append("<td>");
            buf.append(AmberUtility.xss_safe_value(routingStatus));
            buf.append("</td>\n");

            buf.append("<td class='graytext'>");
            buf.append("<span style='white-space:nowrap'>&#160;");
            buf.append(dateStr);
            buf.append("&#160;</span>");
            buf.append("</td>\n");

            buf.append("</tr>\n");
        }

        buf.append("</table>\n");
        String x = buf.toString();

        return x;
    }

    @Override
    public void addCachedIsDraft(boolean _isDraft) throws DSException
    {
        // Lets a caller that already knows the draft state preset it, so isDraft() skips the
        // server lookup.
        this.cachedIsDraft = _isDraft;
        this.isSet_CachedIsDraft = true;
    }

    @Override
    public boolean isDraft() throws DSException
    {
        if (isSet_CachedIsDraft) return cachedIsDraft;
        // A document counts as a draft when at least one draftContainment link points to it; the
        // answer is worked out once and then cached.
        boolean isDraft = dsobject.getSourceCount("draftContainment", false) > 0;
        addCachedIsDraft(isDraft);
        return isDraft;
    }

    /*
     * Returns the content of the preferred version, taken from the
     * get_content method of that version.
     */
    @Override
    public String get_content() throws DSException, DSWebException
    {
        // The preferred version is fetched with its title only, and its content comes from its own
        // VDFVersion wrapper.
        DSVersion thisVer = ((DSDocument)dsobject).getPreferredVersion( new DSSelectSet("title") );
        VDFVersion thisVDFVer = (VDFVersion)session.getVDFObject( thisVer );
        return thisVDFVer.get_content();
    }

    /*
     * Returns the content of the preferred version, taken from the
     * get_content method of that version.
     */
    public String get_content_from_xml_xslt() throws DSException, DSWebException
    {
        // Same steps and result as get_content().
        DSVersion thisVer = ((DSDocument)dsobject).getPreferredVersion( new DSSelectSet("title") );
        VDFVersion thisVDFVer = (VDFVersion)session.getVDFObject( thisVer );
        return thisVDFVer.get_content();
    }

    @Override
    public boolean isAutoMovePreferredVersion() throws DSException, DSWebException
    {
        boolean auto = ((DSDocument)dsobject).getAutoMovePreferredVersion();
        return auto;
    }

    @Override
    public boolean allow_versions() throws DSException, DSWebException
    {
        return ((DSDocument)dsobject).getCanAddVersions();
    }
    
    private String getLeftPartUrl() throws DSException
    {
        // get from request
        if (vdfConfig == null)
        {
            vdfConfig = new VDFConfigImpl(session);
        }
        
        String protocol = vdfConfig.http_protocol();
        String host_name = vdfConfig.host_name();
        int port = vdfConfig.http_port();
        
        String server = session.getHttpRequest().getServerName();
        String requestURI = session.getHttpRequest().getRequestURI();
        
        String domain = session.getHttpRequest().getRequestURL().toString();
        String tString = domain.substring(0, domain.indexOf(requestURI));

        // If that leaves nothing, the origin is rebuilt from config as protocol "://" host ":"
        // port, where the host is the request's server name or, if that is empty, the configured
        // host name.
        if (tString == null || tString.isEmpty()) 
        {
            // fallback from config
            tString =  protocol + "://" +
                       ((server == null || server.isEmpty()) ? host_name : server) + ":" + String.valueOf(port);
        }

        return tString;
    }
    
    private String getUri() throws DSWebOfficeException
    {
    	String handle = dsobject.getHandle().toString();
    	
    	if (vdfConfig == null)
        {
            vdfConfig = new VDFConfigImpl(session);
        }
    	
        try
        {

            // The origin is worked out once per wrapper and reused by both office URL methods.
            if (origin == null)
            {
                origin = getLeftPartUrl();
            }

            String fn = getFileName();
            // The file name is URI-encoded through the web request; the URL is origin + WebDAV
            // base + handle + "/" + encoded name, or ends at the handle when there is no name.
            String filename = fn != null ? session.getWebRequest().uri_encode(getFileName()) : null; 

            // origin, then the WebDAV base, then the handle and the file name
            String urlStr = (filename != null) ?
                    origin +
                    vdfConfig.getUrlWebdavBase() +
                                           handle + "/" +
                                               filename :
                                                   origin +
                    vdfConfig.getUrlWebdavBase() +
                                                   handle;
            
            return urlStr;
        }
        catch (DSException e)
        {
            throw new DSWebOfficeException(e.getMessage(), e.getCause());
        }
        catch (DSWebException e)
        {
            throw new DSWebOfficeException(e.getMessage(), e.getCause());
        }
    }
    
    /*
     * Builds a WebDAV view URL for the document based on its mime type.
     * Returns an empty string unless the client is on Windows, the user has not
     * opted out, title office integration is enabled and an office product
     * shows the mime type.
     */
    @Override
    public String title_url_show_in_office() throws DSWebOfficeException
    {
        String url = "";
        try
        {
	    if (vdfConfig == null)
            {
		vdfConfig = new VDFConfigImpl(session);
	    }

	    // The user agent is lowercased and stored, so the "win" test matches any case.
	    if (userAgent == null)
	    {
	      userAgent =  session.getUserAgent().toLowerCase();
	    }
	    if (userAgent.indexOf("win") < 0)
	    {
	        return url;
	    }

            if (loginUser==null)
            {
                loginUser = session.loginUser();
            }
            if (loginUser.opt_out_office_integration())
            {
                return url;
            }

	    if (!vdfConfig.enable_title_office_integration())
	    {
	      return url;
	    }

            String prefix = "";
            // Word is tried first, then Excel, then PowerPoint, and the first product that shows
            // the MIME type supplies the view prefix; with no match the prefix stays empty and ""
            // is returned.
            if( mimetype_shows_in( "word"))
            {
		prefix = vdfConfig.webdav_prefix_view_ms_word();
            }
            else if (mimetype_shows_in( "excel"))
            {
        	prefix = vdfConfig.webdav_prefix_view_ms_excel();
            }
            else if( mimetype_shows_in( "powerpoint"))
            {
        	prefix = vdfConfig.webdav_prefix_view_ms_powerpoint();
            }

            if (!prefix.isEmpty())
            {
        	url = prefix + getUri();        
            }
            return url;

        }
        catch (DSException e)
        {
            throw new DSWebOfficeException(e);
        }
        catch (DSWebException e)
        {
            throw new DSWebOfficeException(e);
        }
    }
    
    @Override
    public String checkout_url_show_in_office() throws DSWebOfficeException
    {
        String url = "";
        try
        {

	    // The required features are sent as one comma-separated string,
	    // "windows_only,not_fx_market,not_opt_out,checkout_enabled,valid_auth_type", and the
	    // session decides whether they all hold.
	    StringBuffer officeFeatures = new StringBuffer();
	    officeFeatures.append("windows_only").append(",");
	    officeFeatures.append("not_fx_market").append(",");
	    officeFeatures.append("not_opt_out").append(",");
	    officeFeatures.append("checkout_enabled").append(",");
	    officeFeatures.append("valid_auth_type");
	    Map<String, String> map = new HashMap<String, String>();
	    map.put("features", officeFeatures.toString());
	    if (!session.enableOfficeIntegration(map))
	    {
		return url;
	    }

            String prefix = "";
            if (vdfConfig == null)
            {
        	vdfConfig = new VDFConfigImpl(session);     
            }
            
            // Same product order as title_url_show_in_office, but with the edit prefixes, so the
            // URL opens the document for editing.
            if( mimetype_shows_in( "word"))
            {
		prefix = vdfConfig.webdav_prefix_edit_ms_word();
            }
            else if (mimetype_shows_in( "excel"))
            {
        	prefix = vdfConfig.webdav_prefix_edit_ms_excel();
            }
            else if( mimetype_shows_in( "powerpoint"))
            {
        	prefix = vdfConfig.webdav_prefix_edit_ms_powerpoint();
            }

            // The URL is edit prefix + origin + WebDAV base + handle + "/" + encoded file name;
            // with no prefix, "" is returned.
            if (!prefix.isEmpty())
            {
        	url = prefix + getUri();        
        	System.out.println("checkout webdav url=" + url);
            }
            
            return url;

        }
        catch (DSException e)
        {
            throw new DSWebOfficeException(e);
        }
        catch (DSWebException e)
        {
            throw new DSWebOfficeException(e);
        }
    }


}
