package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.impl.util.DSLogger;

import java.util.HashMap;
import java.util.Map;

/** Makes the web commands by name, from the classes registered for the names. */
public class WebCommandFactory {

    private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
    private Map mCommands = new HashMap();

    /**
     * Register the class of a command; a class that can't be loaded is logged and left out.
     */
    public void registerCommand(String name, String className) {
        try {
            mCommands.put(name, Class.forName(className));
        } catch (ClassNotFoundException e) {
            mLogger.error("WebCommandFactory: no command class " + className);
        }
    }

    /**
     * Return a new command of that name, or null if none is registered.
     */
    public Object newCommand(String name) throws ReflectiveOperationException {
        Class c = (Class) mCommands.get(name);
        return c == null ? null : c.getDeclaredConstructor().newInstance();
    }
}
