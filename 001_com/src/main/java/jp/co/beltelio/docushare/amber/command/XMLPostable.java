package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.XMLWebRequest;

import org.jdom.Document;

/** A command that also takes an XML post and answers with an XML document. */
public interface XMLPostable {

    public Document xmlPost(XMLWebRequest request) throws DSWebException, DSException;
}
