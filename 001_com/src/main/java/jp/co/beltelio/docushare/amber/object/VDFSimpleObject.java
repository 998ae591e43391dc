package jp.co.beltelio.docushare.amber.object;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named values that a command gives the page it forwards to.
 */
public class VDFSimpleObject {

    private final Map values;

    public VDFSimpleObject() {
        this(new HashMap());
    }

    public VDFSimpleObject(Map values) {
        this.values = values;
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }

    /**
     * Returns the value named by "key".
     */
    public Object get(Map args) {
        return values.get(args.get("key"));
    }

    /**
     * Returns the values as name/value entries.
     */
    public Set entries() {
        return values.entrySet();
    }
}
