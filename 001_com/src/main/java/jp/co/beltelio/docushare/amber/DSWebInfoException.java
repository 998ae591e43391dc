package jp.co.beltelio.docushare.amber;

import java.util.Locale;
import java.util.Map;

/**
 * An error told to the user by its key; its text is the web message "info.detail.&lt;key&gt;"
 * with the given arguments.
 */
public class DSWebInfoException extends DSWebException {

    private Object[] args;

    public DSWebInfoException(String key, Object... args) {
        super(key);
        this.args = args;
    }

    protected String getMessageKey() {
        return "info.detail." + getMessage();
    }

    protected Object[] getMessageArgs() {
        return args;
    }

    public Map getParameterMap(Locale locale) {
        Map map = super.getParameterMap(locale);
        map.put("key", getMessage());
        return map;
    }
}
