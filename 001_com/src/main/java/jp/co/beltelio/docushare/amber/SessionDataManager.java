package jp.co.beltelio.docushare.amber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Data the web app keeps per user (by web session id), dropped when memory runs low:
 * below memFloor free bytes of maxMemory, the registered managers free their data too.
 */
public class SessionDataManager {

    /** Frees what it keeps for a session when memory runs low. */
    public interface MemoryDataManager {
        public void freeSessionData(HttpSession httpSession);
    }

    public static long maxMemory;
    public static long memFloor;

    private static final SessionDataManager sInstance = new SessionDataManager();

    private final Map mData = new HashMap();
    private final List mManagers = new ArrayList();

    public static SessionDataManager getInstance() {
        return sInstance;
    }

    /**
     * Take the JVM's memory limit, and a tenth of it as the floor.
     */
    public void initMemoryManagement() {
        maxMemory = Runtime.getRuntime().maxMemory();
        memFloor = maxMemory / 10;
    }

    public synchronized void addMemoryManager(MemoryDataManager manager) {
        mManagers.add(manager);
    }

    /**
     * If memory is low, drop the kept data and let the managers free that of the session.
     */
    public synchronized void manageMemory(HttpSession httpSession) {
        Runtime rt = Runtime.getRuntime();
        if (maxMemory - (rt.totalMemory() - rt.freeMemory()) >= memFloor) {
            return;
        }
        mData.clear();
        if (httpSession != null) {
            for (Iterator i = mManagers.iterator(); i.hasNext();) {
                ((MemoryDataManager) i.next()).freeSessionData(httpSession);
            }
        }
    }

    public synchronized Object get(String sessionId, String key) {
        Map data = (Map) mData.get(sessionId);
        return data == null ? null : data.get(key);
    }

    public synchronized void put(String sessionId, String key, Object value) {
        Map data = (Map) mData.get(sessionId);
        if (data == null) {
            data = new HashMap();
            mData.put(sessionId, data);
        }
        data.put(key, value);
    }

    public synchronized void remove(String sessionId, String key) {
        Map data = (Map) mData.get(sessionId);
        if (data != null) {
            data.remove(key);
        }
    }

    public synchronized void removeAll(String sessionId) {
        mData.remove(sessionId);
    }
}
