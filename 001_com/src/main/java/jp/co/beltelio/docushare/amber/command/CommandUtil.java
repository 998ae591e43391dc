package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSChangePasswordSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebAuthenticationException;
import jp.co.beltelio.docushare.amber.DSWebAuthorizationException;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebOfficeAuthenticationException;
import jp.co.beltelio.docushare.amber.DSWebOfficeAuthorizationException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFUserImpl;

public class CommandUtil {
    private static boolean debugOut = true;
 /**
     * Check if value is unique:
     * operate checks on group, collection, workspace and then all users
     */
public static boolean isUnique(
        DSSession dssession,
        String propName,
        Object pval)
        throws DSException {
    String tmp = "";
        
    DSObjectIterator iter = null;
   
    if(((String)pval).length() == 0) {
        return true;
    }

    try {
        tmp = "***group***";
        try {
            iter = dssession.instances("Group", DSSelectSet.NO_PROPERTIES,
                    propName, (String) pval);
        } catch(DSException dexp) {
            System.out.println("*AR8919**isUnique()group." +
                    propName + " caught " + dexp.toString());
        }

        if (iter != null && iter.size() > 0)
            return false;

        tmp = "***collection***";
        try {

            iter =
            dssession.instances(
                "Collection",
                DSSelectSet.NO_PROPERTIES,
                propName,
                (String) pval);
        }catch( DSException dexp ) {
            System.out.println("isUnique() collection." +
                    propName + " caught " + dexp.toString() );
        }
        if (iter.size() > 0) {
            return false;
        }

        tmp = "***workspace***";
        try {
            iter =
            dssession.instances(
                "Workspace",
                DSSelectSet.NO_PROPERTIES,
               propName,
               (String) pval);
        }catch( DSException dexp ) {
            System.out.println("isUnique() workspace."+
                    propName + " caught " + dexp.toString() );
        }
        if (iter.size() > 0) {
            return false;
        }

        tmp = "***user***";
        try {
            iter = dssession.instances("User",DSSelectSet.NO_PROPERTIES,
                        "username", (String) pval);
        }catch( DSException dexp ) {
                System.out.println("*AR8919**isUnique() user.username caught "+
                    dexp.toString() );
        }
        if (iter != null && iter.size() > 0)
            return false;
        return true;
    } catch (Exception exp) {
        throw new DSException(4);
    }
}
 /**
     * Input should not contain spaces or these characters @|<>()`'"
     * (nor !#* when subset is true).
     * returns true for parameters of zero length.
     */
public static boolean isValidEmailForm(Object email, boolean subset) {
    String emailString = (String) email;
    if (emailString.length() == 0)
        return true;

    if (emailString.indexOf(" ") >= 0)
        return false;
    if (emailString.indexOf("@") >= 0)
        return false;
    if (emailString.indexOf("|") >= 0)
        return false;
    if (emailString.indexOf(">") >= 0)
        return false;
    if (emailString.indexOf("<") >= 0)
        return false;
    if (emailString.indexOf("(") >= 0)
        return false;
    if (emailString.indexOf(")") >= 0)
        return false;
    if (emailString.indexOf("`") >= 0)
        return false;
    if (emailString.indexOf("'") >= 0)
        return false;
    if (emailString.indexOf("\"") >= 0)
        return false;
    if (subset) {
        if (emailString.indexOf("!") >= 0)
            return false;
        if (emailString.indexOf("#") >= 0)
            return false;
        if (emailString.indexOf("*") >= 0)
            return false;
    }
        
    try{    
        new InternetAddress(emailString) ;
            
     }catch(AddressException ae) {
            System.out.println("+++inside CommandUtil.isValidEmailForm() " +
                        "caught AddressException, "+emailString);
            return false;
     }
     return true;
}

/**
 * Get the password from the request.
 * If not found, decode it using the challenge token
 * and the encoded password.
 * @param request the WebRequest
 * @param parameterName the parameter name for plain text passwords
 * @param responseParameterName the parameter name for encoded passwords
 * @return String the decoded plain text password
 */
public static String decodePassword(WebRequest request, 
                     String parameterName, String responseParameterName) {     
    //  plain text password 
    String value = request.getParameter(parameterName);
    
    if (value == null || value.equals("")) {
        // decode password
        String challenge = request.getParameter("login_token");
        String response  = request.getParameter(responseParameterName);
        
        
        if (challenge != null && !challenge.equals("") &&
            response != null && !response.equals("")) {
                value = decodeChallengeResponse(challenge, response);
                
        }
    }
    return value;
}

/**
 * Decodes the response given the challenge (aka token).
 * @param challengeEncoded the challenge text message
 * @param responseEncoded the response as a hex-encoded string
 * @return String the decoded plain text response
 */
public static String decodeChallengeResponse(String challengeEncoded,
                                             String responseEncoded) {
    try {
        byte[] rbytes = toByteArrayPacked(responseEncoded);
        byte[] cbytes = challengeEncoded.getBytes("iso-8859-1");
        for (int i = 0; i < rbytes.length; i++) {
            rbytes[i] ^= (byte) cbytes[i % cbytes.length];
        }
        return new String(rbytes, "UTF-16");
    } catch (UnsupportedEncodingException ex) {
        throw new RuntimeException("Can't happen: UTF-16", ex);
    }
}

/**
 * Get the byte for the first two hex digits, high nibble first.
 * <br>Example: FF decodes to 0xff
 * @param hex a hex encoded string
 * @return byte the converted byte
 */
 public static byte hex2byte(StringBuffer hex) {
     int high = Integer.parseInt(hex.substring(0, 1), 16);
     int low = Integer.parseInt(hex.substring(1, 2), 16);
     Integer i = new Integer(((high & 0xF) << 4) | (low & 0xF));
     return i.byteValue();
 }
 
 /**
  * Convert a hex-encoded string to a byte array.
  * @param hexStr the string of text representing the hex-encoded bytes
  * @return byte[] the array of bytes that the hex text represents
  */
public static byte[] toByteArrayPacked(String hexStr) {
    int n = hexStr.length() / 2 ;
    byte[] bytes = new byte[n];

    if (bytes.length == 0) {
        return bytes;
    } else {
        int k = 0;
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = hex2byte(new StringBuffer(hexStr.substring(k, k + 2)));
            k += 2;
        }
        return bytes;
    }
}

    /**
     * Returns true when the url points to another site, that is, it is
     * absolute or scheme-relative and does not start with the command base.
     */
    private static boolean isOffSiteUrl(WebRequest request, String url) {
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")
                || url.startsWith("//") || url.startsWith("/\\")) {
            String base = request.getCommandBase();
            return base == null || base.equals("") || !url.startsWith(base);
        }
        return false;
    }

    /**
     * Login method
    *
    * @param request
    * @param username (String) the user name
    * @param domain (String) the domain name
    * @param password (String) the password
    * @param doRedirect (boolean) specify false to not redirect
    * @exception DSWebException
    * @exception DSException
    */
    public static void login(
        WebRequest request,
        String username,
        String domain,
        String password,
        boolean doRedirect)
        throws DSWebException, DSException {
      HTTPServletDSSessionAuthData authData = null;
      String bookmark = request.getBookmark();
      
      // Check if we should use the referring url for the new bookmark
      if (bookmark != null && bookmark.endsWith("/AcceptCookie")){
          String landing_url = request.getHttpRequest().getHeader("Referer");
          if (landing_url != null){
              String base_url = request.getCommandBase();
              if (base_url != null){
                  int index = landing_url.indexOf(base_url);
                  if (index != -1) {
                      int base_length = base_url.length();
                      if (index + base_length <= landing_url.length()){
                          bookmark = landing_url.substring (index + base_length);
                      }
                  }
              }
          }
      }
      
      String override_bookmark = request.getParameter("bookmark");
      if (override_bookmark != null && !override_bookmark.equals("")
              && !isOffSiteUrl(request, override_bookmark)) {
          bookmark = override_bookmark;
      }
      
      override_bookmark = request.getRedirectRelativeUrl();
      if (override_bookmark != null && !override_bookmark.equals("")
              && !isOffSiteUrl(request, override_bookmark)) {
          bookmark = override_bookmark;
      }
      
      if (bookmark != null && bookmark.contains("ChangeExpiredPassword")) {
          bookmark = "HomePage";
      }
      
      

      String redirect = request.getParameter("DocushareRedirectUrl");
      if (redirect == null) {
          redirect = request.getRedirectUrl();
      }
      if (redirect != null && isOffSiteUrl(request, redirect)) {
          redirect = null;
      }
      if (redirect != null && redirect.contains("ChangeExpiredPassword")) {
          redirect = "HomePage";
      }

      if (username == null || username.equals("")) {
          throw new DSWebIncompleteException("username");
      }
      if (password == null || password.equals("")) {
          throw new DSWebIncompleteException("password");
      }
      boolean isPersistent = false;
      String keep = request.getParameter("keep");
      if (keep != null){
          isPersistent = true;
      }

      try{
          authData = request.login (domain, username, password, isPersistent);
      }catch(DSWebException e){

          //  If login fails, preserve redirect and bookmark urls for next try
          //  but not the post data

          if( redirect != null && redirect.charAt(0) == '/' ) {
              request.setRedirectUrl (redirect);
          }else if(bookmark != null){
              request.setRedirectRelativeUrl (bookmark);
          }
          
          //  The redirect or bookmark contains "filepicker", so this is an
          //  office attach operation: rethrow as the matching office exception.
          if (( redirect != null && redirect.contains("filepicker")) ||
              ( bookmark != null && bookmark.contains("filepicker"))) {
              if (e instanceof DSWebAuthenticationException){
                  throw new DSWebOfficeAuthenticationException(e.getMessage(), e.getCause());
              }
              else if (e instanceof DSWebAuthorizationException){
                  throw new DSWebOfficeAuthorizationException(e.getMessage(), e.getCause());
              }
              else {
                  throw new DSWebOfficeException(e.getMessage(), e.getCause());
              }
          }
          // normal case, just re-throw dsweb expt
          throw e;
      }



      
      if (authData != null && authData.getSession() != null && 
              authData.getSession() instanceof DSChangePasswordSession) { 
          // Password expired: preserve redirect and bookmark urls for after the change
          if (redirect != null && redirect.charAt(0) == '/') {
              request.setRedirectUrl(redirect);
          } else if (bookmark != null) {
              request.setRedirectRelativeUrl(bookmark);
          }

          DSChangePasswordSession cpSession = request.getAdminSession().getServer().createChangePasswordSession(domain, username,
                  password);

          request.redirectTo("ChangeExpiredPassword",cpSession.getLoginPrincipal().getHandle().toExternalForm());
          cpSession.close();
      }
      else { 

      // Redirect only when the caller asked for it
      if (authData != null && doRedirect){

          boolean doSpaces = false; 
          String  homeSpace = ""; 

          DSConfig dsConfig = ConfigManager.getInstance().getDSConfig(); 

          // set the defaults and determine doSpaces

          DSSession dssession = authData.getSession();
          VDFSession vdfSession = new VDFSession(dssession, null);
          vdfSession.setWebRequest(request);
          VDFUserImpl vdfUser = (VDFUserImpl) vdfSession.loginUser();
          String homepage = vdfUser.get_homepage_url();
       
          if( bookmark == null || ( homepage != null && bookmark.compareTo(  "/HomePage" ) == 0 ) ) {
              if( homepage != null ) {
                  bookmark = homepage;
              }else{
                  String whichHomePage = dsConfig.getHomePage(dssession);
                  if ( "myDS".equals( whichHomePage ) ) {
                      bookmark = "MyHomePage";
                  } else if (
                  	( "quickSearch".equals( whichHomePage ) ) &&
                	dssession.getServer().isLicensed(74L) ) {
                      bookmark = "QuickSearchHome";
                  } else {
                      bookmark = "ClassicHome";
                  }
                  homeSpace = vdfUser.getHomeSpace();
                  doSpaces = !homeSpace.equals( " " );
              }
          }

          if( redirect != null && redirect.charAt(0) == '/' ) {
              request.sendRedirect (redirect);
          } else {
              // override bookmark for other login pages
              if( ( bookmark != null )
                  && (( bookmark.indexOf("earch" ) == -1)
                  || (bookmark.indexOf("About") == -1)
                  || (bookmark.indexOf("ogin") == -1)
                  || (bookmark.indexOf("ChangeExpiredPassword") == -1)))
                {
                  if( !( bookmark.startsWith("http://" ) ||
                         bookmark.startsWith("https://" ) ) ) {
                      try {
                          if( bookmark != null && bookmark.startsWith("/") ) {
                              bookmark = bookmark.substring( 1, bookmark.length() );
                          }
                      } catch( Exception e ) {
                      }
                     if( doSpaces ) {
                          request.sendRedirect (request.getCommandBase( homeSpace ) + bookmark );
                      } else {
                          // in special cases, bookmark already contains command base url
                          if (bookmark.startsWith(request.getCommandBase())) {
                              request.sendRedirect(bookmark);
                          } else {
                              request.sendRedirect(request.getCommandBase() + bookmark);
                          }
                      }
                  } else {
                      request.sendRedirect (bookmark);
                  }
              } else {
                  request.sendRedirect(null);
              }
          }
      }
      }
    }
}
