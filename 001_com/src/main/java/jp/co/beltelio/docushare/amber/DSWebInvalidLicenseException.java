package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/** The server's licence does not allow what was asked. */
public class DSWebInvalidLicenseException extends DSWebException {

    private String localizedMessage;

    public DSWebInvalidLicenseException(String message, Throwable detail) {
        super(message, detail);
    }

    /**
     * @param localizedMessage the text shown to the user, if not empty
     */
    public DSWebInvalidLicenseException(String message, String localizedMessage, Throwable detail) {
        super(message, detail);
        this.localizedMessage = localizedMessage;
    }

    public String getLocalizedMessage(Locale locale) {
        if (localizedMessage != null && localizedMessage.length() > 0) {
            return localizedMessage;
        }
        return super.getLocalizedMessage(locale);
    }
}
