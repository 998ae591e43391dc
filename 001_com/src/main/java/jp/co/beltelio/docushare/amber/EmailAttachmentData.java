package jp.co.beltelio.docushare.amber;

import java.io.Serializable;
import java.util.List;

/** The filing mode chosen for a mail message and the handles it files (message, attachments). */
public class EmailAttachmentData implements Serializable {

    private final String mMode;
    private final List mHandles;

    public EmailAttachmentData(String mode, List handles) {
        mMode = mode;
        mHandles = handles;
    }

    public String getMode() {
        return mMode;
    }

    public List getHandles() {
        return mHandles;
    }
}
