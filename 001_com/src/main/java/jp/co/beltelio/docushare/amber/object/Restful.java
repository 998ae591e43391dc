package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

/**
 * A view object that gives resources of its object as XML documents (e.g. "/properties").
 */
public interface Restful {

    public Document get(String resource) throws DSWebException, DSException;
}
