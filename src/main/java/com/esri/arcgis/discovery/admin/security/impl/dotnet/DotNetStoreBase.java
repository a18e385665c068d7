/*
 * Runs store requests for a subclass-chosen provider on a pool of daemon worker threads, with each
 * request serialized on the store instance. A task connects lazily by creating a server context
 * and a utility object from the subclass's provider class name and properties. INITIALIZE requests
 * for user or role stores are answered directly once the connection succeeds. Every other request
 * is passed to the utility object. A ConnectException triggers one disconnect, reconnect and
 * retry, and any worker thread that ends tears the shared connection down.
 */
package com.esri.arcgis.discovery.admin.security.impl.dotnet;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.ServerContext;
import com.esri.arcgis.discovery.servicelib.ServerContextFactory;
import com.esri.arcgis.discovery.servicelib.ServerContextType;
import com.esri.arcgis.discovery.servicelib.UtilityObject;
import com.esri.arcgis.discovery.util.ExceptionUtil;

import java.net.ConnectException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public abstract class DotNetStoreBase {
    /**
     * Static, so one value is shared by every instance and every subclass.
     */
    private static String storeName = null;    
    private ServerContext serverContext = null;
    private UtilityObject utilityObject = null;
    /**
     * Created in the constructor and stopped only by cleanup.
     */
    private ExecutorService executor = null;

    private static final String contextId =
        "".intern();
    static {        
        setStoreName(null);
    }

    protected DotNetStoreBase() {
        // Threads come from WorkerThreadFactory, so every worker disconnects the store when it
        // finishes.
        executor = Executors.newCachedThreadPool(new WorkerThreadFactory());
    }

    public abstract String getProviderClassName();
    public abstract Map<String,String> getProperties();

    protected Response handleRequest(Request request) throws Exception {
        RequestTask task = new RequestTask(request);
        Future<Response> result = executor.submit(task);
        // Blocks the caller until the task ends. An exception from the task arrives wrapped in an
        // ExecutionException.
        return result.get();
    }

    protected void cleanup() {
        if( executor != null ) {
            // Interrupts running workers. Each one's finally block then disconnects as its thread
            // ends.
            executor.shutdownNow();            
        }
    }

    private class RequestTask implements Callable<Response> {        
        private Request request;

        public RequestTask(Request request) {
            this.request = request;
        }

        @Override
        public Response call() throws Exception {
            // the context is shared: a worker that ends must not disconnect it while a request uses it
            synchronized (DotNetStoreBase.this) {
                Response response = null;
                try {
                    connect();
                    // An INITIALIZE request only needs connect to succeed. The utility object is
                    // never called for it.
                    if( request instanceof UserStoreRequest && ((UserStoreRequest)request).getUserStoreRequestType() == UserStoreRequest.UserStoreRequestType.INITIALIZE ) {
                        response = new UserStoreResponse();
                        ((UserStoreResponse)response).isConnected = true;
                        return response;
                    }
                    else if( request instanceof RoleStoreRequest && ((RoleStoreRequest)request).getRoleStoreRequestType() == RoleStoreRequest.RoleStoreRequestType.INITIALIZE ) {
                        response = new RoleStoreResponse();
                        ((RoleStoreResponse)response).isConnected = true;
                        return response;
                    }
                    else {
                        response = utilityObject.handleRequest(request);
                    }
                }
                catch (Exception ex) {
                    // a lost connection is retried once with a fresh context
                    if( ExceptionUtil.contains(ex, ConnectException.class) ) {
                        disconnect();
                        connect();
                        // If this second attempt also fails, its exception propagates and no
                        // further retry happens.
                        response = utilityObject.handleRequest(request);
                    }
                    else {
                        // Exceptions not caused by a lost connection reach the caller's Future
                        // unchanged.
                        throw ex;
                    }
                }
                return response;
            }
        }
    }

    private class WorkerThread extends Thread {
        private static final String threadName =
            "".intern();

        public WorkerThread(Runnable r) {
            super(r);
            setName(threadName);
            // Daemon threads do not keep the JVM alive after the rest of the program ends.
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                super.run();
            }
            finally {
                // Runs whenever the cached pool retires an idle thread or a thread is interrupted.
                // The shared context is dropped, so the next request builds a new one through
                // connect.
                disconnect();
            }
        }
    }

    private class WorkerThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            return new WorkerThread(r);
        }
    }

    /**
     * Uses the same monitor as RequestTask.call, so a worker's disconnect cannot interleave with a
     * running request.
     */
    protected synchronized void connect() throws Exception {
        // The store counts as connected only when both objects are set. Otherwise a fresh context
        // and utility object are created.
        if( serverContext != null && utilityObject != null ) {
            return;
        }

        serverContext = ServerContextFactory.createContext(ServerContextType.HIGH_ISOLATION, 1, EsriProductCode.SERVER, contextId, null);
        utilityObject = serverContext.createUtilityObject(getProviderClassName(), getProperties());
    }
    private synchronized void disconnect() {
        // Separate try blocks let terminate still run when shutdown fails. Each field is cleared
        // only after its call returns normally.
        try {
            if( utilityObject != null ) {
                utilityObject.shutdown();
                utilityObject = null;
            }
        }
        catch ( Exception ex ) {
            // ignored
        }
        try {
            if( serverContext != null ) {
                serverContext.terminate();
                serverContext = null;
            }
        }
        catch ( Exception ex ) {
            // ignored
        }
    }

    public static void setStoreName(String storeName) {
        DotNetStoreBase.storeName = storeName;
    }
    public static String getStoreName() {
        return DotNetStoreBase.storeName;
    }
}
