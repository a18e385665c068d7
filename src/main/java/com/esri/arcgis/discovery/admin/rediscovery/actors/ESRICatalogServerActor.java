/*
 * Actor that answers only CATALOG_REQUEST messages and marks every other message unhandled. It
 * passes each payload to a Catalog that is created in preStart, initialized with the actor's own
 * name and cleaned up in postStop. The reply goes to the sender as a CATALOG_RESPONSE, or as an
 * EXCEPTION carrying the exception if answering throws.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.UntypedActor;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.admin.rediscovery.util.Catalog;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;

public class ESRICatalogServerActor extends UntypedActor {
    private ActorCatalog catalog;

    @Override
    public void preStart() throws Exception {
        this.catalog = new ActorCatalog();
        this.catalog.init(getSelf().path().name());
    }

    @Override
    public void postStop() {
        this.catalog.cleanup();
    }

    public void onReceive(Object message) {
        if (!(message instanceof Message) || ((Message) message).type != Message.MessageType.CATALOG_REQUEST) {
            unhandled(message);
            return;
        }
        Message request = (Message) message;
        Message reply;
        try {
            // A payload that is not a Request fails this cast and comes back through the catch as
            // an EXCEPTION reply.
            Response response = this.catalog.answer((Request) request.messageData);
            reply = new Message(Message.MessageType.CATALOG_RESPONSE, response);
        } catch (Exception e) {
            reply = new Message(Message.MessageType.EXCEPTION, e);
        }
        // The request's latch is released on both paths, before the reply is sent.
        request.waitTimeoutLatch.countDown();
        getSender().tell(reply, getSelf());
    }

    // handleRequest is protected: only a subclass of Catalog may call it.
    private static class ActorCatalog extends Catalog {
        Response answer(Request request) throws Exception {
            return handleRequest(request);
        }
    }
}
