/*
 * The envelope passed between actors: a type saying what it carries, the payload, and a one-shot
 * latch for a waiting sender.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

import java.util.concurrent.CountDownLatch;

public class Message {
    public enum MessageType {
        MANAGEMENT_REQUEST, MANAGEMENT_RESPONSE, SERVICE_REQUEST, SERVICE_RESPONSE, CATALOG_REQUEST, CATALOG_RESPONSE,
        EXCEPTION
    }

    /**
     * Fields are public and mutable; the no-argument constructor leaves both the type and the
     * payload null.
     */
    public MessageType type;
    public Object messageData;
    // Counted down when the message is answered; the sender may wait on it.
    public CountDownLatch waitTimeoutLatch = new CountDownLatch(1);

    public Message() {
    }

    public Message(MessageType type, Object messageData) {
        this.type = type;
        this.messageData = messageData;
    }

    /**
     * Wraps the status and details in a ManagementResponse inside a MANAGEMENT_RESPONSE message
     * with a fresh latch.
     */
    public static Message buildManagementResponse(ManagementResponse.ResponseStatus status, Object details) {
        return new Message(MessageType.MANAGEMENT_RESPONSE, new ManagementResponse(status, details));
    }
}
