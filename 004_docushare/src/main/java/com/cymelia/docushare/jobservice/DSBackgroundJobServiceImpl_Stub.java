/*
 * Client-side RMI stub that forwards each service-control and configuration call to a remote
 * object through the RemoteRef held by RemoteStub. Each method packs its arguments into an Object
 * array in parameter order, calls ref.invoke with a cached reflective Method and a fixed method
 * hash, and then casts or unboxes the returned Object. The static initializer resolves the fifteen
 * Method objects from the two interfaces when the class loads, so it completes before any call; a
 * missing class or method makes the class fail to load. The DSService methods filter exceptions so
 * callers see only declared types, while the IConfigurable methods declare Exception and let every
 * failure through unchanged.
 */
package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DSBackgroundJobServiceImpl_Stub extends RemoteStub implements DSService, IConfigurable, Remote {
    /**
     * Stubs travel between JVMs by serialization, so this value must be the same in the class on
     * both sides or deserializing the stub fails with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Reflective handles for the remote methods, one per signature, filled once by the static
     * initializer and read by every call; the numeric suffix keeps the two startService overloads
     * apart.
     */
    private static Method $method_canPause_0;
    private static Method $method_canTestConfig_1;
    private static Method $method_changeState_2;
    private static Method $method_getConfig_3;
    private static Method $method_getCredential_4;
    private static Method $method_killService_5;
    private static Method $method_pauseService_6;
    private static Method $method_serviceRestarted_7;
    private static Method $method_setConfig_8;
    private static Method $method_startService_9;
    private static Method $method_startService_10;
    private static Method $method_statusService_11;
    private static Method $method_stopService_12;
    private static Method $method_testConfig_13;
    private static Method $method_updateConfig_14;
    /**
     * Lazily filled Class caches: each is looked up through class$ the first time the static
     * initializer needs it and then reused for every later parameter or declaring type.
     */
    static Class class$com$xerox$docushare$monitor$DSService;
    static Class class$java$lang$String;
    static Class class$com$xerox$docushare$config$IConfigurable;
    static Class class$java$lang$Object;
    static Class class$com$xerox$docushare$monitor$ServiceStatus;
    static Class class$com$xerox$docushare$DSCredential;

    /**
     * Asks the remote service whether the named service can be paused, with the exception
     * filtering shared by all DSService methods here.
     */
    public boolean canPause(String serviceName) throws DSException, MonitorException, RemoteException {
        try {
            RemoteRef ref = this.ref;
            // The long argument identifies this exact method signature to the remote side, which
            // dispatches on it, so it has to stay paired with the Method passed beside it.
            Object result = ref.invoke(this, $method_canPause_0, new Object[]{serviceName}, 3118211230852169439L);
            // The remote boolean comes back boxed as a Boolean; the cast and unboxing sit inside
            // the try, so a failure there is rethrown by the RuntimeException catch.
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            // UnexpectedException is a RemoteException, so the wrapped cause still fits the throws
            // clause; for example, a plain IOException raised during the call reaches the caller
            // as UnexpectedException with that IOException as its cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Declares Exception, so no filtering is needed: RemoteException and any exception from the
     * remote method reach the caller exactly as thrown.
     */
    public boolean canTestConfig(Object target) throws Exception {
        RemoteRef ref = this.ref;
        Object result = ref.invoke(this, $method_canTestConfig_1, new Object[]{target}, -4944908450198161879L);
        return ((Boolean) result).booleanValue();
    }

    /**
     * Sends the service name and a ServiceStatus together, in the order of the String,
     * ServiceStatus parameter array resolved for changeState.
     */
    public boolean changeState(String serviceName, ServiceStatus status) throws DSException, MonitorException, RemoteException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke(this, $method_changeState_2, new Object[]{serviceName, status}, 6965521433135884145L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Looks a class up by name for the static initializer, turning ClassNotFoundException into
     * NoClassDefFoundError so a missing type aborts class loading instead of leaving a null Class
     * cached.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Wraps the reference to the exported remote object; RemoteStub keeps it in the inherited ref
     * field that every method here reads.
     */
    public DSBackgroundJobServiceImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Returns whatever object the remote getConfig produced, with no type check, so callers must
     * cast it themselves.
     */
    public Object getConfig(Object target) throws Exception {
        RemoteRef ref = this.ref;
        Object result = ref.invoke(this, $method_getConfig_3, new Object[]{target}, -3805450283607135643L);
        return ((Object) result);
    }

    /**
     * Casts the result to DSCredential; a null result from the remote side passes through as null,
     * and a result of another type raises ClassCastException, rethrown as is.
     */
    public DSCredential getCredential(String serviceName) throws DSException, MonitorException, RemoteException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke(this, $method_getCredential_4, new Object[]{serviceName}, -5773833902469065239L);
            return (DSCredential) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Void remote call: the value returned by invoke is ignored, so finishing without an exception
     * is the only sign of success.
     */
    public void killService(String serviceName) throws DSException, MonitorException, RemoteException {
        try {
            RemoteRef ref = this.ref;
            ref.invoke(this, $method_killService_5, new Object[]{serviceName}, 2916343979435398314L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the boolean the remote pauseService reports; the stub gives no meaning of its own to
     * true or false.
     */
    public boolean pauseService(String serviceName) throws DSException, MonitorException, RemoteException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke(this, $method_pauseService_6, new Object[]{serviceName}, 6894792003207173659L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends two strings in order, name then detail, matching the two-String parameter array
     * resolved for serviceRestarted.
     */
    public boolean serviceRestarted(String serviceName, String detail) throws DSException, MonitorException, RemoteException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke(this, $method_serviceRestarted_7, new Object[]{serviceName, detail}, 3562836077617272943L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Like the other configuration calls, any failure propagates unwrapped, and nothing is
     * returned.
     */
    public void setConfig(Object target, Object value) throws Exception {
        RemoteRef ref = this.ref;
        ref.invoke(this, $method_setConfig_8, new Object[]{target, value}, 66399624971867953L);
    }

    /**
     * Two-argument startService; it uses its own Method and hash, separate from the three-argument
     * overload below, so the remote side runs the matching overload.
     */
    public boolean startService(String serviceName, ServiceStatus status) throws DSException, MonitorException, RemoteException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke(this, $method_startService_9, new Object[]{serviceName, status}, 7312506462081137077L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Overload that also sends a DSCredential as the third argument, with the same result and
     * exception handling as the two-argument form.
     */
    public boolean startService(String serviceName, ServiceStatus status, DSCredential credential) throws DSException, MonitorException, RemoteException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke(this, $method_startService_10, new Object[]{serviceName, status, credential}, 5872063056067767710L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote ServiceStatus by cast; a result of any other type raises
     * ClassCastException, which the RuntimeException catch rethrows as is.
     */
    public ServiceStatus statusService(String serviceName) throws DSException, MonitorException, RemoteException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke(this, $method_statusService_11, new Object[]{serviceName}, 8681475422265739184L);
            return (ServiceStatus) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Stops the named service remotely and returns the remote boolean, with the same exception
     * filtering as canPause.
     */
    public boolean stopService(String serviceName) throws DSException, MonitorException, RemoteException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke(this, $method_stopService_12, new Object[]{serviceName}, -5451351843098041142L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Passes the target and the candidate value to the remote testConfig and unboxes its boolean
     * answer.
     */
    public boolean testConfig(Object target, Object value) throws Exception {
        RemoteRef ref = this.ref;
        Object result = ref.invoke(this, $method_testConfig_13, new Object[]{target, value}, 7791643916182718948L);
        return ((Boolean) result).booleanValue();
    }

    /**
     * Three arguments go in order name, status, config string, matching the String, ServiceStatus,
     * String parameter array resolved for updateConfig.
     */
    public boolean updateConfig(String serviceName, ServiceStatus status, String config) throws DSException, MonitorException, RemoteException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke(this, $method_updateConfig_14, new Object[]{serviceName, status, config}, 2056856263590425540L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (MonitorException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    static {
        // Runs once when the class loads, before any stub method can be called; each block picks
        // the declaring interface, builds the parameter type array in declaration order and
        // resolves the public Method by name and types.
        try {
            // Each lookup checks its cache field first and fills it on a miss, so DSService is
            // loaded by name once and reused by the later blocks.
            Class $method_canPause_0_ = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
                    : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")));
            Class[] param_canPause_0 = new Class[1];
            param_canPause_0[0] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            $method_canPause_0 = $method_canPause_0_.getMethod("canPause", param_canPause_0);

            // The configuration methods are resolved on IConfigurable rather than DSService, since
            // that is the interface that declares them.
            Class $method_canTestConfig_1_ = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable
                    : (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable")));
            Class[] param_canTestConfig_1 = new Class[1];
            // getMethod matches parameter types exactly, so Object.class here finds only the
            // canTestConfig(Object) signature.
            param_canTestConfig_1[0] = (class$java$lang$Object != null ? class$java$lang$Object
                    : (class$java$lang$Object = class$("java.lang.Object")));
            $method_canTestConfig_1 = $method_canTestConfig_1_.getMethod("canTestConfig", param_canTestConfig_1);

            Class $method_changeState_2_ = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
                    : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")));
            Class[] param_changeState_2 = new Class[2];
            param_changeState_2[0] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            param_changeState_2[1] = (class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus
                    : (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")));
            $method_changeState_2 = $method_changeState_2_.getMethod("changeState", param_changeState_2);

            Class $method_getConfig_3_ = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable
                    : (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable")));
            Class[] param_getConfig_3 = new Class[1];
            param_getConfig_3[0] = (class$java$lang$Object != null ? class$java$lang$Object
                    : (class$java$lang$Object = class$("java.lang.Object")));
            $method_getConfig_3 = $method_getConfig_3_.getMethod("getConfig",
                    param_getConfig_3);

            Class $method_getCredential_4_ = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
                    : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")));
            Class[] param_getCredential_4 = new Class[1];
            param_getCredential_4[0] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            $method_getCredential_4 = $method_getCredential_4_.getMethod("getCredential", param_getCredential_4);

            Class $method_killService_5_ = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
                    : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")));
            Class[] param_killService_5 = new Class[1];
            param_killService_5[0] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            $method_killService_5 = $method_killService_5_.getMethod("killService", param_killService_5);

            Class $method_pauseService_6_ = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
                    : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")));
            Class[] param_pauseService_6 = new Class[1];
            param_pauseService_6[0] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            $method_pauseService_6 = $method_pauseService_6_.getMethod("pauseService", param_pauseService_6);

            Class $method_serviceRestarted_7_ = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
                    : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")));
            Class[] param_serviceRestarted_7 = new Class[2];
            param_serviceRestarted_7[0] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            param_serviceRestarted_7[1] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            $method_serviceRestarted_7 = $method_serviceRestarted_7_.getMethod("serviceRestarted", param_serviceRestarted_7);

            Class $method_setConfig_8_ = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable
                    : (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable")));
            Class[] param_setConfig_8 = new Class[2];
            param_setConfig_8[0] = (class$java$lang$Object != null ? class$java$lang$Object
                    : (class$java$lang$Object = class$("java.lang.Object")));
            param_setConfig_8[1] = (class$java$lang$Object != null ? class$java$lang$Object
                    : (class$java$lang$Object = class$("java.lang.Object")));
            $method_setConfig_8 = $method_setConfig_8_.getMethod("setConfig", param_setConfig_8);

            Class $method_startService_9_ = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
                    : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")));
            Class[] param_startService_9 = new Class[2];
            param_startService_9[0] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            param_startService_9[1] = (class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus
                    : (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")));
            $method_startService_9 = $method_startService_9_.getMethod("startService", param_startService_9);

            // Three parameter types here, against two in the previous block, make getMethod return
            // the other startService overload.
            Class $method_startService_10_ = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
                    : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")));
            Class[] param_startService_10 = new Class[3];
            param_startService_10[0] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            param_startService_10[1] = (class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus
                    : (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")));
            param_startService_10[2] = (class$com$xerox$docushare$DSCredential != null ? class$com$xerox$docushare$DSCredential
                    : (class$com$xerox$docushare$DSCredential = class$("com.cymelia.docushare.DSCredential")));
            $method_startService_10 = $method_startService_10_.getMethod("startService", param_startService_10);

            Class $method_statusService_11_ = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
                    : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")));
            Class[] param_statusService_11 = new Class[1];
            param_statusService_11[0] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            $method_statusService_11 = $method_statusService_11_.getMethod("statusService",
                    param_statusService_11);

            Class $method_stopService_12_ = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
                    : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")));
            Class[] param_stopService_12 = new Class[1];
            param_stopService_12[0] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            $method_stopService_12 = $method_stopService_12_.getMethod("stopService", param_stopService_12);

            Class $method_testConfig_13_ = (class$com$xerox$docushare$config$IConfigurable != null ? class$com$xerox$docushare$config$IConfigurable
                    : (class$com$xerox$docushare$config$IConfigurable = class$("com.cymelia.docushare.config.IConfigurable")));
            Class[] param_testConfig_13 = new Class[2];
            param_testConfig_13[0] = (class$java$lang$Object != null ? class$java$lang$Object
                    : (class$java$lang$Object = class$("java.lang.Object")));
            param_testConfig_13[1] = (class$java$lang$Object != null ? class$java$lang$Object
                    : (class$java$lang$Object = class$("java.lang.Object")));
            $method_testConfig_13 = $method_testConfig_13_.getMethod("testConfig", param_testConfig_13);

            Class $method_updateConfig_14_ = (class$com$xerox$docushare$monitor$DSService != null ? class$com$xerox$docushare$monitor$DSService
                    : (class$com$xerox$docushare$monitor$DSService = class$("com.cymelia.docushare.monitor.DSService")));
            Class[] param_updateConfig_14 = new Class[3];
            param_updateConfig_14[0] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            param_updateConfig_14[1] = (class$com$xerox$docushare$monitor$ServiceStatus != null ? class$com$xerox$docushare$monitor$ServiceStatus
                    : (class$com$xerox$docushare$monitor$ServiceStatus = class$("com.cymelia.docushare.monitor.ServiceStatus")));
            param_updateConfig_14[2] = (class$java$lang$String != null ? class$java$lang$String
                    : (class$java$lang$String = class$("java.lang.String")));
            $method_updateConfig_14 = $method_updateConfig_14_.getMethod("updateConfig", param_updateConfig_14);
        } catch (NoSuchMethodException e) {
            // A signature missing from its interface stops class initialization with this error,
            // and later uses of the class then fail with NoClassDefFoundError instead of invoking
            // with a null Method.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
