package prilavel.com;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
    private String host;
    private String port;
    private byte[] data;
    private String payload;
    private byte type;
    private Object listener;
    private boolean sent;

    public SmsSender() {
        this.data = null;
        this.payload = "";
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final void setPort(String port) {
        this.port = port;
    }

    public final void setPayload(String payload) {
        this.sent = false;
        this.payload = payload;
    }

    /**
     * mode is ignored and type is always 0, so the listener must be a RecordStoreHelper. It starts
     * the activation request once the message is sent, and its canvas warns when sending fails.
     */
    public final void setListener(Object listener, byte mode) {
        this.listener = listener;
        this.type = 0;
    }

    public final void run() {
        MessageConnection conn = null;
        try {
            String addr = new StringBuffer().append("sms://").append(this.host).append(":").append(this.port).toString();
            conn = (MessageConnection) Connector.open(addr);
            TextMessage msg = (TextMessage) conn.newMessage("text");
            msg.setPayloadText(this.payload);
            conn.send(msg);
            conn.close();
            if (this.type == 0) {
                ((RecordStoreHelper) this.listener).startLoading();
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e1) {
                }
            }
            if (this.type == 0) {
                ((RecordStoreHelper) this.listener).canvas.showWarning();
            }
        }
    }
}
