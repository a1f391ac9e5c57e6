package prilavel.com;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches a URL over HTTP off the UI thread and hands the body to its listener.
 */
final class LoadingThread extends Thread {
    private String url;
    private boolean active;
    private StringBuffer body;
    private Object listener;
    private byte type;

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Whether the body is handed on when it arrives; cancel() turns it off.
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Starts an empty body for run() to read into.
     */
    public final void prepare() {
        body = new StringBuffer();
    }

    /**
     * type 0: the listener is a RecordStoreHelper and gets the body in parseResponse.
     */
    public final void setListener(Object listener, byte type) {
        this.listener = listener;
        this.type = type;
    }

    public final void cancel() {
        active = false;
    }

    /**
     * GETs the URL and reads the body; a failed request gives "", so the listener warns.
     */
    public final void run() {
        HttpConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.GET);
            in = conn.openInputStream();
            int c;
            while (active && (c = in.read()) != -1) {
                body.append((char) c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = new StringBuffer();
        }
        try {
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
        }
        if (active && type == 0) {
            ((RecordStoreHelper) listener).parseResponse(body.toString());
        }
    }
}
