/*
 * An Akka actor that owns one server context for a single service; the context is created when the
 * actor starts and terminated when it stops. Service requests go to that context, and management
 * requests are answered with the actor's request counters. Every reply goes back to the sender.
 * The counters live only in this instance, so a fresh instance starts again from zero.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.UntypedActor;

import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceRequest;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.ServerContext;
import com.esri.arcgis.discovery.servicelib.ServerContextFactory;
import com.esri.arcgis.discovery.servicelib.ServerContextType;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;

public class GenericServiceActor extends UntypedActor {
    protected final String folderName;
    protected final String serviceName;
    protected final String serviceType;
    private ServerContext serverContext;
    /**
     * Counts every service request received; requestsFailed counts those that threw or came back
     * with an exception set.
     */
    private long requestsHandled;
    private long requestsFailed;

    public GenericServiceActor(String folderName, String serviceName, String serviceType) {
        this.folderName = folderName;
        this.serviceName = serviceName;
        this.serviceType = serviceType;
    }

    @Override
    public void preStart() throws Exception {
        // Builds one high-isolation context named by the fully qualified service name; if this
        // throws, the actor does not start.
        this.serverContext = ServerContextFactory.createContext(ServerContextType.HIGH_ISOLATION, 1,
                EsriProductCode.SERVER, ServiceNameBuilder.buildFQServiceName(folderName, serviceName, serviceType),
                null);
    }

    @Override
    public void postStop() throws Exception {
        // Releases the context built in preStart.
        this.serverContext.terminate();
    }

    public void onReceive(Object message) {
        // Anything that is not a Message goes to Akka's unhandled handling and gets no reply.
        if (!(message instanceof Message)) {
            unhandled(message);
            return;
        }
        Message request = (Message) message;
        Message reply;
        if (request.type == Message.MessageType.SERVICE_REQUEST) {
            this.requestsHandled++;
            try {
                // messageData must be a ServiceRequest for this type; otherwise the cast throws
                // ClassCastException, which the catch turns into an EXCEPTION reply.
                Response response = this.serverContext.handleRequest(((ServiceRequest) request.messageData).request);
                if (response.getException() != null) {
                    this.requestsFailed++;
                }
                // A response carrying an exception still goes back as SERVICE_RESPONSE; only
                // thrown exceptions become EXCEPTION replies.
                reply = new Message(Message.MessageType.SERVICE_RESPONSE, response);
            } catch (Exception e) {
                this.requestsFailed++;
                reply = new Message(Message.MessageType.EXCEPTION, e);
            }
        } else if (request.type == Message.MessageType.MANAGEMENT_REQUEST) {
            // STATS is the one management request the services manager passes on.
            reply = Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, new JSONObject()
                    .put("requestsHandled", this.requestsHandled).put("requestsFailed", this.requestsFailed));
        } else {
            unhandled(message);
            return;
        }
        // The latch is counted down before the reply is sent, so a sender waiting on it may wake
        // before the reply reaches it; messages that return early never count it down.
        request.waitTimeoutLatch.countDown();
        getSender().tell(reply, getSelf());
    }
}
