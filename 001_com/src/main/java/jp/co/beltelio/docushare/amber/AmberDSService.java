package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.webdav.amber.HttpXmlMethodManager;

/**
 * The web app's view of the object server (its state, mode and admin session) and the
 * services it offers to other sites in the server's registry: its URLs ("DSWebServlet.ops")
 * and click-through ("DSWebServlet.ops.enabler").
 */
public class AmberDSService {

    private static final DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /** the methods of the XML clients */
    public HttpXmlMethodManager methodManager = new HttpXmlMethodManager();

    private FederationUtils mFederationUtils = new FederationUtils();
    private DSURLInfo mURLInfo = new URLInfo();

    public AmberDSService() {
        export("DSWebServlet.ops", mURLInfo);
    }

    /**
     * Export the object over RMI and bind it under the name in the object server's registry;
     * a failure is logged.
     */
    public static void export(String name, Remote object) {
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        try {
            Remote stub = UnicastRemoteObject.exportObject(object, 0);
            LocateRegistry.getRegistry(config.getServerHost(), config.getServerPort()).rebind(name, stub);
        } catch (Exception e) {
            mLogger.error("Can't bind " + name + " in the object server's registry: " + e.getMessage());
        }
    }

    private ServiceStatus getStatus() {
        try {
            return DSSessionManager.getInstance().getServerService().statusService("DSServer");
        } catch (Exception e) {
            mLogger.warn("The object server does not answer: " + e.getMessage());
            DSSessionManager.getInstance().resetAdminSession();
            return new ServiceStatus("DSServer", "Stopped", "Unavailable");
        }
    }

    /**
     * Return the server's state: "Running", or "Stopped" when it does not answer.
     */
    public String getState() {
        return getStatus().getServiceState();
    }

    /**
     * Return the server's mode: "ReadWrite", "Admin" during an admin operation.
     */
    public String getMode() {
        return getStatus().getServiceSystemState();
    }

    /**
     * Return the web app's admin session.
     *
     * @throws IllegalStateException if the server can't be reached
     */
    public DSSession getAdminSession() {
        try {
            return DSSessionManager.getInstance().getAdminSession();
        } catch (Exception e) {
            throw new IllegalStateException("No admin session: " + e.getMessage(), e);
        }
    }

    public FederationUtils getFederationUtils() {
        return mFederationUtils;
    }

    public DSURLInfo getDSUrlInfo() {
        return mURLInfo;
    }

    /** The URLs of this web app: its base from "url.server" and the URL bases of amber.properties. */
    private static class URLInfo implements DSURLInfo {

        public void ping() {
        }

        public String[] getURLInfo(DSHandle handle) {
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            String base = config.getServerURL() + config.getUrlAmberBase() + config.getUrlAmberCommand();
            return new String[] { base + "Services/" + handle, base + "Get/" + handle };
        }
    }
}
