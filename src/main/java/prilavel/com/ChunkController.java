package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Sends a text by SMS in chunks (ChunkWriter, one TextChunk a chunk) while a mark blinks; a
 * failed send shows an error dialog, and any key then quits (the next start asks again).
 */
public final class ChunkController extends Canvas {

    private final MBook book;
    private String text;
    private boolean fullMode;
    private boolean running;
    private boolean success;
    private boolean blinkOn;
    private boolean redrawNeeded;
    private Timer timer;
    private ChunkWriter writer;
    private TextChunk chunk;
    private MessageDialog dialog;

    public ChunkController(MBook book) {
        setFullScreenMode(true);
        this.book = book;
    }

    /**
     * Stores the text, starts the blinking mark (ToggleTask every
     * 500 ms) and the writer that sends the chunks.
     */
    public final void open(String text, Canvas back, boolean fullMode) {
        this.text = text;
        this.fullMode = fullMode;
        running = true;
        success = true;
        timer = new Timer();
        timer.schedule(new ToggleTask(this), 0, 500);
        writer = new ChunkWriter(this);
        writer.start();
    }

    /** Stops the run and the blinking mark. */
    public final void finish() {
        running = false;
        timer.cancel();
        blinkOn = false;
        repaint();
    }

    protected final void paint(Graphics g) {
        book.mainMenu.paintBackground(g, Settings.landscape);
        if (blinkOn) {
            g.setColor(Settings.selectedColor);
            g.fillArc(getWidth() / 2 - 8, getHeight() / 2 - 8, 16, 16, 0, 360);
        }
        redrawNeeded = false;
        if (dialog != null && dialog.isShown()) {
            dialog.paint(g);
        }
    }

    /** Once the error shows, any key quits. */
    protected final void keyPressed(int key) {
        if (dialog != null) {
            book.finalexit();
        }
    }

    static boolean isFullMode(ChunkController c) {
        return c.fullMode;
    }

    static String getText(ChunkController c) {
        return c.text;
    }

    static boolean isRunning(ChunkController c) {
        return c.running;
    }

    static boolean isSuccess(ChunkController c) {
        return c.success;
    }

    /** Records whether the last chunk was sent. */
    static void setSuccess(ChunkController c, boolean success) {
        c.success = success;
    }

    /** The chunk being sent. */
    static void setChunk(ChunkController c, TextChunk chunk) {
        c.chunk = chunk;
    }

    /** The thread that sends the current chunk. */
    static TextChunk getChunk(ChunkController c) {
        return c.chunk;
    }

    /** The thread that splits the text and waits for each chunk. */
    static ChunkWriter getChunkWriter(ChunkController c) {
        return c.writer;
    }

    static Timer getTimer(ChunkController c) {
        return c.timer;
    }

    static MBook getBook(ChunkController c) {
        return c.book;
    }

    /** Shows the error dialog on this canvas. */
    static void showError(ChunkController c) {
        c.dialog = new MessageDialog(c.book);
        c.dialog.show(c, (byte) 14, new byte[]{}, (byte) 1, (byte) 1, 0);
    }

    static boolean isBlinkOn(ChunkController c) {
        return c.blinkOn;
    }

    static void setBlinkOn(ChunkController c, boolean on) {
        c.blinkOn = on;
    }

    static void setRedrawNeeded(ChunkController c, boolean needed) {
        c.redrawNeeded = needed;
    }
}
