package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Signs out: ends the session, its data, credential and cookie, then shows the Login page.
 */
public class Logout implements WebCommand {

    public void run(WebRequest request) throws DSWebException, DSException {
        request.logout();
        request.redirectTo("Login", new String[0]);
    }
}
