package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/** A command of the web app, run by the servlet for the request's command name. */
public interface WebCommand {

    public void run(WebRequest request) throws DSWebException, DSException;
}
