package prilavel.com;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one chunk by SMS, records in the controller whether it went, then wakes the writer.
 */
final class TextChunk extends Thread {

    private final ChunkController owner;
    private final String chunk;

    TextChunk(ChunkController owner, String chunk) {
        this.owner = owner;
        this.chunk = chunk;
    }

    /** A failed send stops the run, so the writer sends no more chunks. */
    public final void run() {
        try {
            MessageConnection conn = (MessageConnection) Connector.open(
                    "sms://" + Settings.smsNumber + ":" + Settings.smsPort);
            TextMessage msg = (TextMessage) conn.newMessage("text");
            msg.setPayloadText(chunk);
            conn.send(msg);
            conn.close();
            ChunkController.setSuccess(owner, true);
        } catch (Exception e) {
            e.printStackTrace();
            ChunkController.setSuccess(owner, false);
            owner.finish();
        }
        ChunkController.getChunkWriter(owner).wakeUp();
    }
}
