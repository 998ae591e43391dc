package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Signs in with the posted user name, password and domain, then goes on to the bookmarked or
 * home page (CommandUtil.login).
 */
public class ApplyLogin implements WebCommand {

    public void run(WebRequest request) throws DSWebException, DSException {
        String domain = request.getParameter("domain");
        CommandUtil.login(request, request.getParameter("username"),
            domain == null || domain.length() == 0 ? "Local" : domain,
            request.getParameter("password"), true);
    }
}
