package com.cymelia.docushare.impl.client;

import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Carries a client's event listener to the server. It travels by value and holds the stub of an
 * object exported here, through which the server sends each event back.
 */
public class DSClientEventListenerProxyImpl implements Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * The exported side that receives the server's events.
     */
    public interface EventSink extends Remote
    {
        public void deliver(int eventType, Object data) throws RemoteException;
    }

    private final EventSink sink;
    private final transient EventSink exported;

    /**
     * Exports a receiver for the listener on the given port (0 for any).
     */
    public DSClientEventListenerProxyImpl(final DSServerEventListener listener, int port)
        throws RemoteException
    {
        exported = new EventSink() {
            public void deliver(int eventType, Object data) {
                listener.handleEvent(eventType, data);
            }
        };
        sink = (EventSink)UnicastRemoteObject.exportObject(exported, port);
    }

    /**
     * Sends one event to the client; called on the server.
     */
    public void deliver(int eventType, Object data) throws RemoteException
    {
        sink.deliver(eventType, data);
    }

    public void unexportObject() throws NoSuchObjectException
    {
        UnicastRemoteObject.unexportObject(exported, true);
    }

    public boolean equals(Object o)
    {
        return (o instanceof DSClientEventListenerProxyImpl)
            && sink.equals(((DSClientEventListenerProxyImpl)o).sink);
    }

    public int hashCode()
    {
        return sink.hashCode();
    }
}
