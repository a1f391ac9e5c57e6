package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text fields drawn on a canvas. Keys type into the focused field; its cursor blinks while the
 * blink state is on (RedrawTask from start(), or a BlinkTask the owner schedules itself).
 */
public final class InputForm {

    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Canvas owner;
    private Timer timer;
    private boolean blinkState;
    private String title = "";
    private int focus;
    private int count;
    private int[] ids, xs, ys, widths, heights, maxLengths;
    private StringBuffer[] texts;

    /**
     * book is the MIDlet; the fields draw in a system font of their own.
     */
    public InputForm(MBook book) {
    }

    public final void setOwner(Canvas owner) {
        this.owner = owner;
    }

    /**
     * Width in pixels of the widest character, for sizing a field to its length.
     */
    public final int maxLength() {
        return font.charWidth('W');
    }

    public final int fieldHeight() {
        return font.getHeight();
    }

    public final Font getFont() {
        return font;
    }

    /**
     * Makes room for n empty fields; addField then places them in order.
     */
    public final void setFieldCount(int n) {
        ids = new int[n];
        xs = new int[n];
        ys = new int[n];
        widths = new int[n];
        heights = new int[n];
        maxLengths = new int[n];
        texts = new StringBuffer[n];
        for (int i = 0; i < n; i++) {
            texts[i] = new StringBuffer();
        }
        count = 0;
    }

    /**
     * A line drawn above the first field; "" draws none.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setFocus(int index) {
        focus = index;
    }

    public final int getFocus() {
        return focus;
    }

    /**
     * Places the next field, known by id, holding up to maxLen characters. Every type takes the
     * characters the keys give.
     */
    public final void addField(int id, int x, int y, int w, int h, int maxLen, int type) {
        ids[count] = id;
        xs[count] = x;
        ys[count] = y;
        widths[count] = w;
        heights[count] = h;
        maxLengths[count] = maxLen;
        count++;
    }

    public final void setText(String text, int index) {
        texts[index] = new StringBuffer(text);
    }

    public final String getText(int index) {
        return texts[index].toString();
    }

    /**
     * Starts the cursor blinking every 500 ms.
     */
    public final void start() {
        timer = new Timer();
        timer.schedule(new RedrawTask(this), 500, 500);
    }

    public final void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * -1 and -2 move the focus up and down, -8 deletes the last character, and a character key
     * types its character while the field has room.
     */
    public final void handleKey(int key) {
        StringBuffer text = texts[focus];
        if (key == -1) {
            if (focus > 0) {
                focus--;
            }
        } else if (key == -2) {
            if (focus < count - 1) {
                focus++;
            }
        } else if (key == -8) {
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
        } else if (key > 0 && text.length() < maxLengths[focus]) {
            text.append((char) key);
        }
    }

    /**
     * Draws each field's box and text, the end of the text when it is wider than the box, and the
     * cursor on the focused field while the blink state is on.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        if (title.length() > 0) {
            g.setColor(0);
            g.drawString(title, xs[0], ys[0], Graphics.BOTTOM | Graphics.LEFT);
        }
        int clipX = g.getClipX(), clipY = g.getClipY();
        int clipW = g.getClipWidth(), clipH = g.getClipHeight();
        for (int i = 0; i < count; i++) {
            g.setColor(Settings.normalColor);
            g.fillRect(xs[i], ys[i], widths[i], heights[i]);
            g.setColor(i == focus ? Settings.selectedColor : Settings.borderColor);
            g.drawRect(xs[i], ys[i], widths[i], heights[i]);
            String text = texts[i].toString();
            int textX = xs[i] + 2;
            int overflow = font.stringWidth(text) - (widths[i] - 5);
            if (overflow > 0) {
                textX -= overflow;
            }
            g.clipRect(xs[i] + 1, ys[i] + 1, widths[i] - 1, heights[i] - 1);
            g.setColor(0);
            g.drawString(text, textX, ys[i] + 2, Graphics.TOP | Graphics.LEFT);
            if (i == focus && blinkState) {
                int cursorX = textX + font.stringWidth(text);
                g.drawLine(cursorX, ys[i] + 2, cursorX, ys[i] + heights[i] - 2);
            }
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    private int indexOf(int id) {
        for (int i = 0; i < count; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The box of the field known by id; a form without that field gives 0.
     */
    public final int getFieldX(int id) {
        int i = indexOf(id);
        return i < 0 ? 0 : xs[i];
    }

    public final int getFieldY(int id) {
        int i = indexOf(id);
        return i < 0 ? 0 : ys[i];
    }

    public final int getFieldWidth(int id) {
        int i = indexOf(id);
        return i < 0 ? 0 : widths[i];
    }

    public final int getFieldHeight(int id) {
        int i = indexOf(id);
        return i < 0 ? 0 : heights[i];
    }

    static void setBlinkState(InputForm form, boolean on) {
        form.blinkState = on;
    }

    static boolean isBlinkState(InputForm form) {
        return form.blinkState;
    }

    static Canvas getCanvas(InputForm form) {
        return form.owner;
    }
}
