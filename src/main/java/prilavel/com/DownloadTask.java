package prilavel.com;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A two-field request form. The left soft key sends the fields (DownloadThread, off the UI
 * thread) with a wait image showing; the reply shows in a dialog. The right soft key goes back
 * to the main menu.
 */
public final class DownloadTask extends Canvas {

    private final MBook book;
    private final InputForm form;
    private final Timer timer;
    private boolean busy;
    private boolean done;
    private Image waitImage;
    private MessageDialog dialog;
    private String response = "";
    // Nothing goes with the request besides the two fields.
    private Object extra;

    public DownloadTask(MBook book) {
        setFullScreenMode(true);
        this.book = book;
        form = new InputForm(book);
        form.setOwner(this);
        form.setFieldCount(2);
        int w = Settings.screenWidth - (Settings.sideMargin << 1);
        int h = form.fieldHeight() + 4;
        form.addField(1, Settings.sideMargin, Settings.titleTop, w, h, 32, 1);
        form.addField(2, Settings.sideMargin, Settings.titleTop + h + Settings.padding, w, h, 32, 1);
        form.setFocus(0);
        timer = new Timer();
        timer.schedule(new BlinkTask(form), 500, 500);
    }

    protected final void paint(Graphics g) {
        book.mainMenu.paintBackground(g, Settings.landscape);
        form.paint(g);
        book.mainMenu.paintSoftKeys(g, (byte) 1, (byte) 0, (byte) 3);
        if (busy) {
            g.drawImage(waitImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (dialog != null && dialog.isShown()) {
            dialog.paint(g);
        }
    }

    /** Keys wait while a request runs; the others go to the form. */
    protected final void keyPressed(int key) {
        if (busy) {
            return;
        }
        switch (key) {
            case -6:
            case -21:
                waitImage = book.bitMixer.loadImage("/mth.mm/mth.od");
                busy = true;
                done = false;
                repaint();
                new DownloadThread(this).start();
                return;
            case -7:
            case -11:
            case -22:
                timer.cancel();
                book.mainMenu.show();
                return;
            default:
                form.handleKey(key);
                repaint();
        }
    }

    /**
     * Asks Settings.requestUrl with the two fields as a and b and returns the reply body, or ""
     * when the request fails.
     */
    static String process(DownloadTask task, String a, String b, Object extra) {
        try {
            HttpConnection conn = (HttpConnection) Connector.open(
                    Settings.requestUrl + "?a=" + encode(a) + "&b=" + encode(b));
            InputStream in = conn.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                out.write(c);
            }
            in.close();
            conn.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Percent-encodes every UTF-8 byte but letters, digits, '-', '_' and '.'. */
    private static String encode(String s) throws Exception {
        String hex = "0123456789ABCDEF";
        byte[] bytes = s.getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.') {
                sb.append((char) c);
            } else {
                sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 15));
            }
        }
        return sb.toString();
    }

    static void setResponse(DownloadTask task, String response) {
        task.response = response;
    }

    /** The form holding the two request fields. */
    static InputForm getRequest(DownloadTask task) {
        return task.form;
    }

    static Object getExtra(DownloadTask task) {
        return task.extra;
    }

    static boolean isBusy(DownloadTask task) {
        return task.busy;
    }

    static void setBusy(DownloadTask task, boolean busy) {
        task.busy = busy;
    }

    static void setWaitImage(DownloadTask task, Image image) {
        task.waitImage = image;
    }

    static void setDone(DownloadTask task, boolean done) {
        task.done = done;
    }

    static void setDialog(DownloadTask task, MessageDialog dialog) {
        task.dialog = dialog;
    }

    static MessageDialog getDialog(DownloadTask task) {
        return task.dialog;
    }

    static MBook getOwner(DownloadTask task) {
        return task.book;
    }

    /** The canvas the reply dialog shows on. */
    static DownloadTask getTarget(DownloadTask task) {
        return task;
    }

    /** The reply in the font's byte codes, for the dialog. */
    static byte[] getMessage(DownloadTask task) {
        return TextCodec.encode(task.response);
    }
}
