package jp.co.beltelio.docushare.webdav;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A method of the XML clients (e.g. PROPFIND), run on a session with the path's arguments. */
public abstract class Method {

    public abstract void run(HttpServletRequest request, HttpServletResponse response,
            DSSession dssession, String[] args) throws DSWebdavException, DSException, IOException;
}
