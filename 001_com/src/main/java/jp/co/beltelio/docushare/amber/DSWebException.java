package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.amber.util.MessageDB;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An error of a web request, shown on an error page or sent as an XML error.
 * Its text is the web message "error.&lt;class name&gt;" with the message as {0}.
 */
public class DSWebException extends Exception {

    /** the cause of this error, if any */
    public Throwable detail;

    public DSWebException() {
    }

    public DSWebException(String message) {
        super(message);
    }

    public DSWebException(Throwable detail) {
        this(detail == null ? null : detail.getMessage(), detail);
    }

    public DSWebException(String message, Throwable detail) {
        super(message, detail);
        this.detail = detail;
    }

    public Throwable getDetail() {
        return detail;
    }

    /**
     * Return the name of the template that shows this error.
     */
    public String getErrorPageName() {
        return "Error";
    }

    /**
     * Return the key of this error's text in the web messages.
     */
    protected String getMessageKey() {
        return "error." + getClass().getSimpleName();
    }

    /**
     * Return the arguments of this error's text.
     */
    protected Object[] getMessageArgs() {
        return new Object[] { getMessage() == null ? "" : getMessage() };
    }

    /**
     * Return the text of this error in the given locale.
     */
    public String getLocalizedMessage(Locale locale) {
        return MessageDB.get(getMessageKey(), getMessageArgs(), locale);
    }

    /**
     * Return the values that the error page shows: the error's name and text.
     */
    public Map getParameterMap(Locale locale) {
        Map map = new HashMap();
        map.put("error", getClass().getSimpleName());
        map.put("message", getLocalizedMessage(locale));
        return map;
    }
}
