/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type javax.wireless.messaging.MessageConnection,
 * which no registry serves. Only the members the program calls are here.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection that creates and sends messages.
 */
public interface MessageConnection extends Connection {

    /**
     * A new message of the given type ("text") addressed to this connection's address.
     */
    Message newMessage(String type);

    /**
     * Sends the message; throws IOException when it cannot be delivered.
     */
    void send(Message msg) throws IOException;
}
