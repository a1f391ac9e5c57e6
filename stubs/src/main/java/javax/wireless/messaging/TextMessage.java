/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type javax.wireless.messaging.TextMessage,
 * which no registry serves. Only the members the program and the sms:// connection call are here.
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {

    /**
     * Sets the text the message carries.
     */
    void setPayloadText(String data);

    /**
     * The text the message carries.
     */
    String getPayloadText();
}
