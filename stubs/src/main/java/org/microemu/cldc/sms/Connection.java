/*
 * Stand-in for a phone's sms:// connection (JSR-120), which MicroEmulator 2.0.4 does not have.
 * MicroEmulator's Connector loads this class for "sms://NUMBER:PORT". Instead of a network it
 * hands each message to the SMS-centre stand-in on this machine (prilavel.stubs.StandIns) by an
 * HTTP POST to the URL in system property "sms.centre" (default http://localhost:8765/sms).
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String number;
    private String port;

    /**
     * Takes the number and the port from "sms://NUMBER:PORT".
     */
    public javax.microedition.io.Connection open(String name) throws IOException {
        int colon = name.lastIndexOf(':');
        number = name.substring("sms://".length(), colon);
        port = name.substring(colon + 1);
        return this;
    }

    /**
     * A new, empty text message.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    /**
     * Posts number, port and text to the SMS centre; throws IOException when it cannot be
     * reached or does not answer 200.
     */
    public void send(Message msg) throws IOException {
        String body = "number=" + URLEncoder.encode(number, "UTF-8")
                + "&port=" + URLEncoder.encode(port, "UTF-8")
                + "&text=" + URLEncoder.encode(((TextMessage) msg).getPayloadText(), "UTF-8");
        URL url = new URL(System.getProperty("sms.centre", "http://localhost:8765/sms"));
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        try {
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = http.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = http.getResponseCode();
            if (status != 200) {
                throw new IOException("SMS centre answered " + status);
            }
        } finally {
            http.disconnect();
        }
    }

    public void close() {
    }

    /**
     * The text message newMessage returns.
     */
    private static final class Text implements TextMessage {
        private String text;

        public void setPayloadText(String data) {
            text = data;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
