/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type javax.wireless.messaging.Message, which
 * no registry serves. Only what the program calls is here: nothing of Message itself.
 */
package javax.wireless.messaging;

/**
 * A message that a MessageConnection sends.
 */
public interface Message {
}
